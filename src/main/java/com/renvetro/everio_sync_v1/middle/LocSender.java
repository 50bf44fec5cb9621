package com.renvetro.everio_sync_v1.middle;

import android.location.Location;

import com.renvetro.everio_sync_v1.middle.webapi.CommandBuilder;
import com.renvetro.everio_sync_v1.middle.webapi.CommandParser;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.location.LocationModule;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Every period sends the phone's latest location to the camera (SetLocation; not valid while
 * there is no fix). The Callback hears when the location turns valid or invalid, when the GPS is
 * off (then sending stops), when the camera does not take it (stopped on error) and when stop()
 * has ended the sending.
 */
public class LocSender {

	public interface Callback {
		void onValidChanged(boolean valid);

		void onStopped();

		void onFunctionDisabled();

		void onErrorStopped();
	}

	private final HttpClientString client;
	private final LocationModule module;
	private final Callback callback;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> sending = null;
	private Boolean valid = null;

	public LocSender(HttpClientString client, LocationModule module, Callback callback) {
		this.client = client;
		this.module = module;
		this.callback = callback;
	}

	public synchronized void start(int periodMillis) {
		if (!module.start()) {
			callback.onFunctionDisabled();
			return;
		}
		setPeriodMillis(periodMillis);
	}

	/** Sends now, then every periodMillis. */
	public synchronized void setPeriodMillis(int periodMillis) {
		if (sending != null) {
			sending.cancel(false);
		}
		sending = timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}, 0, periodMillis, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		end();
		callback.onStopped();
	}

	private synchronized void end() {
		if (sending != null) {
			sending.cancel(false);
		}
		timer.shutdown();
		module.stop();
	}

	private void send() {
		if (!module.isEnabled()) {
			end();
			callback.onFunctionDisabled();
			return;
		}
		Location location = module.getLocation();
		boolean ok;
		try {
			ok = new CommandParser(client.request(CommandBuilder.toStringSetLocation(location))).isSuccess();
		} catch (IOException | IllegalArgumentException e) {
			ok = false;
		}
		if (!ok) {
			end();
			callback.onErrorStopped();
			return;
		}
		boolean now = (location != null);
		if (valid == null || valid != now) {
			valid = now;
			callback.onValidChanged(now);
		}
	}
}
