/*
 * Shows the media list read from the camera and opens the chosen item for download or video
 * selection. onCreate builds a Database, a MediaIndex that fills it over two HTTP clients, and a
 * MediaIndexAdapter that reads from it. If the database cannot be opened, all three stay null and
 * the screen shows an error text instead of the list. When the service connection is reported,
 * actionServiceConnected checks the service and download states and may forward to another screen;
 * otherwise it points both HTTP clients at the service's connection info and starts indexing for
 * the current mode and format. MediaIndexCallbackImpl posts index progress, completion and errors
 * to the handler, and CameraService1 broadcasts either restart indexing on a photo/video mode
 * change or close the screen.
 */
package com.renvetro.everio_sync_v1;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetro.everio_sync_v1.middle.MediaIndex;
import com.renvetro.everio_sync_v1.middle.Remocon;
import com.renvetro.everio_sync_v1.middle.webapi.WebApi;
import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.database.Database;
import com.renvetro.everio_sync_v1.platform.database.MediaData;
import com.renvetro.everio_sync_v1.platform.http.ConnectInfo;
import com.renvetro.everio_sync_v1.platform.http.HttpClientInputStream;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.widget.BaseRemoconView;
import com.renvetro.everio_sync_v1.platform.widget.FooterView;
import com.renvetro.everio_sync_v1.platform.widget.MediaIndexAdapter;

import java.io.IOException;

//==============================================================================
//! 撮影データの選択
//==============================================================================
public class IndexActivity extends CustomListActivity {

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    
    // Inflates option_menu; returning true lets the menu be shown.
    getMenuInflater().inflate(R.menu.option_menu, menu);

