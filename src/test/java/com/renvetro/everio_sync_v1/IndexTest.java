/*
 * The tests connect, open the index on a folder of sample media, and check the rows, the switch
 * between videos and stills, a row reused for an item without thumbnail, and the error text. Each
 * waits for its rows with shown, which DownloadTest also uses.
 */
package com.renvetro.everio_sync_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import camera.CameraStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's media index. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest extends CameraTestBase {

	/**
	 * Waits until the list holds count rows and the progress view is gone, then lays the rows out
	 * so getChildAt returns views; the returned count lets callers assert it.
	 */
	static int shown(CameraTestBase test, IndexActivity index, int count) {
		ListView list = index.getListView();
		test.waitUntil(count + " items", () -> list.getCount() == count
				&& index.findViewById(R.id.media_index_empty_progress).getVisibility() == View.GONE);
		shadowOf(list).populateItems();
		return list.getCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theIndexListsTheVideosWithTheirDetailsAndRecGoesBackToTheMonitor() throws Exception {
		// With 3 stills and 2 videos the index opens on the videos, so 2 rows.
		IndexActivity index = openIndex(3, 2);
		assertEquals(2, shown(this, index, 2));
		// Row 1 is the 60 s video, shown as [00h01m00s], with a date in 2025 taken from the sample
		// file.
		View row = index.getListView().getChildAt(1);
		assertTrue(((ImageView) row.findViewById(R.id.media_index_item_image_thumbnail)).getDrawable() instanceof BitmapDrawable);
		assertTrue(text(row, R.id.media_index_item_text_date).contains("2025"));
		assertTrue(text(row, R.id.media_index_item_text_time).length() > 0);
		assertEquals("[00h01m00s]", text(row, R.id.media_index_item_text_duration));

		index.findViewById(R.id.footer_ibtn_left).performClick();
		host.waitFor(MonitorActivity.class, 5000);
		// Rec takes the app back to the monitor and puts the camera into Monitor mode.
		assertEquals("Monitor", camera.getMode());
	}

	@Test
	public void aRowReusedForAnItemWithoutThumbnailShowsNoPicture() throws Exception {
		File media = folder.newFolder("media");
		CameraStandIn.writeSamples(media, 0, 1);
		// An empty video gives the index a second item that has no thumbnail.
		Files.write(new File(media, "empty_30s.mp4").toPath(), new byte[0]);
		connect().findViewById(R.id.footer_ibtn_left).performClick();
		camera.setMedia(media);
		IndexActivity index = host.waitFor(IndexActivity.class, 5000);
		shown(this, index, 2);
		ListView list = index.getListView();
		// Passing row 0's view for position 1 makes the adapter reuse it; the picture must be
		// cleared to a drawable with no bitmap, not left from row 0.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.media_index_item_image_thumbnail)).getDrawable()).getBitmap());
	}

	@Test
	public void theOtherIndexButtonSwitchesToAllTheStillsPageByPage() throws Exception {
		IndexActivity index = openIndex(25, 1);
		shown(this, index, 1);
		index.findViewById(R.id.footer_ibtn_right).performClick();
		// All 25 stills must load after the switch; still rows hide the duration, and the empty
		// text becomes SS55.
		assertEquals(25, shown(this, index, 25));
		assertEquals(View.GONE, index.getListView().getChildAt(0).findViewById(R.id.media_index_item_text_duration).getVisibility());
		assertEquals(app.getString(R.string.SS55), ((TextView) index.findViewById(R.id.media_index_empty_text)).getText().toString());
	}

	@Test
	public void anIndexErrorEmptiesTheListAndSaysSo() throws Exception {
		File media = folder.newFolder("media");
		CameraStandIn.writeSamples(media, 2, 0);
		// Three bytes that are no picture make the stills index fail, so the list must empty and
		// show SS58.
		Files.write(new File(media, "broken.jpg").toPath(), new byte[] { 1, 2, 3 });
		connect().findViewById(R.id.footer_ibtn_left).performClick();
		camera.setMedia(media);
		IndexActivity index = host.waitFor(IndexActivity.class, 5000);
		index.findViewById(R.id.footer_ibtn_right).performClick();
		TextView text = (TextView) index.findViewById(R.id.media_index_empty_text);
		waitUntil("the error", () -> app.getString(R.string.SS58).equals(text.getText().toString()));
		assertEquals(0, index.getListView().getCount());
	}
}
