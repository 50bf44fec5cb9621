package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.location.LocationModule;

/** Sends the phone's location to the camera every period. */
public class LocSender {

	public interface Callback {
		void onValidChanged(boolean valid);

		void onStopped();

		void onFunctionDisabled();

		void onErrorStopped();
	}

	public LocSender(HttpClientString client, LocationModule module, Callback callback) {
	}

	public void start(int periodMillis) {
	}

	public void setPeriodMillis(int periodMillis) {
	}

	public void stop() {
	}
}