    return (true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    // Only the settings item is handled here, and every item is still passed to the superclass
    // afterwards.
    switch (item.getItemId()) {
    case R.id.option_menu_settings:
      Intent  intent = new Intent(this, SettingsActivity.class);
      startActivity(intent);
      break;
    }
    
    
    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getContentViewId() {
    return R.layout.media_index;
  }

  @Override
  public View getBackgroundView() {
    return null;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The filter gets its action now but is registered only in actionServiceConnected, after the
    // first camera status check succeeds, so broadcasts are not received before indexing starts.
    filter.addAction(CameraService1.ACTION);

    footerView = (FooterView)findViewById(R.id.media_index_view_footer);
    if (null != footerView) {
      // remoViews has REMOCOUNT = 1 slot; if the footer view is missing from the layout, that slot
      // stays null when the array is handed to Remocon.
      remoViews[0] = footerView;
    }

    progressBar = (ProgressBar)findViewById(R.id.media_index_empty_progress);
    progressText = (TextView)findViewById(R.id.media_index_empty_text);

    titleProgressFlag = false;
    
    // Mode and format stay null until actionServiceConnected reads the camera status, and
    // actionFirstCameraStatus fails while either is null.
    currentMode = null;
    currentFormat = null;
    
    // Remoconの初期化
    remocon = new Remocon(httpControl, remoViews, null);

    // If the Database constructor throws IOException, db, mediaIndex and adapter are all set to
    // null, and the rest of the class treats a null adapter or mediaIndex as "no database" through
    // null checks.
    try {
      
      // DBの作成
      db = new Database(getApplicationContext());

      // インデックス取得オブジェクトの生成
      mediaIndex = new MediaIndex(
          httpControl,
          httpData,
          db,
          new MediaIndexCallbackImpl());

      // Both progress views start hidden; onResume decides which one to show.
      if (null != progressBar) {
        progressBar.setVisibility(View.GONE);
      }

      if (null != progressText) {
        progressText.setVisibility(View.GONE);
      }
      
      adapter = new MediaIndexAdapter(getApplicationContext(), db);
      setListAdapter(adapter);
    }
    catch (IOException e) {
      db = null;
      mediaIndex = null;
      adapter = null;
      Toast.makeText(getApplicationContext(), R.string.SS44, Toast.LENGTH_SHORT).show();
    }
    
  }

  @Override
  public void onResume() {

    // The clients are initialized on every resume and deinitialized in onPause, so each init is
    // paired with one deinit.
    httpControl.init();
    httpData.init();
    
    // With a working adapter, the list is emptied and the spinner is shown while indexing refills
    // it. Without one, the SS44 error text is shown in place of the spinner.
    if (null != adapter) {
      adapter.clear();

      if (null != progressBar) {
        progressBar.setVisibility(View.VISIBLE);
      }

      if (null != progressText) {
        progressText.setVisibility(View.GONE);
      }
    }
    else {
      if (null != progressBar) {
        progressBar.setVisibility(View.GONE);
      }
      
      if (null != progressText) {
        progressText.setText(R.string.SS44);
        progressText.setVisibility(View.VISIBLE);
      }
    }

    super.onResume();
  }

  @Override
  public void onPause() {

    // Indexing is stopped before the HTTP clients it was built with are deinitialized. Resetting
    // titleProgressFlag lets the next progress callback turn title progress on again.
    if (null != mediaIndex) {
      mediaIndex.stop();
    }

    httpControl.deinit();
    httpData.deinit();
    clearTitleProgress();
    titleProgressFlag = false;

    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Tells the service to exit before closing, instead of returning to the previous screen.
    serviceSetExit();
    finish();
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    
    int duration = -1;
    int index = -1;
    String date = null;

    // This local adapter shadows the field and is taken from the ListView that was clicked.
    MediaIndexAdapter   adapter = (MediaIndexAdapter)l.getAdapter();
    MediaData           mediaData = adapter.getItem(position);

    // If the item is null, duration stays -1, so the still-image path runs with index -1 and a
    // null date.
    if (mediaData != null) {
      duration = mediaData.getDuration();
      index = mediaData.getIndex();
      date = adapter.getDate(position);
    }

    // Only a negative duration means a still image, which goes to DownloadActivity with duration
    // and start point -1. Any other value, including 0, goes to VideoSelectActivity together with
    // that duration.
    if (duration < 0) {	  // 静止画モード
      Intent  intent = new Intent(getApplicationContext(), DownloadActivity.class);

      intent.putExtra(DownloadActivity.KEY_INDEX, index);
      intent.putExtra(DownloadActivity.KEY_DURATION, -1);
      intent.putExtra(DownloadActivity.KEY_START_POINT, -1);
      intent.putExtra(DownloadActivity.KEY_DATE, date);

      startActivity(intent);
    }
    else {
      Intent intent = new Intent(getApplicationContext(), VideoSelectActivity.class);

      intent.putExtra(VideoSelectActivity.KEY_INDEX, index);
      intent.putExtra(VideoSelectActivity.KEY_DURATION, duration);
      intent.putExtra(VideoSelectActivity.KEY_DATE, date);

      startActivity(intent);
    }
    
    super.onListItemClick(l, v, position, id);
  }

  @Override
  protected void actionServiceConnected() {

    // サービスの状態で制御分岐
    switch (serviceGetState()) {

    // Only state 9 can start indexing; state 10 and every other state close the screen.
    case 9:

      // ダウンロードの状態で制御分岐（画面遷移した場合はインデックス取得を行わない）
      switch (serviceGetDownloadState()) {
      // Download states -2, -1, 2 and 3 open DownloadActivity and 4 opens PreviewActivity, each
      // returning without indexing. States 0 and 5 continue, with 5 first clearing the finished
      // status. Any other value returns without indexing and without finishing.
      case -2:
      case -1:
        startActivity(new Intent(IndexActivity.this, DownloadActivity.class));
        return;

      case 0:
        break;

      case 2:
        startActivity(new Intent(IndexActivity.this, DownloadActivity.class));
        return;

      case 3:
        startActivity(new Intent(IndexActivity.this, DownloadActivity.class));
        return;

      case 4:
        startActivity(new Intent(IndexActivity.this, PreviewActivity.class));
        return;

      case 5:
        serviceClearDownloadFinished(); // ダウンロード完了ステータス解除
        break;

      default:
        return;
      }

      // カメラ機能情報取得
      DataBundle  cameraFeature = serviceGetCameraFeature();

      // カメラステータス取得
      DataBundle cameraStatus = serviceGetCameraStatus();

      // Mode and format must be stored before actionFirstCameraStatus runs, because it reads these
      // fields.
      currentMode = cameraStatus.getString(WebApi.MODE);
      currentFormat = cameraStatus.getString(WebApi.INDEX_FORMAT);

      // サービスに対する初期処理の実行
      if (true == actionFirstCameraStatus()) {

        // Broadcastの登録
        registerBroadcastReceiver(filter);

        // サービスの接続情報をHTTP通信に適用
        applyHttpSettings();

        // インデックスの開始
        if (null != mediaIndex) {
          // By this point the receiver is registered and both clients target the service's
          // ConnectInfo. The camera feature bundle is passed only here; later restarts pass just
          // the mode and format.
          mediaIndex.start(cameraFeature, currentMode, currentFormat);
        }

        // タイトル文字列設定
        setTitleText(currentMode);

        // タイトル画像設定
        if (currentMode.equals(WebApi.MODE_INDEX_PHOTO)) {
          // Only the photo or video index mode can reach here, because actionFirstCameraStatus
          // returns false for any other mode.
          setTitleImage(R.drawable.icon_still_index);
        }
        else if (currentMode.equals(WebApi.MODE_INDEX_VIDEO)) {
          setTitleImage(R.drawable.icon_video_index);
        }
      }
      else {
        // エラーの場合、アクティビティを終了する
        finish();
      }

      break;

    case 10:
      finish();
      break;

    default:
      finish();
      break;
    }
  }

  @Override
  protected void actionServiceDisconnected() {
  }

  @Override
  protected void actionBroadcastReceived(Intent intent) {
    
    int  message = -1;
    String  action = null;

    if (null != intent) {
      action = intent.getAction();
    }
    
    // Only CameraService1.ACTION intents are handled; a missing message extra gives -1 and falls
    // to the default case.
    if ((null != action) && (true == CameraService1.ACTION.equals(action))) {
        
      // サービスのメッセージに対する処理
      message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);
      switch (message) {
        
      // Messages -101 to -103 close the screen.
      case -103:
      case -102:
      case -101:
        finish();
        break;
          
      // On a status change, the fresh mode and format are checked by actionCameraStatus; a false
      // result closes the screen.
      case 101:  // カメラステータス変更
        String  mode = null;
        String  format = null;
        DataBundle  status = serviceGetCameraStatus();

        mode = status.getString(WebApi.MODE);
        format = status.getString(WebApi.INDEX_FORMAT);
        if (false == actionCameraStatus(mode, format)) {
          finish();
        }
        break;

      default:
        break;

      }
    }

  }

