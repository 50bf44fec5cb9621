package com.renvetro.everio_sync_v1.platform.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Makes a downloaded file known to the media store, so that the gallery and other apps see it. */
public class MediaScanner {

	/** How long scan waits for the media store's answer. */
	private static final long SCAN_WAIT_MILLIS = 1500;

	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	/** The file's content uri in the media store; null when the scan gave none in time. */
	public Uri scan(File file, String mimeType) {
		final CountDownLatch done = new CountDownLatch(1);
		final Uri[] uri = new Uri[1];
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { mimeType },
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri scanned) {
						uri[0] = scanned;
						done.countDown();
					}
				});
		try {
			done.await(SCAN_WAIT_MILLIS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return uri[0];
	}
}
