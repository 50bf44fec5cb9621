package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.platform.http.HttpClientDownloader;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.media.MediaScanner;

/** Has the camera prepare an item and downloads it. */
public class Downloader {

	public interface Callback {
		void onProgressTranscode(int progress, int max);

		void onProgressDownload(int progress, int max);

		void onFinished(String uri);

		void onErrorFinished(int code);

		void onStopFinished();
	}

	public Downloader(HttpClientString client, HttpClientDownloader downloader, MediaScanner scanner,
			Callback callback) {
	}

	public boolean start(int index, int startPoint, int duration) {
		return false;
	}

	public void stop() {
	}
}
