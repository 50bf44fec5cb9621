/*
 * Launches the app from MainActivity under Robolectric and checks what each answer on the licence
 * screen leaves behind: the stored preferences, the top activity and whether CameraService1 is
 * still running. Each test launches the app itself, waits for EulaActivity, acts on it, and then
 * lets the host run before it checks anything.
 */
package com.renvetro.everio_sync_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First run opens the licence screen; OK stores consent, Cancel and Back end the app. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	private final AndroidHost host = new AndroidHost();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Preference keys are string resources, so the tests look them up instead of writing the key
	 * strings out.
	 */
	private String key(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void okStoresConsentAndDefaultsAndStartsTheConnection() throws Exception {
		host.launch(MainActivity.class);
		Activity eula = host.waitFor(EulaActivity.class, 2000);
		// The service is already running while the licence shows; service() would throw here if
		// host.service gave null.
		assertEquals(2, service().getState());

		eula.findViewById(R.id.eula_btn_ok).performClick();
		// The connection starts from StartingActivity; the default URL finds no camera here.
		host.waitFor(ConnectFailedActivity.class, 10000);

		// Each default passed here is the opposite of the expected value, so a preference that was
		// never stored fails the check.
		assertTrue(pref.getBoolean(key(R.string.KEY_PREF_EULA), false));
		assertEquals(key(R.string.pref_init_url), pref.getString(key(R.string.KEY_PREF_URL), null));
		assertTrue(pref.getBoolean(key(R.string.KEY_PREF_MONITORING), false));
		assertEquals(4, service().getState());
	}

	@Test
	public void cancelEndsTheScreensAndTheService() {
		host.launch(MainActivity.class);
		host.waitFor(EulaActivity.class, 2000).findViewById(R.id.eula_btn_cancel).performClick();
		host.run(300);

		assertNull(host.top());
		assertNull(host.service(CameraService1.class));
		assertFalse(pref.getBoolean(key(R.string.KEY_PREF_EULA), false));
	}

	@Test
	public void backOnTheLicenceScreenEndsTheApp() {
		host.launch(MainActivity.class);
		host.waitFor(EulaActivity.class, 2000).onBackPressed();
		host.run(300);

		assertNull(host.top());
		assertNull(host.service(CameraService1.class));
	}

	/**
	 * Calls onBind directly with a null intent instead of binding, and wraps the returned binder
	 * in the AIDL proxy to read the state.
	 */
	private IBindMainService service() {
		return IBindMainService.Stub.asInterface(host.service(CameraService1.class).onBind(null));
	}
}
