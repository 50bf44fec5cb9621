/*
 * Launch screen that starts CameraService1 and, once connected, routes by the service state.
 * States lead to the starting, licence, connection-failed, demo or monitor screens, or to error
 * dialogs that exit. States 0 and 8 call the routing again after START_RETRY_DELAY, up to
 * START_RETRY_COUNT_MAX times, and then show the exit error dialog. The dialogs are built through
 * showDialog and onCreateDialog, and each one's button calls serviceSetExit and then finish.
 */
package com.renvetro.everio_sync_v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

//==============================================================================
//! アプリケーション起動時に表示されるアクティビティ
//==============================================================================
public class MainActivity extends CustomActivity {

    //****************************************************************************
    // ダイアログタイプ ID
    //****************************************************************************
    private interface DialogId {
        /**
         * IDs passed to showDialog and matched in onCreateDialog.
         */
        int ERROR_EXIT = 1; //!< エラー終了
        int ERROR_ILLEGAL_EXIT = 2; //!< 不正終了
        int ERROR_DISCONNECT_EXIT = 3; //!< 通信断によるエラー
    }


    @Override
    public int getContentViewId() {
        return R.layout.main;
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitleText(R.string.SS12);
        clearTitleImage();


        // リトライ回数の初期化
        startRetryCount = 0;

        // 再生/ダウンロードサービスの起動
        try {

            // A SecurityException from startService is ignored, and the screen stays open without
            // a started service.
            Intent intent = new Intent(getApplicationContext(), CameraService1.class);
            // サービス開始
            startService(intent);

        } catch (SecurityException e) {
            // サービスを起動できない場合は何もしない
        }
    }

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

