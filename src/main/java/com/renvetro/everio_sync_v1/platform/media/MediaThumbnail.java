package com.renvetro.everio_sync_v1.platform.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/** The thumbnail of a downloaded file. */
public class MediaThumbnail {

	public MediaThumbnail(Context context) {
	}

	public Bitmap get(Uri uri) {
		return null;
	}
}
