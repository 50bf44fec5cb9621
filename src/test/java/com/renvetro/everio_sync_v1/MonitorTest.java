/*
 * Runs the monitor screen against the camera that CameraTestBase provides, covering the picture
 * and sound streams, the record, zoom and snapshot controls, the battery icon, the demo and the
 * restart after a broken stream. Most tests start with connect(), which gives the MonitorActivity.
 * They then act on its views and use waitUntil to poll both the camera's counters and the views,
 * since the replies arrive on other threads. What SurfaceImageView decoded is read from its
 * private fields by reflection.
 */
package com.renvetro.everio_sync_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.everio_sync_v1.platform.widget.SurfaceImageView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** The live monitor, the remote control and the demo. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends CameraTestBase {

	/**
	 * Looks the field up on SurfaceImageView itself, so only fields declared there can be read; a
	 * renamed field fails with NoSuchFieldException.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = SurfaceImageView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Gives the resource id that the ImageView's drawable was created from, as Robolectric records
	 * it, so icons can be compared with R.drawable ids.
	 */
	private static int icon(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theMonitorDecodesThePictureAndPlaysTheSound() throws Exception {
		AtomicInteger sound = new AtomicInteger();
		// Registered before connect so that sound written to any AudioTrack from the start is
		// counted.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.addAndGet(data.length));
		MonitorActivity monitor = connect();
		SurfaceImageView view = (SurfaceImageView) monitor.findViewById(R.id.monitor_view_mjpeg);
		SurfaceHolder holder = view.getHolder();
		// The surface callbacks are called by hand to give the view a 320x240 surface to draw on.
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, 0, 320, 240);

		android.graphics.BitmapFactory.Options decoded = (android.graphics.BitmapFactory.Options) field(view, "optJustDecode");
		// optJustDecode keeps the bounds of the last decode, so 160x120 shows that a frame of that
		// size passed through the decoder.
		waitUntil("a decoded frame", () -> decoded.outWidth == 160 && decoded.outHeight == 120);
		waitUntil("sound", () -> sound.get() > 0);
	}

	@Test
	public void theControlsDriveTheCameraAndItsStatusShows() throws Exception {
		MonitorActivity monitor = connect();
		View recording = monitor.findViewById(R.id.rec_control_image_rec_start_recording);

		monitor.findViewById(R.id.rec_control_ibtn_rec_start).performClick();
		waitUntil("recording", () -> camera.isRecording() && recording.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.icon_rec, icon(monitor.findViewById(R.id.monitor_status_view_status_icon)));
		monitor.findViewById(R.id.rec_control_ibtn_rec_stop).performClick();
		waitUntil("paused", () -> !camera.isRecording() && recording.getVisibility() == View.INVISIBLE);

		View tele = monitor.findViewById(R.id.zoom_control_ibtn_zoom_tele);
		// Zoom is held, not tapped: DOWN starts the camera stepping and UP stops it, so the final
		// level depends on timing and is read only after the release.
		tele.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitUntil("zoom at 2", () -> camera.getZoomLevel() >= 2);
		tele.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		int level = camera.getZoomLevel();
		// Markers are numbered from 1 while levels start at 0, so level 2 shows zoombar_marker_3.
		View marker = monitor.findViewById(app.getResources().getIdentifier("zoombar_marker_" + (level + 1), "id", app.getPackageName()));
		waitUntil("the zoom bar at " + level, () -> marker.getVisibility() == View.VISIBLE);
		// Half a second later the level must be unchanged, which proves that the release stopped
		// the zoom.
		host.run(500);
		assertEquals(level, camera.getZoomLevel());

		monitor.findViewById(R.id.rec_control_ibtn_snapshot).performClick();
		waitUntil("a snapshot", () -> camera.getSnapshots() == 1);
		assertEquals("SNAPSHOT", ShadowToast.getTextOfLatestToast());

		monitor.findViewById(R.id.footer_ibtn_left).performClick();
		host.waitFor(IndexActivity.class, 5000);
	}

	@Test
	public void demoOpensFromTheFailedScreen() throws Exception {
		agreed(nothingThere(), "");
		host.launch(MainActivity.class);
		host.waitFor(ConnectFailedActivity.class, 5000).findViewById(R.id.connect_failed_demo).performClick();
		DemoActivity demo = host.waitFor(DemoActivity.class, 2000);
		assertEquals(7, IBindMainService.Stub.asInterface(host.service(CameraService1.class).onBind(null)).getState());
		assertEquals(true, field(demo.findViewById(R.id.demo_view_mjpeg), "isDefault"));
		demo.onBackPressed();
		ConnectFailedActivity failed = host.waitFor(ConnectFailedActivity.class, 2000);
		((TextView) failed.findViewById(R.id.connect_failed_url_text)).setText(camera(null, null, 1).getUrl());
		failed.findViewById(R.id.connect_failed_url_ok).performClick();
		host.waitFor(MonitorActivity.class, 5000);
	}

	@Test
	public void aBrokenStreamRestartsTheMonitor() throws Exception {
		connect();
		// The first start must be counted before the break, so that a count of 2 can only come
		// from a restart.
		waitUntil("the monitor", () -> camera.getMonitorStarts() == 1);
		camera.breakMonitor();
		waitUntil("the monitor again", () -> camera.getMonitorStarts() == 2);
	}

	@Test
	public void monitoringOffShowsTheOffImageAndStartsNoMonitor() throws Exception {
		// Committed before connect so the monitor screen finds monitoring off when it starts.
		pref.edit().putBoolean(app.getString(R.string.KEY_PREF_MONITORING), false).commit();
		MonitorActivity monitor = connect();
		host.run(500);
		assertEquals(0, camera.getMonitorStarts());
		assertFalse((Boolean) field(monitor.findViewById(R.id.monitor_view_mjpeg), "isDefault"));
	}

	@Test
	public void theAcIconReplacesTheBatteryLevel() throws Exception {
		MonitorActivity monitor = connect();
		View battery = monitor.findViewById(R.id.monitor_status_view_battery_icon);
		assertEquals(R.drawable.icon_battery_y2, icon(battery));
		// With AC present the AC icon shows whatever the level is; removing the AC then shows the
		// icon for level 1.
		camera.setPower(1, true);
		waitUntil("the AC icon", () -> icon(battery) == R.drawable.icon_battery_ac);
		camera.setPower(1, false);
		waitUntil("level 1", () -> icon(battery) == R.drawable.icon_battery_r1);
	}
}
