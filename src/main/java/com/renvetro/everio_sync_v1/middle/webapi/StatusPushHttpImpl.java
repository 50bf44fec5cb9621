/*
 * Fetches camera status from a fixed request path through HttpPeriodicFunction and hands each
 * parsed result to a Callback. start(path) stores the path that onRequest turns into a GET, then
 * starts with no retries and zero delay. Status arrives through onResponseProgress; a completed
 * response, a retry stop or a response-error stop each reach the callback as onError.
 */
package com.renvetro.everio_sync_v1.middle.webapi;

import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.http.HttpClientMultipart;
import com.renvetro.everio_sync_v1.platform.http.HttpPeriodicFunction;

import java.io.ByteArrayInputStream;

public class StatusPushHttpImpl extends HttpPeriodicFunction {
	public interface Callback {
		public void onError();
		public void onStopped();
		public void onUpdate(DataBundle status);
	}
	
	private static final boolean D = false;
	private static final String TAG = "EVERIO StatusPushHttpImpl";
	
	private final Callback callback;
	private String requestPath = null;
	
	public StatusPushHttpImpl(final HttpClientMultipart client, final Callback cb) {
		super(client);
		callback = cb;
	}
	
	/**
	 * A null path returns false without starting; the path is stored before super.start because
	 * onRequest reads it.
	 */
	public boolean start(final String path) {
		boolean ret = false;
		if (null != path) {
			requestPath = new String(path);
			ret = super.start(0, 0L);
		}
		return ret;
	}
	
	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void onStopped() {
		if (null != callback) {
			callback.onStopped();
		}
	}
	
	@Override
	public String[] onRequest() {
		return CommandBuilder.toStringGet(requestPath);	// リクエストパス
	}
	
	/**
	 * Any completed response is reported as an error, and false is returned.
	 */
	@Override
	public boolean onResponse(final Object data) {
		if (null != callback) {
			callback.onError();
		}
		return false;
	}
	
	@Override
	public void onRetryErrorStopped() {
		if (null != callback) {
			callback.onError();
		}
	}
	
	@Override
	public void onResponseErrorStopped(final int rescode) {
		if (null != callback) {
			callback.onError();
		}
	}
	
	/**
	 * Each chunk is drained by reading every available byte and decoding it with the default
	 * charset. A read or parse failure is swallowed and ends as onUpdate(null). Data that is not a
	 * ByteArrayInputStream, or a response that is not GetCamStatus, also gives null.
	 */
	@Override
	public void onResponseProgress(final long loaded, final Object data) {
		CommandParser parser = null;
		if (null != callback) {
			if (data instanceof ByteArrayInputStream) {
				final ByteArrayInputStream resp = (ByteArrayInputStream)data;
				try {
					final int size = resp.available();
					final byte[] bytes = new byte[size];
					resp.read(bytes, 0, size);
					parser = new CommandParser(new String(bytes));
				}
				catch (final Exception e) {
				}
			}
			if (null != parser) {
				if (parser.isGetCamStatus()) {
					callback.onUpdate(parser.getCameraStatus());
				}
				else {
					callback.onUpdate(null);
				}
			}
			else {
				callback.onUpdate(null);
			}
		}
	}
}
