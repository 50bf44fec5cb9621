package com.renvetro.everio_sync_v1.platform.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data part of a camera answer (status, feature), read by key. A missing key reads as null,
 * 0 or false.
 */
public class DataBundle implements Parcelable {

	private final JSONObject data;

	public DataBundle(JSONObject data) {
		this.data = (data != null) ? data : new JSONObject();
	}

	public String getString(String key) {
		return data.isNull(key) ? null : data.optString(key);
	}

	public int getInt(String key) {
		return data.optInt(key);
	}

	public boolean getBool(String key) {
		return data.optBoolean(key);
	}

	/** A list value, or null. */
	public JSONArray getArray(String key) {
		return data.optJSONArray(key);
	}

	@Override
	public String toString() {
		return data.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(data.toString());
	}

	public static final Parcelable.Creator<DataBundle> CREATOR = new Parcelable.Creator<DataBundle>() {
		@Override
		public DataBundle createFromParcel(Parcel in) {
			try {
				return new DataBundle(new JSONObject(in.readString()));
			} catch (JSONException e) {
				return new DataBundle(null);
			}
		}

		@Override
		public DataBundle[] newArray(int size) {
			return new DataBundle[size];
		}
	};
}
