package com.renvetro.everio_sync_v1.platform.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/** Sets how often the location is sent, in seconds; 0 is off. */
public class LocationIntervalPreference extends Preference {

	public interface Callback {
		void onLocationIntervalChanged(int interval);
	}

	private Callback callback;

	public LocationIntervalPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
