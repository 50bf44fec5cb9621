package com.renvetro.everio_sync_v1.platform.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A client for a multipart/x-mixed-replace stream (MJPEG, LPCM, pushed status): each part is
 * handed to the Progress as a ByteArrayInputStream, with the bytes loaded so far, until the stream
 * ends, the Progress says stop or the connection is closed.
 */
public class HttpClientMultipart extends HttpClientCommunication {

	@Override
	protected int getReadTimeout() {
		return 0;
	}

	@Override
	protected Object read(HttpURLConnection connection, Progress progress) throws IOException {
		String type = connection.getContentType();
		int at = (type != null) ? type.indexOf("boundary=") : -1;
		if (at < 0) {
			throw new IOException("not multipart");
		}
		String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
		DataInputStream in = new DataInputStream(connection.getInputStream());
		long loaded = 0;
		try {
			while (true) {
				String line = readLine(in);
				if (line == null || line.startsWith(boundary + "--")) {
					return null;
				}
				if (!line.startsWith(boundary)) {
					continue;
				}
				int length = -1;
				while ((line = readLine(in)) != null && line.length() > 0) {
					if (line.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				if (line == null || length < 0) {
					throw new IOException("broken part");
				}
				byte[] part = new byte[length];
				in.readFully(part);
				loaded += length;
				if (progress != null && !progress.onProgress(loaded, new ByteArrayInputStream(part))) {
					return null;
				}
			}
		} finally {
			in.close();
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return (c < 0 && line.size() == 0) ? null : line.toString("UTF-8");
	}
}
