/*
 * The tests open the index with sample media, pick an item or a part of a video, and follow the
 * app through DownloadActivity to PreviewActivity or to its error dialogs. What was fetched is
 * read back from the camera's log of transfers, and the service's download state comes from
 * binding CameraService1 directly. The helpers rely on IndexTest.shown, which lays the rows out
 * before they are clicked.
 */
package com.renvetro.everio_sync_v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a part of a video, the download and the preview. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends CameraTestBase {

	private static void click(ListView list, int position) {
		// getChildAt needs rows laid out by populateItems, or it returns null; the id passed
		// equals the position.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private int downloadState() throws Exception {
		// The state seen here is 0 after a download has ended or been cancelled, -2 after the size
		// error and -1 after the item error.
		return IBindMainService.Stub.asInterface(host.service(CameraService1.class).onBind(null)).getDownloadState();
	}

	/** The index of 2 stills and videos of 30, 60 and 90 s, on the stills. */
	private IndexActivity stills() throws Exception {
		// The index opens on the 3 videos; the right footer button switches it to the 2 stills.
		IndexActivity index = openIndex(2, 3);
		IndexTest.shown(this, index, 3);
		index.findViewById(R.id.footer_ibtn_right).performClick();
		IndexTest.shown(this, index, 2);
		return index;
	}

	@Test
	public void aStillDownloadsAndItsPreviewShowsItsThumbnail() throws Exception {
		// Row 1 downloads still001.jpg, as the byte comparison below checks.
		click(stills().getListView(), 1);
		PreviewActivity preview = host.waitFor(PreviewActivity.class, 10000);
		assertTrue(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable() instanceof BitmapDrawable);
		// The download URI names a file whose bytes must equal the camera's copy.
		Uri uri = Uri.parse(IBindMainService.Stub.asInterface(host.service(CameraService1.class).onBind(null)).getDownloadUri());
		assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "media/still001.jpg").toPath()),
				Files.readAllBytes(new File(uri.getPath()).toPath()));
		preview.onClickView(null);
		host.run(100);
		// Viewing hands an intent with that URI to another app, which the host keeps in handedOn.
		assertEquals(uri, host.handedOn.get(0).getData());

		preview.onClickOk(null);
		host.waitFor(IndexActivity.class, 2000);
		host.run(200);
		// After returning to the index the state has gone back to 0.
		assertEquals(0, downloadState());
	}

	@Test
	public void aPartChosenInTheListDownloadsWithItsStartAndLength() throws Exception {
		// With a part length setting of 0, the 90 s video in row 2 splits into two parts; the
		// second starts at 60 s and lasts 30 s, which the camera logs as name, start and length.
		pref.edit().putInt(app.getString(R.string.KEY_PREF_MOV_DURATION), 0).commit();
		IndexActivity index = openIndex(0, 3);
		IndexTest.shown(this, index, 3);
		click(index.getListView(), 2);
		VideoSelectActivity select = host.waitFor(VideoSelectActivity.class, 2000);
		assertEquals(2, select.getListView().getCount());
		// The select list has no laid-out rows until populated.
		org.robolectric.Shadows.shadowOf(select.getListView()).populateItems();
		click(select.getListView(), 1);
		host.waitFor(PreviewActivity.class, 10000);
		assertEquals("video002_90s.mp4 60 30", camera.getLastTransfer());
	}

	@Test
	public void aManualStartAndLengthDownload() throws Exception {
		IndexActivity index = openIndex(0, 3);
		IndexTest.shown(this, index, 3);
		click(index.getListView(), 2);
		host.waitFor(VideoSelectActivity.class, 2000).onClickManual(null);
		VideoManualActivity manual = host.waitFor(VideoManualActivity.class, 2000);
		((TimePicker) manual.findViewById(R.id.video_manual_time_picker)).setCurrentMinute(1);
		manual.onClickDownload(null);
		host.waitFor(PreviewActivity.class, 10000);
		assertEquals("video002_90s.mp4 30 60", camera.getLastTransfer());
	}

	@Test
	public void cancelAsksFirstThenStopsTheDownloadAndClosesTheScreen() throws Exception {
		click(stills().getListView(), 0);
		DownloadActivity download = host.waitFor(DownloadActivity.class, 2000);
		// Back first asks with the SS60 dialog; only its OK cancels, and the camera then logs the
		// transfer as cancelled.
		download.onBackPressed();
		waitForDialog(R.string.SS60).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(IndexActivity.class, 5000);
		assertEquals("cancelled", camera.getLastTransfer());
		assertEquals(0, downloadState());
	}

	@Test
	public void aPartPastTheEndGivesTheSizeErrorAndABadItemTheErrorDialog() throws Exception {
		IndexActivity index = openIndex(0, 1);
		IndexTest.shown(this, index, 1);
		// The only video lasts 30 s, so a part from 30 s lasting 60 s runs past its end and gives
		// SS44 with state -2.
		index.startActivity(new Intent(app, DownloadActivity.class).putExtra(DownloadActivity.KEY_INDEX, 0)
				.putExtra(DownloadActivity.KEY_START_POINT, 30).putExtra(DownloadActivity.KEY_DURATION, 60));
		AlertDialog size = waitForDialog(R.string.SS44);
		assertEquals(-2, downloadState());
		host.run(5200);
		size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(IndexActivity.class, 2000);

		// Index 7 names no item, which gives SS45 with state -1; after OK and 100 ms the state is
		// 0 again.
		index.startActivity(new Intent(app, DownloadActivity.class).putExtra(DownloadActivity.KEY_INDEX, 7));
		AlertDialog error = waitForDialog(R.string.SS45);
		assertEquals(-1, downloadState());
		host.run(5200);
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(IndexActivity.class, 2000);
		host.run(100);
		assertEquals(0, downloadState());
	}
}
