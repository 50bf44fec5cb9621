package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.platform.audio.LPCMPlayer;
import com.renvetro.everio_sync_v1.platform.http.HttpClientMultipart;
import com.renvetro.everio_sync_v1.platform.widget.SurfaceImageView;

/** Plays the camera's MJPEG picture and LPCM sound. */
public class MJpegViewer {

	public interface Callback {
		void onError();
	}

	public MJpegViewer(HttpClientMultipart mjpeg, HttpClientMultipart audio, SurfaceImageView view,
			LPCMPlayer player, Callback callback) {
	}

	public void start(String mjpegPath, String audioPath, boolean withAudio) {
	}

	public void stop() {
	}
}
