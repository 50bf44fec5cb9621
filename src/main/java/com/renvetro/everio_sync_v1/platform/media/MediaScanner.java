package com.renvetro.everio_sync_v1.platform.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Makes a downloaded file known to the media store, so that the gallery shows it. */
public class MediaScanner {

	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scan(File file, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { mimeType }, null);
	}
}
