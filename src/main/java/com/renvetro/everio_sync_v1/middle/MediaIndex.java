package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.database.Database;
import com.renvetro.everio_sync_v1.platform.http.HttpClientInputStream;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;

/** Reads the camera's media list into the database. */
public class MediaIndex {

	public interface Callback {
		void onIndexProgress(int mediaId, int progress, int max);

		void onIndexFinished();

		void onIndexErrorFinished();

		void onIndexErrorDB();
	}

	public MediaIndex(HttpClientString control, HttpClientInputStream data, Database db, Callback callback) {
	}

	public void start(DataBundle feature, String mode, String format) {
	}

	public void restart(String mode, String format) {
	}

	public void stop() {
	}
}
