/*
 * Reads a whole HTTP response body into memory and decodes it as UTF-8 text; readAll, which drains
 * and then closes a stream, also serves the InputStream client.
 */
package com.renvetro.everio_sync_v1.platform.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** A client whose answer is the whole body as a String. */
public class HttpClientString extends HttpClientCommunication {

	@Override
	protected Object read(HttpURLConnection connection, Progress progress) throws IOException {
		return new String(readAll(connection.getInputStream()), "UTF-8");
	}

	public String request(String[] command) throws IOException {
		// Passes no Progress, since read here ignores it.
		return (String) request(command, null);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when a read throws; an empty body gives an empty array.
			in.close();
		}
		return out.toByteArray();
	}
}