        // サービスに対する処理の実行
        switch (serviceGetState()) {

            // State 10 on pause stops the service, so leaving this screen in that state also ends
            // the service.
            case 10:	// サービスが停止中になっている場合、サービスを終了させる
                serviceStop();
                break;

            default:
                break;
        }

    }

    @Override
    public Dialog onCreateDialog(int id) {

        // An unknown ID returns null.
        Dialog ret = null;

        switch (id) {
        case DialogId.ERROR_EXIT: {
          ret = getDialogErrorExit();
        }
        break;

        case DialogId.ERROR_ILLEGAL_EXIT: {
          ret = getDialogErrorIllegalExit();
        }
        break;

        case DialogId.ERROR_DISCONNECT_EXIT: {
          ret = getDialogErrorDisconnectExit();
        }
        break;

      default: {
        // 処理無し
      } break;
        }

        return (ret);

    }

    @Override
    protected void actionServiceConnected() {

        // サービスの状態で制御分岐
        switch (serviceGetState()) {

            case -3: {
                // 通信切断によるエラー
                showDialog(DialogId.ERROR_DISCONNECT_EXIT);
            }
            break;

            // 不正終了の場合
            case -2:
                showDialog(DialogId.ERROR_ILLEGAL_EXIT);
                break;

            case -1:
                // エラーダイアログを表示
                showDialog(DialogId.ERROR_EXIT);
                break;

            case 0:

            // States 0 and 8 share this retry. With the values 10 and 100, there are up to ten
            // delayed calls, and the eleventh call that still sees 0 or 8 shows ERROR_EXIT.
            // startRetryCount is reset only in onCreate.
            case 8:
                // リトライ回数がリトライ設定回数未満の場合
                if (startRetryCount < START_RETRY_COUNT_MAX) {
                    // リトライ回数をインクリメント
                    startRetryCount++;
                    // ディレイ後、このメソッドを再度呼び出す
                    callActionServiceConnectedDelayed(START_RETRY_DELAY);
                }
                else {
                    // エラーダイアログを表示
                    showDialog(DialogId.ERROR_EXIT);
                }
                break;

            // States 1, 3, 5 and 6 all open StartingActivity.
            case 1: {
                // Starting Activity 起動
                Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
                startActivity(intent);
            } break;

            case 2: {
                // 使用許諾ダイアログを表示するアクティビティ起動
                Intent intent = new Intent(getApplicationContext(), EulaActivity.class);
                startActivity(intent);
            } break;

            case 3: {
                // Starting Activity 起動
                Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
                startActivity(intent);
            } break;

            case 4: { // 接続失敗
                // Connect Failed Activity 起動
                Intent intent = new Intent(getApplicationContext(), ConnectFailedActivity.class);
                startActivity(intent);
            } break;

            case 5: {
                // Starting Activity 起動
                Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
                startActivity(intent);
            } break;

            case 6: {
                // Starting Activity 起動
                Intent intent = new Intent(getApplicationContext(), StartingActivity.class);
                startActivity(intent);
            } break;

            case 7: // デモモード
                startActivity(new Intent(getApplicationContext(), DemoActivity.class));
                break;

            case 9: {
                // Monitor Activity 起動
                Intent intent = new Intent(getApplicationContext(), MonitorActivity.class);
                startActivity(intent);
            } break;

            case 10:
                // アプリ完全終了
                finish();
                break;

            // Any state not listed gets the exit error dialog.
            default:
                // エラーダイアログを表示
                showDialog(DialogId.ERROR_EXIT);
                break;
        }
    }

  @Override
  protected void actionServiceDisconnected() {

  }

  //============================================================================
  //! ネットワーク接続確認処理
  //!
  //! @return ネットワークの接続状態
  //============================================================================
  private boolean isNetworkEnable() {

    // Returns true only when a ConnectivityManager exists, an active network is reported, and that
    // network is available.
    boolean ret = false;

    // システムのコネクティビティマネージャ取得
    ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = null;

    // コネクティビティが取得できたら
    if (null != con) {
        
      // ネットワーク情報を取得
      info = con.getActiveNetworkInfo();
    }

    // 取得したネットワークインジケータの状態で判定
    if ((null != info) && (true == info.isAvailable())) {
      ret = true;
    }

    return (ret);
  }
  
  //============================================================================
  //! エラーダイアログ(アプリ終了)
  //!
  //! @return ダイアログオブジェクト
  //============================================================================
  private Dialog getDialogErrorExit() {

    Dialog ret = null;

    // The dialog is not cancelable, so it can only be closed with the button, which tells the
    // service to exit and then closes this screen.
    ret = new AlertDialog.Builder(
        MainActivity.this).setCancelable(false).setMessage(R.string.SS58).setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
        	serviceSetExit();
            finish();
          }
        }).create();

    return (ret);
  }
  
  //============================================================================
  //! エラーダイアログ(アプリ終了)
  //!
  //! @return ダイアログオブジェクト
  //============================================================================
  private Dialog getDialogErrorIllegalExit() {

    Dialog ret = null;

    // Same non-cancelable exit dialog, shown with the SS59 message.
    ret = new AlertDialog.Builder(
        MainActivity.this).setCancelable(false).setMessage(R.string.SS59).setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
        	serviceSetExit();
            finish();
          }
        }).create();

    return (ret);
  }

    //============================================================================
    //! エラーダイアログ(通信断エラー)
    //!
    //! @return ダイアログオブジェクト
    //============================================================================
    private Dialog getDialogErrorDisconnectExit() {

    Dialog ret = null;

    // Same exit dialog for the disconnect case, shown with the SS62 message.
    ret = new AlertDialog.Builder(
     MainActivity.this).setCancelable(false).setMessage(R.string.SS62).setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialog, int which) {
        serviceSetExit();
           finish();
       }
       }).create();

    return (ret);
  }
  
  //****************************************************************************
  // メンバー変数
  //****************************************************************************
    private static final boolean D = false; //!< デバッグフラグ
  private static final String TAG = "EVERIO MainActivity";
  
  /**
   * Delay value passed to callActionServiceConnectedDelayed for each retry.
   */
  private int START_RETRY_DELAY = 100;
  /**
   * Number of delayed retries allowed before the exit dialog is shown.
   */
  private int START_RETRY_COUNT_MAX = 10;
  private int startRetryCount;

}
