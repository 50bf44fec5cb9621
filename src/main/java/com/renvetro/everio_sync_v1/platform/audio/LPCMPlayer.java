/*
 * Plays raw PCM through an AudioTrack in streaming mode. The only format is 16-bit, 8 kHz mono.
 * init builds the track and a HandlerThread. start begins playback. writeStream queues each input
 * stream onto that thread, where write copies it into the track in 1024-byte chunks. Info keeps
 * the state and the byte counts, so getBufferedSize reports bytes accepted but not yet written.
 * The required order is init, start, writeStream calls, stop, deinit.
 */
package com.renvetro.everio_sync_v1.platform.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.io.InputStream;

public class LPCMPlayer {
	//***
	//Private valiable
	//***
	private static final boolean D = false;
	private static final String TAG = "EVERIO LPCMPlayer";
	
	//***
	//Inner class
	//***
	private class Info {
		public static final int IDLE  = (0);
		public static final int INIT  = (1);
		public static final int READY = (2);
		public static final int PLAYING  = (3);
		public static final int STOPPING = (4);
		public static final int DEINIT = (5);
		
		private int state = IDLE;
		private int totalWriteSize = 0;
		private int totalPlayedSize = 0;
		
		public Info() {
		}
		
		public synchronized void setState(final int s) {
			state = s;
		}
		
		public synchronized int getState() {
			return state;
		}
		
		public synchronized void resetSize() {
			totalWriteSize = 0;
			totalPlayedSize = 0;
		}
		
		public synchronized void addWriteSize(final int size) {
			totalWriteSize += size;
		}
		
		public synchronized void addPlayedSize(final int size) {
			// A write still running after stop is not counted against the cleared sizes.
			if (PLAYING == state) {
				totalPlayedSize += size;
			}
		}
		
		/**
		 * Writing a 3000-byte stream adds 3000. After the track accepts 2048 bytes, this returns
		 * 952.
		 */
		public synchronized int getBufferedSize() {
			return totalWriteSize - totalPlayedSize;
		}
	}
	
	//***
	//Public valiable
	//***
	public static final int FORMAT_16BIT_8K_MONO = 1;
	
	//***
	//Private valiable
	//***
	private static final int WRITE_BUFFER_SIZE = (1024);
	private final byte[] buffer = new byte[WRITE_BUFFER_SIZE];
	private final Info info = new Info();
	/**
	 * Bytes per frame of the chosen format: 2 for 16-bit mono.
	 */
	private int FrameSize = 0;
	private AudioTrack audioTrack = null;
	private HandlerThread	thread = null;
	private Handler handler = null;
	
	//***
	//Public method
	//***
	public LPCMPlayer() {
		info.setState(Info.IDLE);
	}
	
	public boolean init(final int format) {
		boolean ret = false;
		// Acts only from IDLE. A second init returns false until deinit.
		if (info.getState() == Info.IDLE) {
			info.setState(Info.IDLE);
			int audioFormat = 0;
			int sampleRate = 0;
			int channelConfig = 0;
			boolean isFormatOk = false;
			
			// Any other format returns false and leaves the state IDLE.
			switch (format) {
				case FORMAT_16BIT_8K_MONO:
					sampleRate = 8000;
					channelConfig = AudioFormat.CHANNEL_OUT_MONO;
					audioFormat   = AudioFormat.ENCODING_PCM_16BIT;
					FrameSize = 2;
					isFormatOk = true;
					break;
				default:
					break;
			}
			if (true == isFormatOk) {
				// The buffer is the platform minimum for the format. If the track fails to
				// initialize, init still ends READY, but getAudioTrack returns null, so start does
				// nothing.
				final int audioBufferSize = AudioTrack.getMinBufferSize(sampleRate,
						channelConfig, audioFormat);
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, channelConfig, audioFormat,
						audioBufferSize, AudioTrack.MODE_STREAM);
				if (null != thread) {
					// discard thread
					thread.quit();
					thread = null;
				}
				thread = new HandlerThread(TAG);
				thread.start();
				handler = new Handler(thread.getLooper());
				ret = true;
				info.setState(Info.READY);
			}
		}
		return ret;
	}
	
	public void deinit() {
		// A playing track is stopped first, so its counters are cleared too.
		stop();
		info.setState(Info.DEINIT);
		
		if (null != thread) {
			thread.quit();
			thread = null;
		}
		if (null != audioTrack) {
			audioTrack.release();
			audioTrack = null;
		}

		info.setState(Info.IDLE);
	}
	
	/**
	 * Returns the available byte count, or -1 if available() throws. The stream is queued only
	 * while PLAYING with a positive count. Otherwise it is left unread and unclosed, and the count
	 * is still returned. Once queued, write closes it at end of stream.
	 */
	public int writeStream(final InputStream in) {
		int ret = -1;
		try {
			ret = in.available();
		}
		catch (final IOException e1) {
		}
		if (0 < ret) {
			if (Info.PLAYING == info.getState()
				&& null != handler ) {
				info.addWriteSize(ret);
				handler.post(new Runnable() {
					@Override
					public void run() {
						write(in);
					}
				});
			}
		}
		return ret;
	}
	
	public int getBufferedSize() {
		return info.getBufferedSize();
	}
	
	/**
	 * Runs on the handler thread. It reads until read returns -1. Zero-length reads and negative
	 * write results are not counted. An IOException leaves the stream open.
	 */
	private void write(final InputStream in) {
		try {
			in.available();
			int readSize = 0;
			while( -1 != (readSize = in.read(buffer, 0, WRITE_BUFFER_SIZE))) {
				final AudioTrack audio = getAudioTrack();
				if (0 < readSize	//EOF以外
					&& null != audio) {
					final int writeSize = audio.write(buffer, 0, readSize);
					if (0 <= writeSize) {
						info.addPlayedSize(writeSize);
					}
				}
			}
			if (-1 == readSize) {	//EOF
				in.close();
			}
		}
		catch (final IOException e) {
		}
	}
	
	/**
	 * Does nothing unless PLAYING. STOPPING is set first so a write still running stops counting
	 * before the counters are cleared.
	 */
	public void stop() {
		if (Info.PLAYING == info.getState()) {
			info.setState(Info.STOPPING);
			final AudioTrack audio = getAudioTrack();
			if (null != audio) {
				audio.stop();
			}
			if (null != handler) {
				// Queued writes were counted in the sizes cleared here, so they are dropped too.
				handler.removeCallbacksAndMessages(null);
			}
			info.resetSize();
			info.setState(Info.READY);
		}
	}
	
	/**
	 * A silent no-op unless READY with an initialized track.
	 */
	public void start() {
		final AudioTrack audio = getAudioTrack();
		if (Info.READY == info.getState()
			&& null != audio) {
			info.setState(Info.PLAYING);
			audio.play();
		}
	}
	
	/**
	 * Locks the player itself and returns null unless the track exists and reports
	 * STATE_INITIALIZED.
	 */
	private synchronized AudioTrack getAudioTrack() {
		AudioTrack ret = null;
		if ((null != audioTrack)
			&& (AudioTrack.STATE_INITIALIZED == audioTrack.getState())) {
			ret = audioTrack;
		}
		return ret;
	}
}
