/*
 * Shows the camera's live monitor: an MJPEG picture and audio streamed through MJpegViewer, a
 * status bar, and record, zoom and footer controls driven by Remocon. When the bound service
 * connects in state 9, the activity reads the camera status, points all three HTTP clients at the
 * service's connection info and asks the service to start monitoring. Broadcast messages then
 * start and stop the viewer. A viewer error stops monitoring and marks that stop as an error, so
 * the stop message restarts monitoring, up to ERROR_RETRY_MAX times. Streams and clients are set
 * up in onResume and torn down in onPause.
 */
package com.renvetro.everio_sync_v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.renvetro.everio_sync_v1.middle.MJpegViewer;
import com.renvetro.everio_sync_v1.middle.Remocon;
import com.renvetro.everio_sync_v1.middle.webapi.WebApi;
import com.renvetro.everio_sync_v1.platform.audio.LPCMPlayer;
import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.http.ConnectInfo;
import com.renvetro.everio_sync_v1.platform.http.HttpClientMultipart;
import com.renvetro.everio_sync_v1.platform.http.HttpClientString;
import com.renvetro.everio_sync_v1.platform.widget.BaseRemoconView;
import com.renvetro.everio_sync_v1.platform.widget.FooterView;
import com.renvetro.everio_sync_v1.platform.widget.MonitorRecControlView;
import com.renvetro.everio_sync_v1.platform.widget.MonitorStatusView;
import com.renvetro.everio_sync_v1.platform.widget.SurfaceImageView;
import com.renvetro.everio_sync_v1.platform.widget.ZoomControlView;

public class MonitorActivity extends CustomActivity {

    private static final String TAG = "EVERIO MonitorActivity";

    private static final boolean D = false;

    /**
     * Cap on automatic monitor restarts after viewer errors; onPause also writes it into
     * monitorRetryCount to block restarts.
     */
    private static final int ERROR_RETRY_MAX = 10;

    private static final int REMOCON_COUNT = 3;
    
	private final HttpClientMultipart httpMJpeg = new HttpClientMultipart();
	private final HttpClientMultipart httpAudio = new HttpClientMultipart();
	private final HttpClientString httpControl = new HttpClientString();
	/**
	 * Remote-control views handed to Remocon: slot 0 holds the record control, slot 1 the zoom
	 * control, slot 2 the footer; a slot stays null when its view is missing from the layout.
	 */
	private final BaseRemoconView[] remoViews = new BaseRemoconView[REMOCON_COUNT];

	private interface DialogId {
	    int ERROR_OF_LOCATION = 0;
	}
	
	private Remocon remocon;
	private SurfaceImageView mjpegView;
	private ZoomControlView zoomView;
	private MonitorRecControlView recView;
	private MonitorStatusView statusView;
	private MJpegViewer mjpegViewer;
	private LPCMPlayer lpcmPlayer;
	private String mjpegPath;
	private String audioPath;

	/**
	 * Restarts made since the last start message; once it reaches ERROR_RETRY_MAX no further
	 * restart is requested.
	 */
	private int monitorRetryCount;
	/**
	 * Set by a viewer error so that the following stop message triggers a restart instead of
	 * leaving the monitor stopped.
	 */
	private boolean errorRetryFlag;
	/**
	 * Set from the options menu; onPause then opens SettingsActivity once this screen has released
	 * its streams.
	 */
	private boolean settingsFlag;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitleText(R.string.SS1);
        clearTitleImage();

        statusView = (MonitorStatusView)findViewById(R.id.monitor_view_status);
        if (statusView != null) {
        	// Status, record and zoom controls stay hidden until updateStatusIcon receives the
        	// first camera status.
        	statusView.setVisibility(View.INVISIBLE);
        }
        
        mjpegView = (SurfaceImageView)findViewById(R.id.monitor_view_mjpeg);
        if (mjpegView != null) {
        	mjpegView.setVisibility(View.VISIBLE);
        }
        recView = (MonitorRecControlView)findViewById(R.id.monitor_view_rec_control);
        if (recView != null) {
        	recView.setVisibility(View.INVISIBLE);
        	remoViews[0] = recView;
        }
        zoomView = (ZoomControlView)findViewById(R.id.monitor_view_zoom_control);
        if (zoomView != null) {
        	zoomView.setVisibility(View.INVISIBLE);
        	remoViews[1] = zoomView;
        }
        
