package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.middle.webapi.CommandBuilder;
import com.renvetro.everio_sync_v1.middle.webapi.CommandParser;
import com.renvetro.everio_sync_v1.middle.webapi.WebApi;
import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.database.Database;
import com.renvetro.everio_sync_v1.platform.http.HttpClientInputStream;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the camera's media list of the current mode into the database, on its own thread: the
 * total (GetMediaTotal), then the items page by page (GetMediaInfo), each with its thumbnail.
 * A video index is first set to the camera's format (SetVideoIndexFormat) where the camera has
 * more than one. Each stored item, the end and the errors go to the Callback.
 */
public class MediaIndex {

	public interface Callback {
		void onIndexProgress(int mediaId, int progress, int max);

		void onIndexFinished();

		void onIndexErrorFinished();

		void onIndexErrorDB();
	}

	/** Items asked for in one GetMediaInfo. */
	static final int PAGE = 10;

	private final HttpClientString control;
	private final HttpClientInputStream data;
	private final Database db;
	private final Callback callback;
	private DataBundle feature;
	private Thread thread;
	private volatile boolean stopped;

	public MediaIndex(HttpClientString control, HttpClientInputStream data, Database db, Callback callback) {
		this.control = control;
		this.data = data;
		this.db = db;
		this.callback = callback;
	}

	public void start(DataBundle cameraFeature, String mode, String format) {
		feature = cameraFeature;
		restart(mode, format);
	}

	/** Reads the list again, after a change of mode or format. */
	public synchronized void restart(final String mode, final String format) {
		stop();
		stopped = false;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				index(mode, format);
			}
		});
		thread.start();
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			stopped = true;
			t = thread;
		}
		if (t != null) {
			t.interrupt();
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void index(String mode, String format) {
		boolean still = WebApi.MODE_INDEX_PHOTO.equals(mode);
		try {
			db.clear();
		} catch (IOException e) {
			callback.onIndexErrorDB();
			return;
		}
		try {
			JSONArray formats = (feature != null) ? feature.getArray(WebApi.VIDEO_FORMATS) : null;
			if (!still && format != null && formats != null && formats.length() > 1) {
				answer(CommandBuilder.toStringSetVideoIndexFormat(format));
			}
			int total = answer(CommandBuilder.toStringGetMediaTotal()).getInt(WebApi.TOTAL);
			int done = 0;
			while (done < total) {
				JSONArray list = answer(CommandBuilder.toStringGetMediaInfo(done, PAGE)).getArray(WebApi.MEDIA_LIST);
				if (list == null) {
					throw new IOException("no media list");
				}
				if (list.length() == 0) {
					break;
				}
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					byte[] thumbnail = thumbnail(item.optString(WebApi.PATH_THUMBNAIL, null));
					int id;
					try {
						id = db.addMediaData(item.getInt(WebApi.INDEX), item.getString(WebApi.DATE_TIME),
								still ? -1 : item.getInt(WebApi.DURATION), thumbnail);
					} catch (IOException e) {
						callback.onIndexErrorDB();
						return;
					}
					if (stopped) {
						return;
					}
					callback.onIndexProgress(id, ++done, total);
				}
			}
			callback.onIndexFinished();
		} catch (IOException | JSONException | IllegalArgumentException e) {
			if (!stopped) {
				callback.onIndexErrorFinished();
			}
		}
	}

	/** The data of a successful answer; any other answer is an error. */
	private DataBundle answer(String[] command) throws IOException {
		if (stopped) {
			throw new IOException("stopped");
		}
		CommandParser parser = new CommandParser(control.request(command));
		if (!parser.isSuccess()) {
			throw new IOException(parser.getResult());
		}
		return parser.getData();
	}

	private byte[] thumbnail(String path) throws IOException {
		if (path == null) {
			return null;
		}
		ByteArrayInputStream in = (ByteArrayInputStream) data.request(CommandBuilder.toStringGet(path), null);
		byte[] bytes = new byte[in.available()];
		in.read(bytes, 0, bytes.length);
		return bytes;
	}
}