  //============================================================================
  //! サービス接続時のカメラステータス処理
  //!
  //! @return 処理成否
  //============================================================================
  protected boolean actionFirstCameraStatus() {

    boolean ret = false;

    // Returns true only when both values are set and the mode is the photo or video index mode,
    // switching the footer to match. The format is checked only for null.
    if ((currentMode != null) && (currentFormat != null)) {
      if (currentMode.equals(WebApi.MODE_INDEX_PHOTO) == true) {  // 静止画モード

        if (null != footerView) {
          footerView.setModeIndexImage();
        }

        ret = true;
      }
      else if (currentMode.equals(WebApi.MODE_INDEX_VIDEO) == true) { // 動画モード

        if (null != footerView) {
          footerView.setModeIndexVideo();
        }

        ret = true;
      }
    }

    return (ret);
  }

  //============================================================================
  //! カメラステータス許可処理
  //!
  //! @return 処理成否
  //============================================================================
  protected boolean actionCameraStatus(String mode, String format) {

    // Example: current photo mode with format F, then video mode with format F arrives, so the
    // video branch runs. The same mode and format returns true and does nothing. The monitor mode
    // returns false without finishing here, so the caller finishes. A null mode or format finishes
    // here.
    boolean ret = false;

    // 動作中にカメラステータスが変更になった場合
    if ((null != mode) && (null != format)) {
      if ((true == currentMode.equals(mode)) && (true == currentFormat.equals(format))) {
        // 状態が変わっていない場合、処理を行わない
        ret = true;
      }
      else if (false == mode.equals(WebApi.MODE_MONITOR)) { // モニターの場合は失敗を返す
        if (true == mode.equals(WebApi.MODE_INDEX_PHOTO)) { // 静止画モード
          
          // ステートを静止画に変更
          currentMode = new String(mode);
          currentFormat = new String(format);

          // タイトル文字列設定
          setTitleText(currentMode);

          // タイトル画像設定
          setTitleImage(R.drawable.icon_still_index);
          
          // Same empty-list and spinner handling as onResume, so the list shows a spinner while
          // the new mode is indexed.
          if (null != adapter) {
            adapter.clear();

            if (null != progressBar) {
              progressBar.setVisibility(View.VISIBLE);
            }
            
            if (null != progressText) {
              progressText.setVisibility(View.GONE);
            }
          }
          else {
            if (null != progressBar) {
              progressBar.setVisibility(View.GONE);
            }
            
            if (null != progressText) {
              progressText.setText(R.string.SS44);
              progressText.setVisibility(View.VISIBLE);
            }
          }

          // フッター状態変更
          if (null != footerView) {
            footerView.setModeIndexImage();
          }
          
          // インデックスの再開
          if (null != mediaIndex) {
            // Restarts indexing with the new mode and format; no camera feature bundle is passed,
            // unlike start.
            mediaIndex.restart(currentMode, currentFormat);
          }
          
          ret = true;
        }
        else if (true == mode.equals(WebApi.MODE_INDEX_VIDEO)) {  // 動画モード
          // ステートを動画に変更
          currentMode = new String(mode);
          currentFormat = new String(format);

          // タイトル文字列設定
          setTitleText(currentMode);

          // タイトル画像設定
          setTitleImage(R.drawable.icon_video_index);
          
          if (null != adapter) {
            adapter.clear();
            
            // プログレス表示
            if (null != progressBar) {
              progressBar.setVisibility(View.VISIBLE);
            }
            
            if (null != progressText) {
              progressText.setVisibility(View.GONE);
            }
          }
          else {
            if (null != progressBar) {
              progressBar.setVisibility(View.GONE);
            }
            
            if (null != progressText) {
              progressText.setText(R.string.SS44);
              progressText.setVisibility(View.VISIBLE);
            }
          }

          // フッター状態変更
          if (null != footerView) {
            footerView.setModeIndexVideo();
          }
          
          // インデックスの再開
          if (null != mediaIndex) {
            mediaIndex.restart(currentMode, currentFormat);
          }
          
          ret = true;
        }
        else {
          finish();
        }
      }
    }
    else {
      finish();
    }

    return (ret);
  }

