package com.renvetro.everio_sync_v1.platform.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/** A client whose answer is the body as an InputStream (thumbnails). */
public class HttpClientInputStream extends HttpClientCommunication {

	@Override
	protected Object read(HttpURLConnection connection, Progress progress) throws IOException {
		return new ByteArrayInputStream(HttpClientString.readAll(connection.getInputStream()));
	}
}
