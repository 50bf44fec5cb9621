package com.renvetro.everio_sync_v1.platform.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * The client that downloads a file: the body goes to a Sink chunk by chunk (as byte[], with the
 * bytes loaded so far). The answer is TRUE once the whole body went, FALSE when the Sink refused
 * it or cancelled.
 */
public class HttpClientDownloader extends HttpClientCommunication {

	public interface Sink extends Progress {
		/** Before the body, with its length (-1 unknown): false when it cannot be stored. */
		boolean open(long total);
	}

	@Override
	protected Object read(HttpURLConnection connection, Progress progress) throws IOException {
		Sink sink = (Sink) progress;
		if (!sink.open(connection.getContentLength())) {
			return Boolean.FALSE;
		}
		InputStream in = connection.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			long loaded = 0;
			int n;
			while ((n = in.read(buffer)) >= 0) {
				loaded += n;
				if (!sink.onProgress(loaded, Arrays.copyOf(buffer, n))) {
					return Boolean.FALSE;
				}
			}
		} finally {
			in.close();
		}
		return Boolean.TRUE;
	}
}
