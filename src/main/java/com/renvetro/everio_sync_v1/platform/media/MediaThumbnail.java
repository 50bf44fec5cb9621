package com.renvetro.everio_sync_v1.platform.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/** The thumbnail of a downloaded file: a still scaled down, or a frame of a video. */
public class MediaThumbnail {

	/** Longest side of a still's thumbnail. */
	private static final int SIZE = 512;

	public MediaThumbnail(Context context) {
	}

	/** Null when the file is missing or unreadable. */
	public Bitmap get(Uri uri) {
		String path = uri.getPath();
		if (path == null) {
			return null;
		}
		if (!path.endsWith(".jpg")) {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / SIZE);
		return BitmapFactory.decodeFile(path, options);
	}
}
