package com.renvetro.everio_sync_v1;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.renvetro.everio_sync_v1.middle.Downloader;
import com.renvetro.everio_sync_v1.platform.http.ConnectInfo;
import com.renvetro.everio_sync_v1.platform.http.HttpClientDownloader;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.media.MediaScanner;

/**
 * Started-only service: commands arrive as intent extras and every outcome is broadcast on
 * ACTION_DOWNLOAD with KEY_MESSAGE. The service stops itself after a refused start, a completion,
 * an error or a finished stop.
 */
public class DownloadService extends Service {

//----------------------------------------------------------------------
// <<< Constant value definition > > 
//----------------------------------------------------------------------
	/** debug switch */
	private static final boolean D = false;

//>======================---- <<< 外部公開定数定義  > ----===============
	/** Action definition for preservation
	 * 保留用アクション定義 */
	public static final String BASE = DownloadService.class.getName();
	/** action : download system
	 * アクション : ダウンロード系 */
	public static final String ACTION_DOWNLOAD = BASE + ".ACTION_DOWNLOAD";
	/** Extra bundle value : Message
	 * インテントエクストラ バンドル 値 : メッセージ */
	public static final String KEY_MESSAGE = BASE + ".KEY_MESSAGE";
	/** Extra bundle value : Connection information
	 * インテントエクストラ バンドル 値 : 接続情報 */
	public static final String KEY_CONNECT_INFO = BASE + ".KEY_CONNECT_INFO";
	/** Extra bundle value : List index number
	 * インテントエクストラ バンドル 値 : リストインデックス番号 */
	public static final String KEY_INDEX = BASE + ".KEY_INDEX";
	/** Extra bundle value : Start position
	 * インテントエクストラ バンドル 値 : 開始位置 */
	public static final String KEY_START_POINT = BASE + ".KEY_START_POINT";
	/** Extra bundle value : Playback time
	 * インテントエクストラ バンドル 値 : 再生時間 */
	public static final String KEY_DURATION = BASE + ".KEY_DURATION";
	/** Extra bundle value : MIME type
	 * インテントエクストラ バンドル 値 : MIME TYPE */
	public static final String KEY_MIME_TYPE = BASE + ".KEY_MIME_TYPE";
	/** Extra bundle value : URI character string
	 * インテントエクストラ バンドル 値 : URI文字列 */
	public static final String KEY_URI = BASE + ".KEY_URI";
	/** Extra bundle value : Maximum
	 * インテントエクストラ バンドル 値 : 最大 */
	public static final String KEY_MAX = BASE + ".KEY_MAX";
	/** Extra bundle value : Progress
	 * インテントエクストラ バンドル 値 : 進捗 */
	public static final String KEY_PROGRESS = BASE + ".KEY_PROGRESS";

	/** Message : Start download
	 * メッセージ : ダウンロード開始 */
	public static final int MESSAGE_START = 0x01;
	/** Message : Stop download
	 * メッセージ : ダウンロードストップ */
	public static final int MESSAGE_STOP = 0x02;
	/** Message : Error occurred
	 * メッセージ : エラーが発生 */
	public static final int MESSAGE_ERROR = -1;
	/** Message for error : Size check
	 * メッセージ : サイズチェクが発生 */
	public static final int MESSAGE_ERROR_SIZE = -2;
	/** Message : Preparing ( waiting ) WIFI transcoding. Used for on-demand video download
	 * メッセージ : 準備中（WIFIトランスコード待ち）が開始 オンデマンドビデオダウンロード用 */
	public static final int MESSAGE_ON_PREPARE = 0x04;
	/** Message : Started downloading. Used for on-demand video download
	 * メッセージ : ダウンロードが開始 オンデマンドビデオダウンロード用 */
	public static final int MESSAGE_ON_DOWNLOAD = 0x05;
	/** Message : Downlod complete
	 * メッセージ : ダウンロード完了 */
	public static final int MESSAGE_ON_COMPLETED = 0x07;
	/** Message : Download is stopped
	 * メッセージ : ダウンロードが停止された */
	public static final int MESSAGE_ON_STOPPED = 0x08;

//>======================---- <<< 内部定数定義  > ----===================
	/** tag : usually Class name
	 * タグ : 通常はクラス名  */
	private static final String TAG = "EVERIO DownloadService";

//----------------------------------------------------------------------
// <<< Member Declarartion > > 
//----------------------------------------------------------------------
//>=======================---- <<< 内部メンバー変数 > ----===============

	/***AllTorest Functions
	 * 全体機能*/
	private Downloader downloaderFunc;

	/**Communicate with JABRI
	 * JABRI通信用*/
	private final HttpClientString httpClient = new HttpClientString();
	/**streaming download 
	 * ストリーミングダウンロード機能*/
	private final HttpClientDownloader httpDownloader = new HttpClientDownloader();

	/**Handler
	 * ハンドラ*/
	private final  Handler handler = new Handler();

//----------------------------------------------------------------------
// <<< Override methods > > 
//----------------------------------------------------------------------
//>=======================---- < Service D > ----=======================
	@Override
	public void onCreate() {
		super.onCreate();
		// The Downloader only holds the clients here; they are initialised afterwards, before any
		// start command can reach onStartCommand.
		downloaderFunc = new Downloader(
				// 使用するHTTPクライアントの指定
				httpClient,
				httpDownloader,
				// メディアスキャナの引数
				new MediaScanner(getApplicationContext()),
				// ダウンローダーコールバックの生成
				new DownloaderCallbackImpl()
		);
		// 初期化
		httpClient.init();
		// 初期化
		httpDownloader.init();
	}

