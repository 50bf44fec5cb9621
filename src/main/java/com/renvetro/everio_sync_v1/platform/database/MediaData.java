package com.renvetro.everio_sync_v1.platform.database;

import android.graphics.Bitmap;

/** One media item of the index, as Database reads it. */
public class MediaData {

	int index = -1;
	int duration = -1;
	String dateTime = null;
	Bitmap image = null;

	public int getIndex() {
		return index;
	}

	/** In seconds; negative for a still. */
	public int getDuration() {
		return duration;
	}

	/** RFC 3339. */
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
