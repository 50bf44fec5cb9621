package com.renvetro.everio_sync_v1.platform.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * The phone's GPS through Android's LocationManager: while started it keeps the latest fix, which
 * the handler's thread receives.
 */
public class LocationModule {

	private final LocationManager manager;
	private final Handler handler;
	private Location last = null;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			synchronized (LocationModule.this) {
				last = location;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			synchronized (LocationModule.this) {
				last = null;
			}
		}
	};

	public LocationModule(Context context, Handler handler) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.handler = handler;
	}

	/** Whether the GPS is there and switched on. */
	public boolean isEnabled() {
		try {
			return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (SecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	/** False when the GPS cannot be used. */
	public boolean start() {
		if (!isEnabled()) {
			return false;
		}
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, handler.getLooper());
			return true;
		} catch (SecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	public void stop() {
		manager.removeUpdates(listener);
		synchronized (this) {
			last = null;
		}
	}

	/** The latest fix since start, or null. */
	public synchronized Location getLocation() {
		return last;
	}
}
