package com.renvetro.everio_sync_v1.platform.media;

import android.content.Context;

/** Makes a downloaded file known to the media store. */
public class MediaScanner {

	public MediaScanner(Context context) {
	}
}
