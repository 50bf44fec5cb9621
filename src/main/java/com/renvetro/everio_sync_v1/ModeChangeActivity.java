/*
 * Activity that only runs the default platform creation and adds nothing of its own.
 */
package com.renvetro.everio_sync_v1;

import android.app.Activity;
import android.os.Bundle;

public class ModeChangeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