  //============================================================================
  //! カメラステータス変更画面遷移処理
  //!
  //============================================================================
  private boolean applyCameraStatus() {
    
    // Always returns false and has no other effect.
    boolean ret = false;
    return (ret);
  }
  
  //============================================================================
  //! HTTP接続情報の適用
  //!
  //============================================================================
  private void applyHttpSettings() {
    
    // サービスからHTTP接続に必要な情報の取得
    ConnectInfo connectInfo = serviceGetConnectInfo();
    
    // HTTP接続情報の適用
    httpControl.setTarget(connectInfo);
    // Both clients get the same ConnectInfo, so control and data requests go to one target.
    httpData.setTarget(connectInfo);
  }
  
  //****************************************************************************
  // メンバー変数
  //****************************************************************************
  private static final boolean  D = false;          //!< デバッグフラグ
  private static final String   TAG = "EVERIO IndexActivity";
  /**
   * Fully qualified class name, used as the prefix for KEY_INDEX.
   */
  public static final String    BASE = IndexActivity.class.getName();
  private static final String   KEY_INDEX = BASE + ".key_index";
  private static final String ANONYMOUSE = "Anonymouse";
  
  private MediaIndexAdapter adapter;
  private FooterView footerView;
  private ProgressBar progressBar;
  private TextView progressText;
  private Database db;
  private boolean titleProgressFlag;
  
