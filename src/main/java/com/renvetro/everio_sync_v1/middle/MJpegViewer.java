/*
 * Plays the camera's monitor over two HttpPeriodicFunction streams that share one playing flag.
 * start stops any earlier play, raises the flag, starts the video stream and, when audio is
 * wanted, the player and then the audio stream. Whichever stream first ends, retries out or gets
 * an error response clears the flag and calls onError. Because stop clears the flag first, streams
 * that end after it report nothing.
 */
package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.middle.webapi.CommandBuilder;
import com.renvetro.everio_sync_v1.platform.audio.LPCMPlayer;
import com.renvetro.everio_sync_v1.platform.http.HttpClientMultipart;
import com.renvetro.everio_sync_v1.platform.http.HttpPeriodicFunction;
import com.renvetro.everio_sync_v1.platform.widget.SurfaceImageView;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays the camera's monitor: each part of the multipart MJPEG stream goes to the view as a
 * frame, each part of the LPCM stream to the player. A stream that breaks or ends while playing
 * calls Callback.onError once; stop() ends both.
 */
public class MJpegViewer {

	public interface Callback {
		void onError();
	}

	private final SurfaceImageView view;
	private final LPCMPlayer player;
	private final Callback callback;
	private final Stream video;
	private final Stream audio;
	/**
	 * getAndSet in error() lets only the first failure after a start reach the callback.
	 */
	private final AtomicBoolean playing = new AtomicBoolean(false);

	public MJpegViewer(HttpClientMultipart mjpeg, HttpClientMultipart audio, SurfaceImageView view,
			LPCMPlayer player, Callback callback) {
		this.view = view;
		this.player = player;
		this.callback = callback;
		this.video = new Stream(mjpeg, false);
		this.audio = new Stream(audio, true);
	}

	/** Plays mjpegPath, and audioPath too when withAudio. */
	public void start(String mjpegPath, String audioPath, boolean withAudio) {
		// Stopping first means a repeated start does not leave the earlier streams or the player
		// running.
		stop();
		playing.set(true);
		if (mjpegPath != null) {
			video.start(mjpegPath);
		}
		if (withAudio && audioPath != null) {
			// The player is started before its stream, so the first audio part arrives at a
			// running player.
			player.start();
			audio.start(audioPath);
		}
	}

	public void stop() {
		playing.set(false);
		video.stop();
		audio.stop();
		player.stop();
	}

	private void error() {
		if (playing.getAndSet(false) && callback != null) {
			callback.onError();
		}
	}

	private class Stream extends HttpPeriodicFunction {
		private final boolean isAudio;
		private String path;

		Stream(HttpClientMultipart client, boolean isAudio) {
			super(client);
			this.isAudio = isAudio;
		}

		void start(String streamPath) {
			path = streamPath;
			super.start(0, 0L);
		}

		@Override
		public String[] onRequest() {
			return CommandBuilder.toStringGet(path);
		}

		@Override
		public void onResponseProgress(long loaded, Object data) {
			if (isAudio) {
				// Each part arrives as an InputStream; audio parts go to the player, and video
				// parts go to the view when there is one.
				player.writeStream((InputStream) data);
			} else if (view != null) {
				view.setStream((InputStream) data);
			}
		}

		@Override
		public boolean onResponse(Object data) {
			// The response ending counts as a failure while playing.
			error();
			return false;
		}

		@Override
		public void onStopped() {
		}

		@Override
		public void onRetryErrorStopped() {
			error();
		}

		@Override
		public void onResponseErrorStopped(int rescode) {
			error();
		}
	}
}
