package com.renvetro.everio_sync_v1.platform.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/** Picks one of the backgrounds of BG_RES. */
public class BackgroundPreference extends Preference {

	public interface Callback {
		void onChanged();
	}

	private Callback callback;

	public BackgroundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
