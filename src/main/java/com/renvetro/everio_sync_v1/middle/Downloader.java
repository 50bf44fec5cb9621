package com.renvetro.everio_sync_v1.middle;

import android.net.Uri;

import com.renvetro.everio_sync_v1.middle.webapi.CommandBuilder;
import com.renvetro.everio_sync_v1.middle.webapi.CommandParser;
import com.renvetro.everio_sync_v1.middle.webapi.TransferStatusHttpImpl;
import com.renvetro.everio_sync_v1.platform.http.HttpClientDownloader;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.media.MediaScanner;
import com.renvetro.everio_sync_v1.platform.storage.ExternalStorage;
import com.renvetro.everio_sync_v1.platform.storage.TempFile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads an item of the camera on its own thread: the camera prepares it, or the part of a
 * video (StartAvTransfer, then GetAvTransferStatus until ready), the file that it names is
 * downloaded into a TempFile, moved to external storage and scanned; its uri is the media store's,
 * or the file's where the scan gives none. onErrorFinished gets 0 for a
 * size error (the camera's, or too little free space) and -1 for any other; stop() cancels
 * (CancelAvTransfer) and ends with onStopFinished.
 */
public class Downloader {

	public interface Callback {
		void onProgressTranscode(int progress, int max);

		void onProgressDownload(int progress, int max);

		void onFinished(String uri);

		void onErrorFinished(int code);

		void onStopFinished();
	}

	/** Where downloaded files go, below the external storage root. */
	static final String SAVE_DIR = "DCIM/Camera/";
	private static final int ERROR = -1;
	private static final int ERROR_SIZE = 0;

	private final HttpClientString client;
	private final HttpClientDownloader downloader;
	private final MediaScanner scanner;
	private final Callback callback;
	private final TransferStatusHttpImpl transfer;
	private Thread thread = null;
	private volatile boolean stopping = false;
	// the transfer's outcome, guarded by this
	private CountDownLatch prepared;
	private String transferPath;
	private boolean transferSizeError;

	public Downloader(HttpClientString client, HttpClientDownloader downloader, MediaScanner scanner,
			Callback callback) {
		this.client = client;
		this.downloader = downloader;
		this.scanner = scanner;
		this.callback = callback;
		this.transfer = new TransferStatusHttpImpl(client, new TransferCallbackImpl());
	}

	/** False when a download is under way or there is no item. */
	public synchronized boolean start(final int index, final int startPoint, final int duration) {
		if (index < 0 || (thread != null && thread.isAlive())) {
			return false;
		}
		stopping = false;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download(index, startPoint, duration);
			}
		});
		thread.start();
		return true;
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			stopping = true;
			t = thread;
		}
		if (t == null || !t.isAlive()) {
			callback.onStopFinished();
			return;
		}
		transfer.stop();
		t.interrupt();
	}

	private void download(int index, int startPoint, int duration) {
		int error = ERROR;
		TempFile temp = null;
		try {
			CommandParser started = new CommandParser(client.request(
					CommandBuilder.toStringStartAvTransfer(index, startPoint, duration)));
			String path = null;
			if (started.isErrorSize()) {
				error = ERROR_SIZE;
			} else if (started.isSuccess()) {
				path = awaitTransfer();
				if (transferSizeError) {
					error = ERROR_SIZE;
				}
			}
			if (path != null && !stopping) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				temp = new TempFile(name);
				Sink sink = new Sink(temp);
				if (Boolean.TRUE.equals(downloader.request(CommandBuilder.toStringGet(path), sink)) && !stopping) {
					File target = ExternalStorage.getFile(SAVE_DIR, name);
					File file = temp.close();
					if (target != null && file != null && (!target.exists() || target.delete()) && file.renameTo(target)) {
						Uri uri = scanner.scan(target, name.endsWith(".jpg") ? "image/jpeg" : "video/mp4");
						callback.onFinished(((uri != null) ? uri : Uri.fromFile(target)).toString());
						return;
					}
				} else if (sink.tooBig) {
					error = ERROR_SIZE;
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			// error stays ERROR
		}
		if (temp != null) {
			temp.close();
			temp.delete();
		}
		if (stopping) {
			try {
				client.request(CommandBuilder.toStringCancelAvTransfer());
			} catch (IOException e) {
				// the camera drops it with the session
			}
			callback.onStopFinished();
		} else {
			callback.onErrorFinished(error);
		}
	}

	/** Follows the camera's preparation; the path of the file, or null. */
	private String awaitTransfer() {
		CountDownLatch latch = new CountDownLatch(1);
		synchronized (this) {
			prepared = latch;
			transferPath = null;
			transferSizeError = false;
		}
		if (!transfer.start()) {
			return null;
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			transfer.stop();
		}
		synchronized (this) {
			return transferPath;
		}
	}

	private class TransferCallbackImpl implements TransferStatusHttpImpl.Callback {
		@Override
		public void onResponseProgress(int loaded, int total) {
			callback.onProgressTranscode(loaded, total);
		}

		@Override
		public void onResponsed(String path) {
			synchronized (Downloader.this) {
				transferPath = path;
				prepared.countDown();
			}
		}

		@Override
		public void onResponsedErrorSize() {
			synchronized (Downloader.this) {
				transferSizeError = true;
				prepared.countDown();
			}
		}
	}

	/** Writes the body into the TempFile while there is room, with progress in percent steps. */
	private class Sink implements HttpClientDownloader.Sink {
		private final TempFile temp;
		private long total;
		private int percent = -1;
		boolean tooBig = false;

		Sink(TempFile temp) {
			this.temp = temp;
		}

		@Override
		public boolean open(long total) {
			this.total = total;
			tooBig = temp.open() < total;
			return !tooBig;
		}

		@Override
		public boolean onProgress(long loaded, Object data) {
			byte[] chunk = (byte[]) data;
			if (stopping || temp.write(chunk, chunk.length) != chunk.length) {
				return false;
			}
			int now = (total > 0) ? (int) (loaded * 100 / total) : 0;
			if (now != percent) {
				percent = now;
				callback.onProgressDownload((int) loaded, (int) total);
			}
			return true;
		}
	}
}
