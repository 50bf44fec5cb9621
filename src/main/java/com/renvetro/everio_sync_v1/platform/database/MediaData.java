package com.renvetro.everio_sync_v1.platform.database;

import android.graphics.Bitmap;

/** One media item of the index. */
public class MediaData {

	private int index = -1;
	private int duration = -1;
	private String dateTime = null;
	private Bitmap image = null;

	public int getIndex() {
		return index;
	}

	public int getDuration() {
		return duration;
	}

	public String getDateTime() {
		return dateTime;
	}

	public Bitmap getImageBitmap() {
		return image;
	}

	public void recycle() {
		if (image != null) {
			image.recycle();
			image = null;
		}
	}
}
