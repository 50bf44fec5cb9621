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
	private Run run = null;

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
		if (run != null && !run.stopped) {
			return false;
		}
		run = new Run(retry, delay);
		run.start();
		return true;
	}

	/**
	 * Ends the requests at once: the open connection is closed without waiting (see
	 * HttpClientCommunication.disconnect), and the run gives no answer after this but onStopped.
	 */
	public void stop() {
		Run r;
		synchronized (this) {
			r = run;
		}
		if (r != null) {
			r.end();
		}
	}

	/** One run of requests, from start() to its end. */
	private class Run extends Thread {
		private final int retry;
		private final long delay;
		private volatile boolean stopped = false;
		private HttpURLConnection connection = null;

		Run(int retry, long delay) {
			this.retry = retry;
			this.delay = delay;
		}

		void end() {
			HttpURLConnection c;
			synchronized (this) {
				stopped = true;
				c = connection;
			}
			interrupt();
			if (c != null) {
				HttpClientCommunication.disconnect(c);
			}
		}

		@Override
		public void run() {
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
						data = stopped ? null : client.read(c, progress);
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
}
