package com.renvetro.everio_sync_v1.middle;

import com.renvetro.everio_sync_v1.middle.webapi.CommandBuilder;
import com.renvetro.everio_sync_v1.middle.webapi.CommandParser;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.widget.BaseRemoconView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the code of each click, press and release of the control views to the camera
 * (SetCamCtrl), one after another on its own thread, and tells the callback, where one is given,
 * whether the camera took it.
 */
public class Remocon implements BaseRemoconView.Callback {

	public interface Callback {
		void onResponsed(String cmd, boolean isSuccess);
	}

	private final HttpClientString client;
	private final Callback callback;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	public Remocon(HttpClientString client, BaseRemoconView[] views, Callback callback) {
		this.client = client;
		this.callback = callback;
		for (BaseRemoconView view : views) {
			if (view != null) {
				view.setCallback(this);
			}
		}
	}

	@Override
	public void onClicked(String code) {
		send(code, CommandBuilder.toStringSetCamCtrl(code, null));
	}

	@Override
	public void onPressed(String code) {
		send(code, CommandBuilder.toStringSetCamCtrl(code, CommandBuilder.PRESS));
	}

	@Override
	public void onReleased(String code) {
		send(code, CommandBuilder.toStringSetCamCtrl(code, CommandBuilder.RELEASE));
	}

	private void send(final String code, final String[] command) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					ok = new CommandParser(client.request(command)).isSuccess();
				} catch (IOException | IllegalArgumentException e) {
					ok = false;
				}
				if (callback != null) {
					callback.onResponsed(code, ok);
				}
			}
		});
	}
}
