package com.renvetro.everio_sync_v1.platform.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Sends onRequest() again and again on its own thread, delay milliseconds apart, while onResponse
 * returns true. A multipart answer comes part by part to onResponseProgress. A failed request is
 * tried again up to retry times, then onRetryErrorStopped; an answer other than 200 gives
 * onResponseErrorStopped; stop() gives onStopped.
 */
public abstract class HttpPeriodicFunction {

	private final HttpClientCommunication client;
	private Thread thread = null;
	private HttpURLConnection connection = null;
	private volatile boolean stopped = true;

	protected HttpPeriodicFunction(HttpClientCommunication client) {
		this.client = client;
	}

	public abstract String[] onRequest();

	public abstract boolean onResponse(Object data);

	public abstract void onStopped();

	public abstract void onRetryErrorStopped();

	public abstract void onResponseErrorStopped(int rescode);

	public void onResponseProgress(long loaded, Object data) {
	}

	public synchronized boolean start(final int retry, final long delay) {
		if (thread != null && thread.isAlive()) {
			return false;
		}
		stopped = false;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop(retry, delay);
			}
		});
		thread.start();
		return true;
	}

	/** Ends the requests and waits for the thread, unless called from it. */
	public void stop() {
		HttpURLConnection c;
		Thread t;
		synchronized (this) {
			stopped = true;
			c = connection;
			t = thread;
			if (t != null) {
				t.interrupt();
			}
		}
		if (c != null) {
			c.disconnect();
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void loop(int retry, long delay) {
		int errors = 0;
		HttpClientCommunication.Progress progress = new HttpClientCommunication.Progress() {
			@Override
			public boolean onProgress(long loaded, Object data) {
				if (!stopped) {
					onResponseProgress(loaded, data);
				}
				return !stopped;
			}
		};
		while (!stopped) {
			Object data;
			try {
				HttpURLConnection c = client.open(onRequest());
				synchronized (this) {
					connection = c;
				}
				try {
					data = client.read(c, progress);
				} finally {
					synchronized (this) {
						connection = null;
					}
					client.close(c);
				}
			} catch (HttpClientCommunication.ResponseException e) {
				if (!stopped) {
					stopped = true;
					onResponseErrorStopped(e.getCode());
					return;
				}
				break;
			} catch (IOException e) {
				if (stopped) {
					break;
				}
				if (++errors > retry) {
					stopped = true;
					onRetryErrorStopped();
					return;
				}
				pause(delay);
				continue;
			}
			if (stopped) {
				break;
			}
			errors = 0;
			if (!onResponse(data)) {
				stopped = true;
				return;
			}
			pause(delay);
		}
		onStopped();
	}

	private void pause(long delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			// stop() wakes the thread
		}
	}
}
