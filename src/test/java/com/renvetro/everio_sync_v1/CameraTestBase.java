package com.renvetro.everio_sync_v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import camera.CameraStandIn;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app under its host, with the camera stand-in on a free loopback port. */
public abstract class CameraTestBase {

	protected final Context app = RuntimeEnvironment.getApplication();
	protected final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
	protected final AndroidHost host = new AndroidHost();
	protected CameraStandIn camera;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopCamera() {
		if (camera != null) {
			camera.stop();
		}
	}

	protected CameraStandIn camera(String user, String password, int version) throws IOException {
		camera = new CameraStandIn(0, user, password, version, "test camera");
		return camera;
	}

	/** The licence was agreed on an earlier run, and the camera is at url. */
	protected void agreed(String url, String auth) {
		pref.edit().putBoolean(app.getString(R.string.KEY_PREF_EULA), true)
				.putString(app.getString(R.string.KEY_PREF_URL), url)
				.putString(app.getString(R.string.KEY_PREF_HTTP_AUTH), auth).commit();
	}

	/** Starts the app against a plain stand-in and waits for the monitor. */
	protected MonitorActivity connect() throws IOException {
		agreed(camera(null, null, 1).getUrl(), "");
		host.launch(MainActivity.class);
		return host.waitFor(MonitorActivity.class, 5000);
	}

	/** Connects to a camera with these media (see CameraStandIn.writeSamples) and presses the monitor's index button. */
	protected IndexActivity openIndex(int stills, int videos) throws IOException {
		java.io.File media = folder.newFolder("media");
		CameraStandIn.writeSamples(media, stills, videos);
		connect().findViewById(R.id.footer_ibtn_left).performClick();
		camera.setMedia(media);
		return host.waitFor(IndexActivity.class, 5000);
	}

	/** A loopback URL where nothing answers. */
	protected static String nothingThere() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	/** Runs the app until check holds, or fails after 5 s. */
	protected void waitUntil(String what, java.util.function.BooleanSupplier check) {
		long end = System.currentTimeMillis() + 5000;
		while (!check.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + what);
			}
			host.run(20);
		}
	}

	protected AlertDialog waitForDialog(int messageOrTitle) {
		String text = app.getString(messageOrTitle);
		AlertDialog[] found = new AlertDialog[1];
		waitUntil("dialog " + text, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))
							|| text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))) {
				found[0] = (AlertDialog) dialog;
			}
			return found[0] != null;
		});
		return found[0];
	}
}
