/*
 * Runs the monitor screen with no camera behind it. It uses the demo layout, sets the title to SS1
 * with no title image, shows the MJPEG view's centred default picture and puts the footer into
 * recording mode. Once the service connects it asks for demo mode, and pressing back asks the
 * service to exit.
 */
package com.renvetro.everio_sync_v1;

import android.os.Bundle;
import android.view.View;

import com.renvetro.everio_sync_v1.platform.widget.FooterView;
import com.renvetro.everio_sync_v1.platform.widget.SurfaceImageView;

/**
 * The monitor screen without a camera: the demo picture and the controls, nothing sent.
 */
public class DemoActivity extends CustomActivity {

	@Override
	public int getContentViewId() {
		return R.layout.demo;
	}

	@Override
	public View getBackgroundView() {
		return findViewById(R.id.demo_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.SS1);
		clearTitleImage();
		SurfaceImageView mjpegView = (SurfaceImageView)findViewById(R.id.demo_view_mjpeg);
		// The layout may lack either view, so each setup step is skipped when its view is missing.
		if (mjpegView != null) {
			mjpegView.setDefault(true, SurfaceImageView.CENTER);
		}
		FooterView footerView = (FooterView)findViewById(R.id.demo_view_footer);
		if (footerView != null) {
			footerView.setModeRec();
		}
	}

	@Override
	public void onBackPressed() {
		// The exit request goes to the service before the inherited back handling runs.
		serviceSetExit();
		super.onBackPressed();
	}

	@Override
	protected void actionServiceConnected() {
		// Demo mode is requested on every service connection, since the request needs a bound
		// service.
		serviceSetDemoMode();
	}

	@Override
	protected void actionServiceDisconnected() {
	}
}
