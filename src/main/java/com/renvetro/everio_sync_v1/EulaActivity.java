/*
 * Shows the licence agreement screen with its own title and no title image. Once the service
 * connects, the OK and Cancel buttons are shown only when the service state is 2; any other state
 * closes the screen. OK writes the acceptance flag and default settings to the default
 * SharedPreferences, reports acceptance through serviceSetEulaOk, then finishes. Cancel and the
 * back key both call serviceSetExit before closing.
 */
package com.renvetro.everio_sync_v1;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 *
 * EULA画面
 */
public class EulaActivity extends CustomActivity{

//----------------------------------------------------------------------
// <<< Constant value definition > > 
//----------------------------------------------------------------------
	/** tag : usually Class name
	 * タグ : 通常はクラス名  */
	private static final String TAG = "EVERIO EulaActivity";
	/** debug switch */
	private static final boolean D = false;


// ###########################################################################
// ------ アクティビティライフサイクル > ------
// ###########################################################################
//>=======================---- <<< Override methods > ----================
	/**
	 * 初期化処理.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル表示
		setTitleText(R.string.SS24);
		// タイトル画像非表示
		clearTitleImage();
	}

	/**
	 * 後始末.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public int getContentViewId() {
		return R.layout.eula;
	}
	
	@Override
	public View getBackgroundView() {
	 	return null;
	}
	
	@Override
	public void onBackPressed() {
	 	// 終了.
 		serviceSetExit();
	 	// serviceSetExit runs before the default back handling, so leaving by the back key reports
	 	// the same exit as Cancel.
	 	super.onBackPressed();
	}

	/**
	 * クリックイベント(OK).
	 * @param v
	 */
	public void onClickOk(View v){
		// 初期値設定.
		initPreferences();
		// EULA同意.
		serviceSetEulaOk();
		// 終了.
		finish();
	}
	
	/**
	 * クリックイベント(Cancel).
	 * @param v
	 */
	public void onClickCancel(View v){
		// 終了.
	 	serviceSetExit();
		// Cancel does not touch the preferences, so the EULA flag stays as it was and no defaults
		// are written.
		finish();
	}

	/**
	 * サービス接続.
	 */
	@Override
	protected void actionServiceConnected() {
		// Only state 2 reveals the buttons; for any other state the screen finishes without the
		// user choosing. Each view lookup is null-checked, so a layout lacking either button
		// simply leaves that one out.
		switch(serviceGetState()){
		case 2:
			View ok = findViewById(R.id.eula_btn_ok);
			if( null != ok ){
				ok.setVisibility(View.VISIBLE);
			}
			View cancel = findViewById(R.id.eula_btn_cancel);
			if( null != cancel ){
				cancel.setVisibility(View.VISIBLE);
			}
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * サービスアンコネクト（未定義）.
	 */
	@Override
	protected void actionServiceDisconnected() {
	}
	
	/**
	 * デフォルト値をSharedPreferenceに設定.
	 */
	private void initPreferences(){
		
		// Puts the EULA flag as true and copies each setting's initial value from resources,
		// overwriting whatever is stored under those keys. commit() writes synchronously, so the
		// values are saved before onClickOk calls serviceSetEulaOk; its boolean result is ignored.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
		SharedPreferences.Editor editor = null; 
		if( null != sp ){
			editor = sp.edit();
		}
		if( null != editor ){
			Resources res = getResources();
			editor.putBoolean(getString(R.string.KEY_PREF_EULA), true)
				  .putInt(getString(R.string.KEY_PREF_BACKGROUND), res.getInteger(R.integer.pref_init_background))
				  .putString(getString(R.string.KEY_PREF_URL), res.getString(R.string.pref_init_url))
				  .putString(getString(R.string.KEY_PREF_HTTP_AUTH), res.getString(R.string.pref_init_http_auth))
				  .putBoolean(getString(R.string.KEY_PREF_MONITORING), res.getBoolean(R.bool.pref_init_monitoring))
				  .putInt(getString(R.string.KEY_PREF_LOC_PERIOD), res.getInteger(R.integer.pref_init_loc_period))
				  .putInt(getString(R.string.KEY_PREF_MOV_DURATION), res.getInteger(R.integer.pref_init_mov_duration))
			.commit();
		}

	}
}
