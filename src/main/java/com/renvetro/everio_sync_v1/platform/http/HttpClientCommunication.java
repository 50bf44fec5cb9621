package com.renvetro.everio_sync_v1.platform.http;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the HTTP clients. A request is the String[] that CommandBuilder makes: { path, body },
 * sent as GET without a body and as a JSON POST with one, to the target's URL with its basic
 * authentication. Each subclass reads the answer in its own form. deinit() closes every open
 * connection without waiting, and no request goes out until init() again.
 */
public abstract class HttpClientCommunication {

	/** Parts of an answer as they arrive; false ends the reading. */
	public interface Progress {
		boolean onProgress(long loaded, Object data);
	}

	/** An answer other than 200 OK. */
	public static class ResponseException extends IOException {
		private final int code;

		public ResponseException(int code) {
			super("HTTP " + code);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private static final int CONNECT_TIMEOUT = 5000;

	private final Set<HttpURLConnection> open = new HashSet<HttpURLConnection>();
	private boolean initialized = false;
	private ConnectInfo target = null;

	public synchronized void init() {
		initialized = true;
	}

	public void deinit() {
		HttpURLConnection[] connections;
		synchronized (this) {
			initialized = false;
			connections = open.toArray(new HttpURLConnection[0]);
			open.clear();
		}
		disconnect(connections);
	}

	/**
	 * Closes the connections on a thread of their own: a read blocked in the JDK's HttpURLConnection
	 * holds the lock that disconnect() takes until the camera's next bytes.
	 */
	static void disconnect(final HttpURLConnection... connections) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (HttpURLConnection c : connections) {
					c.disconnect();
				}
			}
		}).start();
	}

	public synchronized void setTarget(ConnectInfo info) {
		target = info;
	}

	/** How long a read may wait; 0 waits for ever. */
	protected int getReadTimeout() {
		return 10000;
	}

	/** Reads the answer of an open connection whose status was 200. */
	protected abstract Object read(HttpURLConnection connection, Progress progress) throws IOException;

	/** Sends the request and returns the answer as the subclass reads it. */
	public Object request(String[] command, Progress progress) throws IOException {
		HttpURLConnection connection = open(command);
		try {
			return read(connection, progress);
		} finally {
			close(connection);
		}
	}

	HttpURLConnection open(String[] command) throws IOException {
		ConnectInfo info;
		synchronized (this) {
			if (!initialized || target == null || target.getUrl() == null || command == null) {
				throw new IOException("no target");
			}
			info = target;
		}
		String base = info.getUrl();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(base + command[0]).openConnection();
		synchronized (this) {
			open.add(connection);
		}
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(getReadTimeout());
		connection.setUseCaches(false);
		if (info.getUser() != null && info.getUser().length() > 0) {
			String pair = info.getUser() + ":" + (info.getPassword() != null ? info.getPassword() : "");
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(pair.getBytes("UTF-8"), Base64.NO_WRAP));
		}
		try {
			String body = (command.length > 1) ? command[1] : null;
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ResponseException(code);
			}
		} catch (IOException e) {
			close(connection);
			throw e;
		}
		return connection;
	}

	void close(HttpURLConnection connection) {
		synchronized (this) {
			open.remove(connection);
		}
		connection.disconnect();
	}
}
