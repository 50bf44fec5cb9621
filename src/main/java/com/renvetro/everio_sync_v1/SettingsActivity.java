/*
 * Hosts the settings screen built from the preference XML, with a custom title. It binds to
 * CameraService1 while resumed and, once connected, enables the monitoring, duration, URL and
 * authentication preferences if the service reports state 9. The location period preference is
 * also enabled when the camera feature WIFI_DIRECT is set and the location module reports enabled.
 * Changing the location interval notifies the service, and a change reported by the background
 * preference closes the screen.
 */
package com.renvetro.everio_sync_v1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.everio_sync_v1.middle.webapi.WebApi;
import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.location.LocationModule;
import com.renvetro.everio_sync_v1.platform.preference.BackgroundPreference;
import com.renvetro.everio_sync_v1.platform.preference.LocationIntervalPreference;

public class SettingsActivity extends PreferenceActivity {
    
    private static final String TAG = "EVERIO SettingsActivity";
    private static final boolean D = false;
    
    /**
     * Null until the service connects and again after it disconnects; each call through it in this
     * class checks for null and swallows exceptions.
     */
    private IBindMainService serviceBinder;
    protected final ServiceConnectionImpl serviceConnection = new ServiceConnectionImpl();
    /**
     * Created with the activity on its main thread, so posted connection and preference work runs
     * on that thread.
     */
    private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before super.onCreate, and its layout is set
		// only afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		addPreferencesFromResource(R.xml.settings);
		View v = this.findViewById(R.id.custom_title_text);
		if (v instanceof TextView) {
			((TextView)v).setText(R.string.SS4);
		}
		v = this.findViewById(R.id.custom_title_image);
		if (v instanceof ImageView) {
			v.setVisibility(View.GONE);
		}
		BackgroundPreference p = (BackgroundPreference)findPreference(this.getString(R.string.KEY_PREF_BACKGROUND));
		if (p != null) {
			p.setCallback(new BackgroundCallbackImpl());
		}
    }
    
	@Override
	public void onResume() {
		try {
			// Bound on every resume and unbound on every pause; bind and unbind failures are
			// ignored.
			bindService(new Intent(getApplicationContext(), CameraService1.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	public void onPause() {
        try {
        	unbindService(this.serviceConnection);
        }
        catch (Exception e) {
        	;
        }
		super.onPause();
	}

	private boolean serviceSetLocationSwitchChanged() {
        // Returns false when unbound or when the remote call throws.
        boolean ret = false;
        if (this.serviceBinder != null) {
            try {
                ret = this.serviceBinder.setLocationSwitchChanged();
            }
            catch (Exception e) {
            }
        }
        return ret;
    }

	protected void actionServiceConnected() {
		// If the binder is missing or a call throws, the state stays -1 and no preference is
		// enabled; a missing feature bundle leaves wifiDirect false.
		int serviceState = -1;
		DataBundle feature = null;
		boolean wifiDirect = false;
		if (this.serviceBinder != null) {
			try {
				serviceState = this.serviceBinder.getState();
				feature = this.serviceBinder.getCameraFeature();
				this.serviceBinder.isMonitorImpossible();
			}
			catch (Exception e) {
			}
		}
		if (feature != null) {
			wifiDirect = feature.getBool(WebApi.WIFI_DIRECT);
		}
		if (serviceState == 9) {
			Preference pref;
			pref = findPreference(getString(R.string.KEY_PREF_MONITORING));
			if (pref != null) {
				pref.setEnabled(true);
			}
			pref = findPreference(getString(R.string.KEY_PREF_MOV_DURATION));
			if (pref != null) {
				pref.setEnabled(true);
			}
			pref = findPreference(getString(R.string.KEY_PREF_URL));
			if (pref != null) {
				pref.setEnabled(true);
			}
			pref = findPreference(getString(R.string.KEY_PREF_HTTP_AUTH));
			if (pref != null) {
				pref.setEnabled(true);
			}
			pref = findPreference(getString(R.string.KEY_PREF_LOC_PERIOD));
			if (pref instanceof LocationIntervalPreference) {
				LocationIntervalPreference locPref = (LocationIntervalPreference)pref;
				// Without that feature flag the location preference is left as the XML defines it;
				// with it, the preference is enabled and wired to the interval callback only when
				// the location module reports enabled.
				if (true == wifiDirect) {
					LocationModule locMod = new LocationModule(this.getApplicationContext(), handler);
					if (locMod != null) {
						if (true == locMod.isEnabled()) {
							locPref.setEnabled(true);
							locPref.setCallback(new LocPrefIntervalCallbackImpl());
						}
						else {
						    locPref.setEnabled(false);
						}
					}
					else {
					    locPref.setEnabled(false);
					}
				}
			}
		}
	}

	protected void actionServiceDisconnected() {
    	;
	}
	
	/**
	 * Connection events are posted to the handler so actionServiceConnected and
	 * actionServiceDisconnected run as later messages on its thread.
	 */
	private class ServiceConnectionImpl implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceBinder = IBindMainService.Stub.asInterface(binder);
            handler.post(new Runnable(){

				@Override
				public void run() {
					actionServiceConnected();
				}

            });
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBinder = null;
            handler.post(new Runnable(){

				@Override
				public void run() {
					actionServiceDisconnected();
				}

            });
		}

		
	}
	
	/**
	 * Closes the settings screen whenever the background preference reports a change.
	 */
	private class BackgroundCallbackImpl implements BackgroundPreference.Callback {

		@Override
		public void onChanged() {
			SettingsActivity.this.finish();
		}
		
	}
	
	private class LocPrefIntervalCallbackImpl implements LocationIntervalPreference.Callback {
		@Override
		public void onLocationIntervalChanged(int interval) {
			handler.post(new Runnable() {
				public void run() {
					// Tell the service that the location setting changed
					serviceSetLocationSwitchChanged();
				}
			});
		}
	}


}
