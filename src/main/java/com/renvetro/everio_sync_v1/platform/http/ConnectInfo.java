package com.renvetro.everio_sync_v1.platform.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the camera is and how to log in: its base URL, and the HTTP user and password (null when
 * the camera asks for none).
 */
public class ConnectInfo implements Parcelable {

	private final String url;
	private final String user;
	private final String password;

	public ConnectInfo(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(user);
		dest.writeString(password);
	}

	public static final Parcelable.Creator<ConnectInfo> CREATOR = new Parcelable.Creator<ConnectInfo>() {
		@Override
		public ConnectInfo createFromParcel(Parcel in) {
			return new ConnectInfo(in.readString(), in.readString(), in.readString());
		}

		@Override
		public ConnectInfo[] newArray(int size) {
			return new ConnectInfo[size];
		}
	};
}
