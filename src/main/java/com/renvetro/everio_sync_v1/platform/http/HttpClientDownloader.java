package com.renvetro.everio_sync_v1.platform.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/** The client that downloads a file from the camera. */
public class HttpClientDownloader extends HttpClientCommunication {

	@Override
	protected Object read(HttpURLConnection connection, Progress progress) throws IOException {
		return null;
	}
}
