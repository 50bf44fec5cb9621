/*
 * Each test sets up the preferences with agreed, so MainActivity goes straight to connecting to
 * the given URL, then launches the app through AndroidHost and waits for the screen or dialog the
 * case leads to. Results are read from the host's screens and services, from the saved preferences
 * and from the session host the camera recorded.
 */
package com.renvetro.everio_sync_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Connecting, the connection-failed screen and help against the camera stand-in, and the
 * connection's error paths. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends CameraTestBase {

	@Test
	public void connectsAndOpensTheMonitor() throws Exception {
		connect();
		// connect has already waited for the monitor; here the camera must also hold a session for
		// the phone.
		assertNotNull(camera.getSessionHost());
	}

	@Test
	public void backOnTheMonitorEndsTheSessionAndTheApp() throws Exception {
		connect().onBackPressed();
		// The app gets 1500 ms of real time to close, after which there is no dialog, no screen,
		// no running CameraService1 and no session.
		host.run(1500);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(host.top());
		assertNull(host.service(CameraService1.class));
		assertNull(camera.getSessionHost());
	}

	@Test
	public void aFailedConnectionOffersTheUrlAndConnectsWithTheEditedOne() throws Exception {
		// The port was free when probed and nothing listens on it, so the first connection fails.
		String nothingThere = nothingThere();
		agreed(nothingThere, "");
		host.launch(MainActivity.class);
		Activity failed = host.waitFor(ConnectFailedActivity.class, 5000);
		TextView url = (TextView) failed.findViewById(R.id.connect_failed_url_text);
		assertEquals(nothingThere, url.getText().toString());

		// The camera starts only now, so the edited URL is the first one that answers; after OK it
		// must also be saved.
		url.setText(camera(null, null, 1).getUrl());
		failed.findViewById(R.id.connect_failed_url_ok).performClick();
		host.waitFor(MonitorActivity.class, 5000);
		assertEquals(camera.getUrl(), pref.getString(app.getString(R.string.KEY_PREF_URL), null));
	}

	@Test
	public void helpOpensFromTheFailedScreenAndOkClosesIt() throws Exception {
		agreed(nothingThere(), "");
		host.launch(MainActivity.class);
		host.waitFor(ConnectFailedActivity.class, 5000).findViewById(R.id.connect_failed_help).performClick();
		// OK on help closes it, and the failed screen must come back on top.
		host.waitFor(HelpActivity.class, 2000).findViewById(R.id.help_btn_ok).performClick();
		host.waitFor(ConnectFailedActivity.class, 2000);
	}

	@Test
	public void anotherCameraVersionShowsTheVersionErrorAndOkEndsTheApp() throws Exception {
		// A camera of version 2 gets the SS36 dialog; 300 ms after OK no screen and no service are
		// left.
		agreed(camera(null, null, 2).getUrl(), "");
		host.launch(MainActivity.class);
		waitForDialog(R.string.SS36).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
		assertNull(host.top());
		assertNull(host.service(CameraService1.class));
	}

	@Test
	public void aSessionHeldByAnotherPhoneIsRefused() throws Exception {
		agreed(camera(null, null, 1).getUrl(), "");
		// A plain HTTP request opens the session for another host first, so the app gets SS35 and
		// the session stays with other-phone.
		new java.net.URL(camera.getUrl() + "session?Host=other-phone").openStream().close();
		host.launch(MainActivity.class);
		waitForDialog(R.string.SS35);
		assertEquals("other-phone", camera.getSessionHost());
	}

	@Test
	public void aWrongPasswordIsAskedForAgainAndTheRightOneConnects() throws Exception {
		// The camera wants admin and secret while the saved credentials are empty, so the app asks
		// with the SS22 dialog.
		agreed(camera("admin", "secret", 1).getUrl(), "");
		host.launch(MainActivity.class);
		AlertDialog dialog = waitForDialog(R.string.SS22);
		((TextView) dialog.findViewById(R.id.input_user_pass_text_user)).setText("admin");
		((TextView) dialog.findViewById(R.id.input_user_pass_text_pass)).setText("wrong");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(100);

		// After the wrong password the same dialog is shown again, keeping the user name typed
		// before.
		dialog = waitForDialog(R.string.SS22);
		((TextView) dialog.findViewById(R.id.input_user_pass_text_pass)).setText("secret");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.waitFor(MonitorActivity.class, 5000);
		// The accepted credentials are saved as user:password.
		assertEquals("admin:secret", pref.getString(app.getString(R.string.KEY_PREF_HTTP_AUTH), null));
	}

	@Test
	public void aCameraLostAfterConnectingShowsTheDisconnectDialog() throws Exception {
		connect();
		camera.stop();
		// Cleared so that stopCamera does not stop the camera a second time; the app must fall
		// back to MainActivity with the SS62 dialog, whose OK ends it.
		camera = null;
		host.waitFor(MainActivity.class, 5000);
		waitForDialog(R.string.SS62).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
		assertNull(host.top());
	}
}
