/*
 * Polls the camera's AV transfer status with GetAvTransferStatus requests, with no retries and a
 * 500 delay. Each string response is parsed into a percentage of the transfer. The callback hears
 * the percentage only when it changes. A ready status is reported as 100 of 100 followed by the
 * transfer path. prevProgress is shared between start and onResponse. onResponse returns true only
 * to keep polling. Every other outcome ends in onResponsed(null) or onResponsedErrorSize.
 */
package com.renvetro.everio_sync_v1.middle.webapi;

import com.renvetro.everio_sync_v1.platform.http.HttpClientCommunication;
import com.renvetro.everio_sync_v1.platform.http.HttpPeriodicFunction;

public class TransferStatusHttpImpl extends HttpPeriodicFunction {
	public interface Callback {
		public void onResponseProgress(int loaded, int total);
		public void onResponsed(String path);
		public void onResponsedErrorSize();
	}
	
	private static final boolean D = false;
	private static final String TAG = "EVERIO TransferStatusHttpImpl";
	private final TransferStatusHttpImpl.Callback callback;
	/**
	 * Last percentage sent to the callback, used to suppress repeats.
	 */
	private int prevProgress;
	private static final int MIN = 0;
	private static final int MAX = 100;
	private static final int DEFAULT_RETRY = 0;
	private static final int DEFAULT_DELAY = 500;
	
	/*
	 *ctor
	 */
	public TransferStatusHttpImpl(final HttpClientCommunication client,
									final TransferStatusHttpImpl.Callback c) {
		super(client);
		callback = c;
	}
	
	public boolean start() {
		boolean ret = false;
		ret = super.start(DEFAULT_RETRY, DEFAULT_DELAY);
		// Reset after starting, so a first reply of 0% is not reported and the first nonzero
		// percentage is.
		prevProgress = MIN;
		return ret;
	}
	
	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void onStopped() {
		if (null != callback) {
			callback.onResponsed(null);
		}
	}
	
	@Override
	public String[] onRequest() {
		return CommandBuilder.toStringGetAvTransferStatus();
	}
	
	/**
	 * Returns true only while the transfer is unfinished or after a session error. Non-string data
	 * or an unparseable reply returns false with no callback.
	 */
	@Override
	public boolean onResponse(final Object data) {
		boolean ret = false;
		CommandParser parser = null;
		if (null != callback) {
			if (data instanceof String) {
				try{
					parser = new CommandParser((String)data);
				}
				catch (final IllegalArgumentException e) {
				}
			}
			if (null != parser
				&& parser.isGetAvTransferStatus()) {
				if (parser.isSuccess()) {
					/*
					 * <res>GetAvTransferStatus期待
					 */
					if (parser.isGetAvTransferStatus()) {
						if (parser.isTransferReady()) {
							/*
							 * progress==100%時、通信停止
							 *   画像/動画Fileのpath通知
							 */
							callback.onResponseProgress(MAX, MAX);
							
							callback.onResponsed(parser.getTransferPath());
						}
						else {
							/*
							 * 応答progress通知
							 */
							final int max = parser.getTransferProgressMax();
							final int progress = parser.getTransferProgress();
							int percent = MIN;
							if (MIN < max) {
								// Integer division: progress 3 of max 8 gives 3*100/8 = 37. A max
								// of zero or less leaves 0.
								percent = progress * MAX / max;
							}
							if (percent != prevProgress) {
								/*
								 * %通知
								 */
								callback.onResponseProgress(percent, MAX);
								prevProgress = percent;
								
							}
							
							/*
							 * 100%以外はtrueを返す
							 */
							ret = true;
						}
					}
				}
				else if (parser.isErrorSession()) {
					// A session error keeps polling without notifying the callback.
					ret = true;	/* 停止無し */
				}
				else if (parser.isErrorSize()) {
					callback.onResponsedErrorSize();
				}
				else {
					callback.onResponsed(null);
				}
			}
		}
		return ret;
	}
	
	
	@Override
	public void onResponseErrorStopped(final int rescode) {
		if (null != callback) {
			callback.onResponsed(null);
		}
	}
	
	@Override	
	public void onRetryErrorStopped() {
		if (null != callback) {
			callback.onResponsed(null);
		}
	}
}
