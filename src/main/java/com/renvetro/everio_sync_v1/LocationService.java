/*
 * Started service that sends location over HTTP at a period read from shared preferences. Each
 * start command carries a message and a ConnectInfo. MESSAGE_START creates the LocationModule and
 * LocSender once and afterwards only changes the period, while MESSAGE_STOP asks the sender to
 * stop. LocSenderCallbackImpl posts sender events to the main-thread handler, where validity
 * changes, disabled location and error stops become ACTION_LOCATION broadcasts. When the sender
 * stops, it is dropped and the service stops itself.
 */
package com.renvetro.everio_sync_v1;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.renvetro.everio_sync_v1.middle.LocSender;
import com.renvetro.everio_sync_v1.platform.http.ConnectInfo;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.location.LocationModule;

/**
 * 位置情報送信サービス
 */
public class LocationService extends Service {

	// サービス起動メッセージ定数
	/**
	 * MESSAGE_START：送信開始を表すメッセージ
	 */
	public static final int MESSAGE_START = 1;

	/**
	 * MESSAGE_STOP：送信停止を表すメッセージ
	 */
	public static final int MESSAGE_STOP = 2;

	// ブロードキャストメッセージ定数
	/**
	 * MESSAGE_ERROR：位置情報取得タスクの異常停止を表すメッセージ
	 */
	public static final int MESSAGE_ERROR = -1;
	/**
	 * MESSAGE_ON_VALID：位置情報が有効になったことを表すメッセージ
	 */
	public static final int MESSAGE_ON_VALID = 1;
	/**
	 * MESSAGE_ON_INVALID：位置情報が無効になったことを表すメッセージ
	 */
	public static final int MESSAGE_ON_INVALID = 2;
	/**
	 * MESSAGE_ON_DISABLED：GPS機能無効時を表すメッセージ
	 */
	public static final int MESSAGE_ON_DISABLED = 3;

	// Intent用定数
	public static final String BASE = LocationService.class.getName();
	/**
	 * ACTION_LOCATION：位置情報イベントを表すアクション
	 */
	public static final String ACTION_LOCATION = BASE + ".ACTION_LOCATION";
	/**
	 * KEY_MESSAGE：サービス起動メッセージを表すキー
	 */
	public static final String KEY_MESSAGE = BASE + ".KEY_MESSAGE";
	/**
	 * KEY_CONNECT_INFO：接続情報を表すキー
	 */
	public static final String KEY_CONNECT_INFO = BASE + ".KEY_CONNECT_INFO";

	// ログ有無
	private static final boolean D = false;
	// ログタグ
	private static final String TAG = "EVERIO LocationService";

	// メインスレッドで処理を動かすためのHandler
	private final Handler handler = new Handler();
	// http送信用ライブラリ
	private final HttpClientString httpClient = new HttpClientString();
	// 位置情報送信処理ライブラリ
	private LocSender locSender;

	@Override
	public void onCreate() {
		super.onCreate();

		// The client lives as long as the service: init here, deinit in onDestroy.
		httpClient.init();
		locSender = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 位置情報送信の停止
		if (null != locSender) {
			// Stops any running sender when the service is destroyed.
			locSender.stop();
		}

		// HttpClientの解放
		httpClient.deinit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// A null intent, which a sticky service can receive on restart, leaves message at -1 and
		// the target unchanged, so nothing is started or stopped unless the interval is invalid.
		int message = -1;
		ConnectInfo connectInfo = null;

		// メッセージとHttp接続先ＡＰの設定
		if (null != intent) {
			// Activity側からの送信指示取得
			message = intent.getIntExtra(KEY_MESSAGE, -1);
			// 接続先情報の取得
			connectInfo = intent.getParcelableExtra(KEY_CONNECT_INFO);
			// 送信先ＡＰの設定
			httpClient.setTarget(connectInfo);
		}

		// 送信周期の設定値取り出し
		int interval = 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (null != pref) {
			// The preference is in seconds and is multiplied by 1000 to give milliseconds. For
			// example, 5 gives 5000, and a missing key gives -1 * 1000 = -1000.
			interval = 1000 * pref.getInt(getString(R.string.KEY_PREF_LOC_PERIOD), -1);
		}

		// A zero or negative interval stops sending whatever the message says.
		if (0 < interval) {
			// 設定値が有効のときのみ、位置情報の送信を行う
			switch (message) {
			case MESSAGE_START:
				// 送信開始指示の場合は位置情報送信の開始
				start(interval);
				break;
			case MESSAGE_STOP:
				// 位置情報送信の停止
				stop();
				break;
			default:
				// 送信指示以外が渡されたときは何もしない
				break;
			}
		} else {
			// 送信周期設定が無効の場合は位置情報送信の停止
			stop();
		}

		// START_STICKY has the system recreate the service after it is killed, which is why a null
		// intent is handled above.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 位置情報送信開始
	 * @param interval 送信周期
	 */
	private void start(int interval) {

		// With a running sender, only the period changes; the new ConnectInfo has already been
		// applied to httpClient above.
		if (null != locSender) { // すでに位置情報取得中
			locSender.setPeriodMillis(interval);
		} else {
			// 位置情報取得ライブラリの作成
			LocationModule locMod = new LocationModule(getApplicationContext(), handler);
			// 位置情報送信処理ライブラリの作成
			locSender = new LocSender(httpClient, locMod, new LocSenderCallbackImpl());

			// 位置情報処理開始
			locSender.start(interval);
		}
	}

	/**
	 * 位置情報送信停止
	 */
	private void stop() {

		// With a sender, stopping is requested and the service ends later from the onStopped or
		// onErrorStopped callback. Without one, the service stops at once.
		if (null != locSender) {
			locSender.stop();
		} else {
			stopSelf();
		}
	}

	/**
	 * 位置情報送信の通知コールバック
	 */
	private class LocSenderCallbackImpl implements LocSender.Callback {

		@Override
		public void onValidChanged(final boolean valid) {

			// Posted to the main-thread handler so the broadcast is sent from the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {

					// 有効無効を通知するブロードキャストの送信
					Intent intent = new Intent(LocationService.ACTION_LOCATION);
					if (valid == true) {
						intent.putExtra(KEY_MESSAGE, MESSAGE_ON_VALID);
					} else {
						intent.putExtra(KEY_MESSAGE, MESSAGE_ON_INVALID);
					}
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onStopped() {

			handler.post(new Runnable() {
				@Override
				public void run() {
					// 位置情報送信処理ライブラリの解放
					locSender = null;
					// Clearing locSender first lets a later MESSAGE_START create a new sender
					// instead of only setting the period.
					stopSelf();
				}
			});
		}

		@Override
		public void onFunctionDisabled() {

			handler.post(new Runnable() {
				@Override
				public void run() {
					// 位置情報機能無効を通知するブロードキャストの送信
					Intent intent = new Intent(LocationService.ACTION_LOCATION);
					intent.putExtra(KEY_MESSAGE, MESSAGE_ON_DISABLED);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onErrorStopped() {

			handler.post(new Runnable() {
				@Override
				public void run() {
					// エラー停止を通知するブロードキャストの送信
					Intent intent = new Intent(LocationService.ACTION_LOCATION);
					// Broadcasts MESSAGE_ERROR, then clears the sender and stops the service, the
					// same as a normal stop.
					intent.putExtra(KEY_MESSAGE, MESSAGE_ERROR);
					sendBroadcast(intent);
					// 位置情報送信処理ライブラリの解放
					locSender = null;
					stopSelf();
				}
			});
		}
	}
}