  private String currentMode;
  private String currentFormat;
  
  private final IntentFilter  filter = new IntentFilter();
  
  //****************************************************************************
  // リモコン対策
  //****************************************************************************
  // HTTP通信関連
  private final HttpClientString   httpControl = new HttpClientString();
  private final HttpClientInputStream  httpData = new HttpClientInputStream();
  
  /**
   * Created with the activity on the main thread, so runnables posted by the index callbacks run
   * there and can touch views.
   */
  private final Handler handler = new Handler();
  
  private Remocon    remocon;
  private final int       REMOCOUNT = 1;
  /**
   * Holds the single remote-control view passed to Remocon, which is filled with the footer in
   * onCreate.
   */
  private final BaseRemoconView[]  remoViews = new BaseRemoconView[REMOCOUNT];


  //****************************************************************************
  // インデックス取得処理
  //****************************************************************************
  private MediaIndex  mediaIndex;
  
  //****************************************************************************
  // インデックス取得コールバック
  //****************************************************************************
  private class MediaIndexCallbackImpl implements MediaIndex.Callback {
    
    /**
     * Read and written only inside runnables posted to handler, so it is changed on one thread.
     */
    int updateCount = 0;

    private static final int MAX = 5;
    
    /**
     * mediaId is final so the posted runnable can read it. Adapter changes happen on the handler's
     * thread, not on the caller's thread.
     */
    @Override
    public void onIndexProgress(final int mediaId, int progress, int max) {

      // 見つかったデータをチェックして一時データ側に保存
      handler.post(new Runnable() {

        @Override
        public void run() {
          
          // While the count is within MAX, the item is added with true and the count restarts;
          // otherwise it is added with false. The first add in a run also turns on title progress,
          // guarded by titleProgressFlag.
          updateCount++;
          
          if (updateCount <= MAX) {
            if (null != adapter) {
              adapter.add(mediaId, true);
            }

            updateCount = 0;
            
            if (false == titleProgressFlag) {
              titleProgressFlag = true;
              setTitleProgress();
            }
          }
          else {
            if (null != adapter) {
              adapter.add(mediaId, false);
            }
          }
        }
      });
    }

    @Override
    public void onIndexFinished() {
      
      // データを更新して表示
      handler.post(new Runnable() {
        
        @Override
        public void run() {
          
          // Success: the adapter is refreshed, the spinner is replaced by the SS55 text, and title
          // progress is cleared.
          titleProgressFlag = false;
          
          if (null != adapter) {
            adapter.update();
          }
          
          if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
          }

          if (null != progressText) {
            progressText.setText(R.string.SS55);
            progressText.setVisibility(View.VISIBLE);
          }
          
          clearTitleProgress();
        }
      });
    }
    
    @Override
    public void onIndexErrorFinished() {
      
      // データをクリアしてエラー表示
      handler.post(new Runnable() {
        
        @Override
        public void run() {
          // Error end: the collected list is discarded and the SS58 text is shown instead.
          titleProgressFlag = false;
          
          if (null != adapter) {
            adapter.clear();
          }
          
          if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
          }

          if (null != progressText) {
            progressText.setText(R.string.SS58);
            progressText.setVisibility(View.VISIBLE);
          }
          
          clearTitleProgress();
        }
      });
    }

    @Override
    public void onIndexErrorDB() {

      // DBエラーを表示
      handler.post(new Runnable() {
        
        @Override
        public void run() {
          // A DB error hides the spinner and shows an SS44 toast. It leaves the list contents and
          // progressText as they are.
          titleProgressFlag = false;
          
          // プログレスバーを非表示にする
          if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
          }
          
          // エラー表示のトーストを表示
          Toast.makeText(getApplicationContext(), R.string.SS44, Toast.LENGTH_SHORT).show();
          
          clearTitleProgress();
        }
      });
    }
  }
}
