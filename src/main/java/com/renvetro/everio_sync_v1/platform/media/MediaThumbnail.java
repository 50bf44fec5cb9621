package com.renvetro.everio_sync_v1.platform.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * The thumbnail of a downloaded file (a content or a file uri): a still scaled down, or a frame
 * of a video.
 */
public class MediaThumbnail {

	/** Longest side of a still's thumbnail. */
	private static final int SIZE = 512;

	private final Context context;

	public MediaThumbnail(Context context) {
		this.context = context;
	}

	/** Null when the file is missing or unreadable. */
	public Bitmap get(Uri uri) {
		ContentResolver resolver = context.getContentResolver();
		String type = resolver.getType(uri);
		boolean video = (type != null) ? type.startsWith("video/") : !String.valueOf(uri.getPath()).endsWith(".jpg");
		try {
			if (video) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(context, uri);
					return retriever.getFrameAtTime();
				} finally {
					retriever.release();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(resolver, uri, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / SIZE);
			return decode(resolver, uri, options);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
