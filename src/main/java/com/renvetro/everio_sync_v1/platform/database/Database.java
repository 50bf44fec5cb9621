package com.renvetro.everio_sync_v1.platform.database;

import android.content.Context;

import java.io.IOException;

/** Keeps the media index of the camera. */
public class Database {

	public Database(Context context) throws IOException {
	}

	public void getMediaData(int id, boolean withImage, MediaData out) throws IOException {
	}
}