        lpcmPlayer = new LPCMPlayer();
        // The viewer shares the MJPEG and audio clients and the player with this activity, which
        // inits and deinits them in onResume and onPause.
        mjpegViewer = new MJpegViewer(httpMJpeg, httpAudio, mjpegView, lpcmPlayer, new MJpegViewerCallbackImpl());
        
        FooterView footerView = (FooterView)findViewById(R.id.monitor_view_footer);
        if (footerView != null) {
        	footerView.setModeRec();
        	remoViews[2] = footerView;
        }
        
        // Built only after all three remoViews slots have been assigned.
        remocon = new Remocon(httpControl, remoViews, new RemoconCallbackImpl());
        
        monitorRetryCount = 0;
        errorRetryFlag = false;
        settingsFlag = false;
    }

    @Override
    public void onResume() {
        if (mjpegView != null) {
        	// The monitor preference (default on) picks the first argument of setDefault; the
        	// monitor-info preference (default off) picks the view's debug setting.
        	if (false == isMonitorOn()) {
        		mjpegView.setDefault(false, SurfaceImageView.CENTER);
        	}
        	else {
        		mjpegView.setDefault(true, SurfaceImageView.CENTER);
        	}
        	mjpegView.setDebug(this.isMonitorInfo());
        }
        if (statusView != null) {
        	statusView.setVisibility(View.INVISIBLE);
        }
        if (recView != null) {
        	recView.setVisibility(View.INVISIBLE);
        }
        if (zoomView != null) {
        	zoomView.setVisibility(View.INVISIBLE);
        }
        
        // Clients and player are set up again on every resume, pairing with the deinit calls in
        // onPause.
        httpControl.init();
        httpMJpeg.init();
        httpAudio.init();
        lpcmPlayer.init(LPCMPlayer.FORMAT_16BIT_8K_MONO);
        
        super.onResume();
    }

    @Override
    public void onPause() {
        // The viewer is stopped before its clients and player are deinitialized, and the service
        // is then told to stop monitoring.
        mjpegViewer.stop();
        httpControl.deinit();
        httpMJpeg.deinit();
        httpAudio.deinit();
        lpcmPlayer.deinit();
        this.serviceStopMonitor();
        // Clearing the error flag and setting the count to the cap makes any stop message that
        // arrives after pausing skip the restart in monitorOnStop.
        errorRetryFlag = false;
        monitorRetryCount = ERROR_RETRY_MAX;
        // Settings is opened here rather than in the menu handler, so it starts only once this
        // screen is pausing after finish.
        if (true == settingsFlag) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// The service is told to exit before the default back handling closes the activity.
    	this.serviceSetExit();
    	super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.option_menu_settings:
				// Only records the request and finishes; the launch happens in onPause.
				settingsFlag = true;
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        // Only the location-error dialog is known; any other id yields null.
        Dialog ret = null;
        switch (id) {
            case DialogId.ERROR_OF_LOCATION:
                ret = getDialogErrorOfLocation();
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public int getContentViewId() {
        return R.layout.monitor;
    }

    @Override
    public View getBackgroundView() {
        return findViewById(R.id.monitor_view);
    }

    @Override
    protected void actionServiceConnected() {
        // Any state other than 9 closes the screen. In state 9 the receiver is registered first so
        // camera and location broadcasts reach actionBroadcastReceived; HTTP targets, the location
        // icon and monitoring are set up only when applyCameraStatus finds the camera in monitor
        // mode.
        switch (this.serviceGetState()) {
        default:
        	finish();
        	break;
        case 9:
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(CameraService1.ACTION);
        	filter.addAction(LocationService.ACTION_LOCATION);
            this.registerBroadcastReceiver(filter);
            if (true == applyCameraStatus()) {
                this.applyHttpSettings();
                this.updateLocationIcon();
                if (true == this.isMonitorOn()) {
                    // A fresh start is not error-caused, so a later stop message will not trigger
                    // a restart.
                    errorRetryFlag = false;
                    if (!serviceStartMonitor()) {
                    }
                }
            }
            break;
        case 10:
        	finish();
        	break;
        }
    }

    @Override
    public void actionServiceDisconnected() {
        ;
    }
    
    @Override
    protected void actionBroadcastReceived(Intent intent) {
        // Intents without an action, or with an action other than the two registered, are ignored.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action != null) {
            if (CameraService1.ACTION.equals(action)) {
                actionCamera(intent);
            }
            else if (LocationService.ACTION_LOCATION.equals(action)) {
                actionLocation(intent);
            }
        }
    }

	private void applyHttpSettings() {
		// All three clients share the same connection info from the service.
		ConnectInfo connectInfo = serviceGetConnectInfo();
		httpMJpeg.setTarget(connectInfo);
		httpAudio.setTarget(connectInfo);
		httpControl.setTarget(connectInfo);
	}
	
    /**
     * Refreshes the status, record and zoom views from a camera status bundle and returns true; a
     * null status closes the screen and returns false. Recording is detected only when the motion
     * value equals MOTION_RECORDING, so a missing motion counts as paused.
     */
    private boolean updateStatusIcon(DataBundle status) {
        boolean ret = false;
        if (status != null) {
            String motion = status.getString(WebApi.MOTION);
            boolean isRecording = false;
            if (motion != null) {
                if (WebApi.MOTION_RECORDING.equals(motion)) {
                    isRecording = true;
                }
            }
            int zoomLevel = status.getInt(WebApi.ZOOM_LEVEL);
            ret = true;

            if (statusView != null) {
                // Mains power overrides the battery level display.
                if (true == status.getBool(WebApi.AC_EXIST)) {
                	statusView.setBatteryLevelAc();
                }
                else {
                	statusView.setBatteryLevel(status.getInt(WebApi.BATT_LEVEL));
                }
                if (true == isRecording) {
                    statusView.setStatusRec();
                }
                else {
                    statusView.setStatusPause();
                }
                // Each view is made visible by the first status it shows and stays visible until
                // the next onResume hides it.
                if (View.INVISIBLE == statusView.getVisibility()) {
                    statusView.setVisibility(View.VISIBLE);
                }
            }
            if (recView != null) {
                if (true == isRecording) {
                    recView.startRecStartAnimation();
                }
                else {
                    recView.stopRecStartAnimation();
                }
                if (View.INVISIBLE == recView.getVisibility()) {
                    recView.setVisibility(View.VISIBLE);
                }
            }
            if (zoomView != null) {
                zoomView.setZoomLevel(zoomLevel);
                if (View.INVISIBLE == zoomView.getVisibility()) {
                    zoomView.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
        	finish();
        }
        return ret;
    }

    /**
     * Shows one of three location states: a valid or invalid fix while the location preference is
     * on, or off; the error dialog is only considered when the preference is off.
     */
    private void updateLocationIcon() {
        if (statusView != null) {
        	if (true == this.isLocationOn()) {
	            if (true == this.serviceIsLocationValid()) {
	                statusView.setLocationValid();
	            }
	            else {
	                statusView.setLocationInvalid();
	            }
        	}
        	else {
        		// 位置情報設定をOFFに変更した場合
	            statusView.setLocationOff();
	            if (true == this.serviceIsErrorOfLocation()) {
	            	// LocationManagerエラー
	                showDialog(DialogId.ERROR_OF_LOCATION);
	            }
        	}
        }
    }

    /**
     * Monitoring counts as on when the preference is absent.
     */
    protected boolean isMonitorOn() {
        boolean ret = false;
        // 共通設定(SharePreferences)からmonitoringの有効/無効を取得する
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if (preferences != null) {
            ret = preferences.getBoolean(getString(R.string.KEY_PREF_MONITORING) , true);
        }
        return ret;
    }

    protected boolean isLocationOn() {
        boolean ret = false;
        // 共通設定(SharePreferences)からloc_periodの有効/無効を取得する
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if (preferences != null) {
            // A positive period means location is on: the default of 0 or any negative value means
            // off, while a period of 30 means on.
            int period = preferences.getInt(getString(R.string.KEY_PREF_LOC_PERIOD) , 0);
            if (period > 0) {
            	ret = true;
            }
        }
        return ret;
    }

    /**
     * Defaults to off when the preference is absent.
     */
    protected boolean isMonitorInfo() {
        boolean ret = false;
        // 共通設定(SharePreferences)からmonitor_infoの有効/無効を取得する
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if (preferences != null) {
            ret = preferences.getBoolean(getString(R.string.KEY_PREF_MONITOR_INFO) , false);
        }
        return ret;
    }

    private boolean actionCamera(Intent intent) {
        boolean ret = false;
        // A missing message extra reads as -1, which falls to the default branch and closes the
        // screen, as do -101 and -102; -201 is the only code that is ignored.
        int message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);
        switch (message) {
        case 101:
            // Only this branch can make the method return true; the caller ignores the result.
            ret = this.applyCameraStatus();
            break;
        case 201:
            this.monitorOnStart(intent);
        	break;
        case 202:
            this.monitorOnStop();
            break;
        case -101:
        case -102:
        	finish();
        	break;
        case -201:
        	break;
        default:
        	finish();
        	break;
        }
        return ret;
    }

    /**
     * Valid, invalid and disabled all refresh the location icon; other messages are ignored.
     */
    private void actionLocation(Intent intent) {
        int message = intent.getIntExtra(LocationService.KEY_MESSAGE, -1);
        switch (message) {
        case LocationService.MESSAGE_ON_VALID:
            this.updateLocationIcon();
            break;
        case LocationService.MESSAGE_ON_INVALID:
            this.updateLocationIcon();
            break;
        case LocationService.MESSAGE_ON_DISABLED:
            this.updateLocationIcon();
            break;
        }
    }

    /**
     * Dispatches on the camera mode: in monitor mode it refreshes the status views and returns
     * true; in either index mode it opens IndexActivity without finishing and returns false; any
     * other or missing mode tells the service to exit and finishes.
     */
    private boolean applyCameraStatus() {
        boolean ret = false;
        DataBundle status = this.serviceGetCameraStatus();
        String mode = status.getString(WebApi.MODE);
        if (mode != null) {
            if (WebApi.MODE_MONITOR.equals(mode)) {
                updateStatusIcon(status);
                ret = true;
            }
            else if (WebApi.MODE_INDEX_VIDEO.equals(mode) ) {
                Intent intent = new Intent(this.getApplicationContext(), IndexActivity.class);
                startActivity(intent);
            }
            else if (WebApi.MODE_INDEX_PHOTO.equals(mode) ) {
                Intent intent = new Intent(this.getApplicationContext(), IndexActivity.class);
                startActivity(intent);
            }
            else {
            	this.serviceSetExit();
            	finish();
            }
        }
        else {
        	this.serviceSetExit();
        	finish();
        }
        return ret;
    }

    /**
     * Stream paths come from the service's start broadcast; starting resets the error flag and the
     * retry count, so the limit counts restarts since the last start.
     */
    private void monitorOnStart(Intent intent) {
        mjpegPath = intent.getStringExtra(MainService.KEY_MONITOR_MJPEG);
        audioPath = intent.getStringExtra(MainService.KEY_MONITOR_LPCM);
        errorRetryFlag = false;
        monitorRetryCount = 0;
        mjpegViewer.start(mjpegPath, audioPath, true);
    }

    private void monitorOnStop() {
        // The viewer is stopped every time; a restart is requested only when a viewer error caused
        // this stop. With the cap of 10, counts 0 through 9 each allow one more restart; at 10 the
        // error flag is cleared and monitoring stays off.
        mjpegViewer.stop();
        if (true == errorRetryFlag) {
            if (ERROR_RETRY_MAX > monitorRetryCount) {
                monitorRetryCount++;
                if (!serviceStartMonitor()) {
                }
            }
            else {
                errorRetryFlag = false;
            }
        }
    }

	/**
	 * Command responses from Remocon are ignored.
	 */
	private class RemoconCallbackImpl implements Remocon.Callback {

		@Override
		public void onResponsed(String cmd, boolean isSuccess) {
		}
		
	}
	
    private class MJpegViewerCallbackImpl implements MJpegViewer.Callback {

		@Override
		public void onError() {
            // Marks the coming stop as error-caused before asking the service to stop, so
            // monitorOnStop sees the flag when the stop message arrives.
            errorRetryFlag = true;
            serviceStopMonitor();
		}

    	
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its button, which also clears the
     * service's location error state.
     */
    private Dialog getDialogErrorOfLocation() {
        Dialog ret = new AlertDialog.Builder(this)
        .setCancelable(false)
        .setMessage(R.string.SS54)
        .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                serviceClearErrorOfLocation();
            }
        })
        .create();
        return ret;
    }
	

}
