/*
 * Shows the stored URL in a text field with OK, demo and help buttons, all disabled in onCreate
 * until CustomActivity reports the bound service through actionServiceConnected. OK sends the
 * field's text to the service as the URL and closes the screen. Back asks the service to exit
 * before closing. Help and demo open their own activities.
 */
package com.renvetro.everio_sync_v1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ConnectFailedActivity extends CustomActivity
{
	private static final String	TAG = "EVERIO ConnectFailedActivity";
	private static final boolean D = false;
	
	private Button btnOk;
	private Button btnDemo;
	private Button btnHelp;
	private TextView urlTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//set title text
		setTitleText(R.string.SS12);

		//reset title image
		clearTitleImage();

		// Reads the URL stored under KEY_PREF_URL; when nothing is stored, url stays null and the
		// field keeps its layout text.
		SharedPreferences	pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String	url = null;
		if (pref != null) {
			url = pref.getString(getString(R.string.KEY_PREF_URL), null);
		}

		urlTextView = (TextView)findViewById(R.id.connect_failed_url_text);
		if (urlTextView != null && url != null) {
			urlTextView.setText(url);
		}

		// Buttons start disabled because onClickOk relies on serviceSetUrl, which silently does
		// nothing while no binder is set.
		btnOk = (Button)findViewById(R.id.connect_failed_url_ok);
		if (btnOk != null) {
			btnOk.setEnabled(false);
		}
		btnDemo = (Button)findViewById(R.id.connect_failed_demo);
		if (btnDemo != null) {
			btnDemo.setEnabled(false);
		}
		btnHelp = (Button)findViewById(R.id.connect_failed_help);
		if (btnHelp != null) {
			btnHelp.setEnabled(false);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public int getContentViewId()
	{
		return R.layout.connect_failed;
	}

	/**
	 * With no background view, CustomActivity.onResume applies no stored background on this
	 * screen.
	 */
	@Override
	public View getBackgroundView()
	{
		return null;
	}

	@Override
	public void onBackPressed()
	{
		// The exit request has to go out before super.onBackPressed finishes the activity, because
		// onPause then unbinds from the service.
		serviceSetExit();
		super.onBackPressed();
	}
	public void onClickOk(View view)
	{
		String	url = null;
		if (urlTextView != null) {
			// Takes whatever the user typed; url is passed as null if the field was not found.
			url = urlTextView.getText().toString();
		}
		serviceSetUrl(url);
		finish();
	}
	public void onClickHelp(View view)
	{
		Intent intent = new Intent(getApplicationContext(),HelpActivity.class);
		startActivity(intent);
	}
	public void onClickDemo(View view)
	{
		Intent intent = new Intent(getApplicationContext(),DemoActivity.class);
		startActivity(intent);
	}

	//=================================================================
	// Service Treat
	//=================================================================

	@Override
	protected void actionServiceConnected()
	{
		// The returned state is not used here.
		serviceGetState();

		if (btnDemo != null) {
			btnDemo.setEnabled(true);
		}
		if (btnHelp != null) {
			btnHelp.setEnabled(true);
		}
		if (btnOk != null) {
			btnOk.setEnabled(true);
		}
	}

	@Override
	protected void actionServiceDisconnected()
	{
	}
}
