package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.widget.BaseRemoconView;

/** Sends the codes of the control views to the camera. */
public class Remocon {

	public interface Callback {
		void onResponsed(String cmd, boolean isSuccess);
	}

	public Remocon(HttpClientString client, BaseRemoconView[] views, Callback callback) {
	}
}