	@Override
	public void onDestroy() {
		// Clients are released after the framework teardown; a download still running receives no
		// further stop from here.
		super.onDestroy();
		// 終了処理
		httpClient.deinit();
		// 終了処理
		httpDownloader.deinit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags,int startId) {
		super.onStartCommand(intent, flags, startId);
		// Defaults for a null intent or missing extras. Message -1 equals MESSAGE_ERROR, but the
		// switch has no case for it, so such a start does nothing.
		int message = -1;
		ConnectInfo connectInfo = null;
		int index = -1;
		int startPoint = -1;
		int duration = -1;
		if( null != intent ){
			message		= intent.getIntExtra(KEY_MESSAGE, -1);

			// Both clients get this intent's connection info before the switch runs, including on
			// a stop command, and whether or not the extra was present.
			connectInfo = intent.getParcelableExtra(KEY_CONNECT_INFO);
			index		= intent.getIntExtra(KEY_INDEX, -1);
			startPoint	= intent.getIntExtra(KEY_START_POINT, -1);
			duration	= intent.getIntExtra(KEY_DURATION, -1);	

			// 接続情報の設定
			httpClient.setTarget(connectInfo);
			// 接続情報の設定
			httpDownloader.setTarget(connectInfo);
		}

		switch( message){
		case MESSAGE_START://ダウンロード開始
			// A refused start is always reported as the generic MESSAGE_ERROR, never the size
			// error, and ends the service.
			if( !downloaderFunc.start(index, startPoint, duration) ){
				Intent sendIntent = new Intent(ACTION_DOWNLOAD);
				sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ERROR);
				sendBroadcast(sendIntent);
				// サービスを停止する
				stopSelf();
			}
			break;
		case MESSAGE_STOP://ダウンロードストップ
			// No broadcast or stopSelf here; in this class those happen only when onStopFinished
			// is called back.
			downloaderFunc.stop();
			break;
		default:
			break;
		}
		// Sticky restarts may deliver a null intent; the null check above turns that into a no-op.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; callers must use startService with KEY_MESSAGE.
		return null;
	}

//----------------------------------------------------------------------
// <<< Private Class  > > 
//----------------------------------------------------------------------
/**
 * ダウンロードのコールバック
 */
private class DownloaderCallbackImpl implements Downloader.Callback {

	/**
	 * Percentage at the time of transcoding
	 * トランスコード時の割合
	 */
	@Override
	public void onProgressTranscode(final int progress, final int max) {
		//無条件でワーカーハンドラ
		handler.post(new Runnable() {
			// Callbacks can arrive on any thread. Posting to the handler created with the service
			// keeps broadcasts and stopSelf on the main thread, in callback order.
			@Override public void run() {
				Intent sendIntent = new Intent(ACTION_DOWNLOAD);
				sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_PREPARE);
				sendIntent.putExtra(KEY_MAX, max);
				sendIntent.putExtra(KEY_PROGRESS, progress);
				sendBroadcast(sendIntent);
			}
		});
	}
	/**
	 * Percentage at the time of NORMAL Download
	 * NORMALダウンロード時の割合
	 */
	@Override
	public void onProgressDownload(final int progress, final int max) {
		//無条件でワーカーハンドラ
		handler.post(new Runnable() {
			// Progress and max are sent unchanged; receivers compute the ratio, e.g. 30 of 120 is
			// 25%.
			@Override public void run() {
				Intent sendIntent = new Intent(ACTION_DOWNLOAD);
				sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_DOWNLOAD);
				sendIntent.putExtra(KEY_MAX, max);
				sendIntent.putExtra(KEY_PROGRESS, progress);
				sendBroadcast(sendIntent);
			}
		});	
	}
	/**
	 * At time of download completion
	 * ダウンロード完了時
	 */
	@Override
	public void onFinished(final String uri) {
		//無条件でワーカーハンドラ
		handler.post(new Runnable() {
			// stopSelf() with no startId stops the service even if a newer start command arrived
			// after this download began.
			@Override public void run() {
				// 完了:アクションを設定
				Intent sendIntent = new Intent(ACTION_DOWNLOAD);
				// 完了メッセージを設定
				sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_COMPLETED);
				// URIを設定
				sendIntent.putExtra(KEY_URI, uri);
				// 送信
				sendBroadcast(sendIntent);
				// サービスを停止する
				stopSelf();
			}
		});	
	}
	/**
	 * When an error occurs
	 * エラーが発生時
	 */
	@Override
	public void onErrorFinished(final int code) {
		//無条件でワーカーハンドラ
		handler.post(new Runnable() {
			@Override public void run() {

				// 完了:アクションを設定
				Intent sendIntent = new Intent(ACTION_DOWNLOAD);
				// Code 0 is reported as MESSAGE_ERROR_SIZE; every other code, including negatives,
				// as MESSAGE_ERROR.
				if(0 == code){
					// サイズエラーメッセージを設定
					sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ERROR_SIZE);
				}else{
					// エラーメッセージを設定
					sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ERROR);
				}
				// 送信
				sendBroadcast(sendIntent);

				// サービスを停止する
				stopSelf();
			}
		});	

	}
	/**
	 * On Cancel download
	 * ダウンロードキャンセル時
	 */
	@Override
	public void onStopFinished() {
		//無条件でワーカーハンドラ
		handler.post(new Runnable() {
			@Override public void run() {
				// 完了:アクションを設定
				Intent sendIntent = new Intent(ACTION_DOWNLOAD);
				// 停止メッセージを設定
				sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_STOPPED);
				// 送信
				sendBroadcast(sendIntent);

				// サービスを停止する
				stopSelf();
			}
		});
	}
}
}
