package com.renvetro.everio_sync_v1.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Keeps the media index of the camera: per item its index number, date and time (RFC 3339),
 * duration in seconds (negative for a still) and thumbnail (JPEG bytes). SQLite errors come out
 * as IOException.
 */
public class Database {

	private static final String NAME = "media.db";
	private static final String TABLE = "media";

	private final SQLiteDatabase db;

	public Database(Context context) throws IOException {
		try {
			db = new SQLiteOpenHelper(context, NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ " idx INTEGER, date_time TEXT, duration INTEGER, thumbnail BLOB)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** Forgets every item. */
	public void clear() throws IOException {
		try {
			db.delete(TABLE, null, null);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** Stores one item; returns its id. */
	public int addMediaData(int index, String dateTime, int duration, byte[] thumbnail) throws IOException {
		ContentValues values = new ContentValues();
		values.put("idx", index);
		values.put("date_time", dateTime);
		values.put("duration", duration);
		values.put("thumbnail", thumbnail);
		try {
			return (int) db.insertOrThrow(TABLE, null, values);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** Fills out with the item id; its thumbnail too when withImage. */
	public void getMediaData(int id, boolean withImage, MediaData out) throws IOException {
		Cursor c = null;
		try {
			c = db.query(TABLE, new String[] { "idx", "date_time", "duration", "thumbnail" }, "id = ?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (!c.moveToFirst()) {
				throw new IOException("no media " + id);
			}
			out.recycle();
			out.index = c.getInt(0);
			out.dateTime = c.getString(1);
			out.duration = c.getInt(2);
			byte[] jpeg = c.getBlob(3);
			if (withImage && jpeg != null) {
				out.image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			}
		} catch (SQLException e) {
			throw new IOException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
