/*
 * Shows the help screen from the help layout, with its own title and no title image. The OK button
 * is made visible as soon as the service connects, and pressing it only closes the screen. Back
 * takes the default path and, unlike the EULA screen, reports no exit to the service.
 */
package com.renvetro.everio_sync_v1;

import android.os.Bundle;
import android.view.View;

/**
 *
 * ヘルプ画面
 */
public class HelpActivity extends CustomActivity{

//----------------------------------------------------------------------
// <<< Constant value definition > > 
//----------------------------------------------------------------------
	/** tag : usually Class name
	 * タグ : 通常はクラス名  */
	@SuppressWarnings("unused")
	private static final String TAG = "EVERIO HelpActivity";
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
		setTitleText(R.string.SS65);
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
		return R.layout.help;
	}
	
	@Override
	public View getBackgroundView() {
	 	return null;
	}
	
	@Override
	public void onBackPressed() {
	 	super.onBackPressed();
	}

	/**
	 * クリックイベント(OK).
	 * @param v
	 */
	public void onClickOk(View v){
		finish();
	}

	/**
	 * サービス接続.
	 */
	@Override
	protected void actionServiceConnected() {
		// No service state is checked here: any connection reveals OK. If the layout has no view
		// with this id, the step is skipped.
		View ok = findViewById(R.id.help_btn_ok);
		if( null != ok ){
			ok.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * サービスアンコネクト（未定義）.
	 */
	@Override
	protected void actionServiceDisconnected() {
	}
	
}
