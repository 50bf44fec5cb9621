package com.renvetro.everio_sync_v1.platform.location;

import android.content.Context;
import android.os.Handler;

/** The phone's location provider. */
public class LocationModule {

	public LocationModule(Context context, Handler handler) {
	}

	public boolean isEnabled() {
		return false;
	}
}
