/*
 * Checks the settings screen, reached from the connected monitor's options menu, and the sending
 * of the phone's location that it controls. Dialog preferences are opened through Preference's
 * non-public performClick by reflection, and the tests then drive their dialogs directly. The
 * location tests switch the GPS provider and feed fixes through Robolectric's LocationManager
 * shadow. They then watch what reaches the camera, the monitor's location icon, and whether
 * LocationService runs.
 */
package com.renvetro.everio_sync_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renvetro.everio_sync_v1.platform.preference.LocationIntervalPreference;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and sending the phone's location. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends CameraTestBase {

	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	private SettingsActivity openSettings() throws Exception {
		// Settings are opened from a connected monitor; clickMenuItem passes the item to the
		// activity as a real menu tap would.
		shadowOf(connect()).clickMenuItem(R.id.option_menu_settings);
		return host.waitFor(SettingsActivity.class, 5000);
	}

	private Preference preference(SettingsActivity settings, int key) {
		return settings.findPreference(app.getString(key));
	}

	/** Taps the preference, as its row does. */
	private static Dialog open(SettingsActivity settings, Preference preference) throws Exception {
		// performClick(PreferenceScreen) is not public, so it is called by reflection; invoke
		// still runs any subclass override, and for a DialogPreference that shows the dialog which
		// getDialog then returns.
		Method click = Preference.class.getDeclaredMethod("performClick", android.preference.PreferenceScreen.class);
		click.setAccessible(true);
		click.invoke(preference, settings.getPreferenceScreen());
		return ((DialogPreference) preference).getDialog();
	}

	/**
	 * step is the seekbar position, not the stored value: step 1 is stored as 10, and step 0 stops
	 * the sending.
	 */
	private void interval(SettingsActivity settings, int step) throws Exception {
		AlertDialog dialog = (AlertDialog) open(settings, preference(settings, R.string.KEY_PREF_LOC_PERIOD));
		((SeekBar) dialog.findViewById(R.id.location_interval_dialog_seekbar)).setProgress(step);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the app react to the saved interval before the caller checks.
		host.run(100);
	}

	private static int icon(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theMenuOpensTheSettingsEnabledWhenConnectedAndAChosenBackgroundShowsOnTheMonitor() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SettingsActivity settings = openSettings();
		// Each of these must be enabled once connected; the key serves as the failure message,
		// naming the one that was not.
		for (int key : new int[] { R.string.KEY_PREF_MONITORING, R.string.KEY_PREF_MOV_DURATION, R.string.KEY_PREF_URL,
				R.string.KEY_PREF_HTTP_AUTH, R.string.KEY_PREF_LOC_PERIOD, R.string.KEY_PREF_MONITOR_INFO }) {
			assertTrue(app.getString(key), preference(settings, key).isEnabled());
		}

		Dialog dialog = open(settings, preference(settings, R.string.KEY_PREF_BACKGROUND));
		ListView list = (ListView) dialog.findViewById(R.id.select_background_view);
		// The shadow must populate the list before getChildAt(5) returns a row to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(5), 5, 5);
		MonitorActivity monitor = host.waitFor(MonitorActivity.class, 5000);
		// Picking item 5 both saves its index and returns to the monitor, whose background is then
		// entry 5 of BG_RES.IDS_PORTRAIT.
		assertEquals(5, pref.getInt(app.getString(R.string.KEY_PREF_BACKGROUND), -1));
		assertEquals(BG_RES.IDS_PORTRAIT[5], shadowOf(monitor.findViewById(R.id.monitor_view).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theLocationReachesTheCameraAndItsIconTurnsValidUntilTheGpsGoesOff() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A period is stored before connecting, so the location sending starts together with the
		// monitor.
		pref.edit().putInt(app.getString(R.string.KEY_PREF_LOC_PERIOD), 1).commit();
		MonitorActivity monitor = connect();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.5);
		fix.setLongitude(139.25);
		fix.setAltitude(12);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix is simulated only once LocationService is running, since only a listener
		// registered by then receives it.
		waitUntil("the location service", () -> host.service(LocationService.class) != null);
		shadowOf(locationManager).simulateLocation(fix);
		View icon = monitor.findViewById(R.id.monitor_status_view_location_icon);
		waitUntil("the fix at the camera", () -> camera.getLocation() != null && camera.getLocation().optDouble("Latitude") == 35.5);
		// The fix has no speed set, and it arrives at the camera with Speed -1.
		assertEquals(-1.0, camera.getLocation().optDouble("Speed"), 0);
		waitUntil("the valid icon", () -> icon(icon) == R.drawable.icon_gps_on);

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Turning GPS off while sending shows the SS54 error, turns the icon off and resets the
		// stored period to 0; the service is then expected to stop after OK is pressed.
		AlertDialog error = waitForDialog(R.string.SS54);
		assertEquals(R.drawable.icon_gps_off, icon(icon));
		assertEquals(0, pref.getInt(app.getString(R.string.KEY_PREF_LOC_PERIOD), -1));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the location service to stop", () -> host.service(LocationService.class) == null);
	}

	@Test
	public void intervalZeroStopsTheSendingAndANewIntervalStartsItAgain() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SettingsActivity settings = openSettings();
		assertNull(host.service(LocationService.class));

		interval(settings, 1);
		assertEquals(10, pref.getInt(app.getString(R.string.KEY_PREF_LOC_PERIOD), -1));
		waitUntil("a location sent", () -> camera.getLocationCount() > 0);
		// Before any fix the camera receives locations that are not valid; the default of true
		// makes a missing Valid fail the check.
		assertEquals(false, camera.getLocation().optBoolean("Valid", true));

		interval(settings, 0);
		waitUntil("the location service to stop", () -> host.service(LocationService.class) == null);
		int sent = camera.getLocationCount();
		// A further 1.2 s without new sends proves that no send is still scheduled after the stop.
		host.run(1200);
		assertEquals(sent, camera.getLocationCount());

		interval(settings, 2);
		waitUntil("the location sent again", () -> camera.getLocationCount() > sent);
	}
}
