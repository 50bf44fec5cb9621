/*
 * Base class for the app's screens: it chooses the window title style by orientation, applies the
 * user's background, binds to CameraService1 on every resume and unbinds on pause. Binder and
 * broadcast callbacks are posted to a Handler before reaching the subclass hooks
 * actionServiceConnected, actionServiceDisconnected and actionBroadcastReceived. The service*
 * proxy methods read the binder under the instance lock and call it. They return a fallback value
 * (-1, false or null) when no binder is set or the call throws.
 */
package com.renvetro.everio_sync_v1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.http.ConnectInfo;

public abstract class CustomActivity extends Activity
{
	private static final String	TAG = "EVERIO CustomActivity";
	private static final boolean D = false;

	/**
	 * False only when the configuration reports landscape; onResume uses it to choose between
	 * BG_RES.IDS_PORTRAIT and BG_RES.IDS_LANDSCAPE.
	 */
	private boolean			isPortrait;
	private View			backgroundView;
	private TextView		titleText;
	private ImageView		titleImage;
	private ProgressBar		titleProgress;
	/**
	 * bindService and unbindService must receive the same connection object, so one final instance
	 * is kept.
	 */
	private final ServiceConnectionImpl	serviceConnection = new ServiceConnectionImpl();
	private IBindMainService  serviceBinder;
	/**
	 * A single receiver instance serves every filter passed to registerBroadcastReceiver, and
	 * onPause unregisters it.
	 */
	private final BroadcastReceiverImpl	receiver = new BroadcastReceiverImpl();
	/**
	 * Created with the activity, so it posts to the thread that constructs the activity, which is
	 * the main thread on Android.
	 */
	private final Handler	handler = new Handler();
	protected abstract int  getContentViewId();
	protected abstract View getBackgroundView();
	protected abstract void actionServiceConnected();
	protected abstract void actionServiceDisconnected();
	/**
	 * Empty by default; only subclasses that register a receiver need to override it.
	 */
	protected void actionBroadcastReceived(Intent intent) {} // no abstract

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// landscape: no title bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(getContentViewId());

			titleText = null;
			titleImage = null;
			titleProgress = null;
			isPortrait = false;
		}
		else
		{
			// portrait: custom title bar
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(getContentViewId());
			// The custom title layout is installed after the content, and only then can its views
			// be found below.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

			View	title = findViewById(R.id.custom_title_text);
			// instanceof is also false for null, so a missing or differently typed view leaves the
			// field null and the title setters become no-ops.
			if (title instanceof TextView) {
				titleText = (TextView)title;
			} else {
				titleText = null;
			}
			title = findViewById(R.id.custom_title_image);
			if (title instanceof ImageView) {
				titleImage = (ImageView)title;
			} else {
				titleImage = null;
			}
			title = findViewById(R.id.custom_title_progress);
			if (title instanceof ProgressBar) {
				titleProgress = (ProgressBar)title;
			} else {
				titleProgress = null;
			}

			isPortrait = true;
		}
		// Asked for only after setContentView, so subclasses can return a view from findViewById.
		backgroundView = getBackgroundView();
		serviceBinder = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SharedPreferences	pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (pref != null) {
			int	backgroundId = pref.getInt(getString(R.string.KEY_PREF_BACKGROUND), BG_RES.DEFAULT);
			// For example, a stored 48 fails the check against LENGTH 48 and falls back to entry 0
			// instead of indexing past the table.
			if (backgroundId < 0 || backgroundId >= BG_RES.LENGTH)
			{
				backgroundId = BG_RES.DEFAULT;
			}
			if (backgroundView != null) {
				if (true == isPortrait) {
					backgroundView.setBackgroundResource(BG_RES.IDS_PORTRAIT[backgroundId]);
				} else {
					backgroundView.setBackgroundResource(BG_RES.IDS_LANDSCAPE[backgroundId]);
				}
			}
		}

		try {
			// Binding on each resume and unbinding on each pause limits the connection to the
			// foreground, so actionServiceConnected can run again after every resume.
			bindService(new Intent(getApplicationContext(),CameraService1.class),serviceConnection,Context.BIND_AUTO_CREATE);
		} catch(Exception e) { }
	}

	@Override
	public void onPause()
	{
		try {
			// An unbind or unregister with nothing bound or registered throws, and the exception
			// is swallowed.
			unbindService(serviceConnection);
		} catch(Exception e) { }

		try {
			unregisterReceiver(receiver);
		} catch(Exception e) { }

		// The receiver is unregistered on every pause, so a subclass must register it again after
		// resuming if it still needs broadcasts.
		super.onPause();
	}

	//---------------------------------------------------------------
	// 基本リソース定義
	//---------------------------------------------------------------
	protected Handler getHandler()
	{
		return handler;
	}

	protected void setTitleText(String str)
	{
		if (titleText != null) {
			titleText.setText(str);
		}
	}

	protected void setTitleText(int strId)
	{
		if (titleText != null) {
			titleText.setText(strId);
		}
	}

	protected void setTitleImage(int imageId)
	{
		if (titleImage != null) {
			titleImage.setImageResource(imageId);
			titleImage.setVisibility(View.VISIBLE);
		}
	}

	protected void clearTitleImage()
	{
		if (titleImage != null) {
			// GONE, not INVISIBLE, so the hidden image also gives up its space in the title bar.
			titleImage.setVisibility(View.GONE);
		}
	}

	protected void setTitleProgress()
	{
		if (titleProgress != null) {
			titleProgress.setVisibility(View.VISIBLE);
		}
	}

	protected void clearTitleProgress()
	{
		if (titleProgress != null) {
			titleProgress.setVisibility(View.GONE);
		}
	}

	protected void registerBroadcastReceiver(IntentFilter filter)
	{
		try {
			registerReceiver(receiver,filter);
		} catch(Exception e) { }
	}

	//=================================================================
	// Receiver
	//=================================================================
	private class BroadcastReceiverImpl extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, final Intent intent)
		{
			// The subclass hook runs later on the handler's thread, after onReceive has returned;
			// the intent is final so the Runnable can capture it.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					actionBroadcastReceived(intent);
				}
			});
		}
	}

	//=================================================================
	// Service Acquiremt
	//=================================================================
	private class ServiceConnectionImpl implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, final IBinder binder)
		{
			// Storing the binder and calling the hook happen together in one posted step, so the
			// hook always sees the new binder.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (binder != null) {
						setServiceBinder(IBindMainService.Stub.asInterface(binder));
						actionServiceConnected();
					} else {
						// A null binder leaves nothing to talk to, so the screen closes.
						finish();
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The hook runs before the binder is cleared, so proxy calls made inside it
					// still reach the old binder, and any failures are swallowed.
					actionServiceDisconnected();
					clearServiceBinder();
				}
			});
		}
	}

	//=================================================================
	// Service Treat
	//=================================================================
	private synchronized void setServiceBinder(IBindMainService binder)
	{
		serviceBinder = binder;
	}
	private synchronized void clearServiceBinder()
	{
		serviceBinder = null;
	}
	private synchronized IBindMainService getServiceBinder()
	{
		return serviceBinder;
	}

	//=================================================================
	// Service Proxy Function
	//=================================================================
	protected int serviceGetState()
	{
		// -1 means either no binder or a failed call; callers cannot tell which.
		int state = -1;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				state = binder.getState();
			}catch(Exception e) { }
		}
		return state;
	}
	protected void serviceSetEulaOk()
	{
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				binder.setEulaOk();
			}catch(Exception e) { }
		}
	}
	protected void serviceSetDemoMode()
	{
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				binder.setDemoMode();
			}catch(Exception e) { }
		}
	}
	protected void serviceSetExit()
	{
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				binder.setExit();
			}catch(Exception e) { }
		}
	}
	protected boolean serviceStartApplication()
	{
		// false covers no binder, a failed call and the service answering false alike; the other
		// boolean proxies follow the same rule.
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				ret = binder.start();
			} catch(Exception e) { }
		}
		return ret;
	}
	protected boolean serviceSetUrl(String url)
	{
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				ret = binder.setUrl(url);
			} catch(Exception e) { }
		}
		return ret;
	}
	protected boolean serviceSetAuth(String id, String pw)
	{
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				ret = binder.setAuth(id,pw);
			} catch(Exception e) { }
		}
		return ret;
	}
	protected ConnectInfo serviceGetConnectInfo()
	{
		ConnectInfo info = null;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				info = binder.getConnectInfo();
			} catch(Exception e) { }
		}
		return info;
	}
	protected DataBundle serviceGetCameraStatus()
	{
		DataBundle info = null;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				info = binder.getCameraStatus();
			} catch(Exception e) { }
		}
		return info;
	}
	protected DataBundle serviceGetCameraFeature()
	{
		DataBundle info = null;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				info = binder.getCameraFeature();
			} catch(Exception e) { }
		}
		return info;
	}
	protected boolean serviceStartDownload(int entry_seq_no, int delete_size, int download_size)
	{
		boolean bRet = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				// The three arguments are forwarded to the service unchanged.
				bRet = binder.startDownload(entry_seq_no,delete_size,download_size);
			} catch(Exception e) { }
		}
		return bRet;
	}
	protected boolean serviceStopDownload()
	{
		boolean bRet = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				bRet = binder.stopDownload();
			} catch(Exception e) { }
		}
		return bRet;
	}
	protected boolean serviceClearDownloadFinished()
	{
		boolean bRet = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				bRet = binder.clearDownloadFinished();
			} catch(Exception e) { }
		}
		return bRet;
	}
	protected boolean serviceSetDownloadFinished()
	{
		boolean bRet = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				bRet = binder.setDownloadFinished();
			} catch(Exception e) { }
		}
		return bRet;
	}
	protected boolean serviceClearDownloadError()
	{
		boolean bRet = false;
		IBindMainService binder = getServiceBinder();

		if (binder != null) {
			try {
				bRet = binder.clearDownloadError();
			} catch(Exception e) { }
		}
		return bRet;
	}
	protected boolean serviceClearDownloadErrorSize()
	{
		boolean bRet = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				bRet = binder.clearDownloadErrorSize();
			} catch(Exception e) { }
		}
		return bRet;
	}
	protected int serviceGetDownloadState()
	{
		int state = -1;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				state = binder.getDownloadState();
			} catch(Exception e) { }
		}
		return state;
	}
	protected String serviceGetDownloadUri() {
		// null when no binder is set or the call fails.
		String uri = null;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				uri = binder.getDownloadUri();
			} catch(Exception e) { }
		}
		return uri;
	}
	protected boolean serviceIsLocationValid()
	{
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				ret = binder.isLocationValid();
			} catch(Exception e) { }
		}
		return ret;
	}
	protected boolean serviceClearErrorOfLocation()
	{
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				// Maps to clearLocationForceOff on the service, despite this method's name.
				ret = binder.clearLocationForceOff();
			} catch(Exception e) { }
		}
		return ret;
	}
	protected boolean serviceIsErrorOfLocation()
	{
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				// Maps to isLocationForceOff on the service.
				ret = binder.isLocationForceOff();
			} catch(Exception e) { }
		}
		return ret;
	}
	protected boolean serviceStartMonitor()
	{
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				ret = binder.startMonitor();
			} catch(Exception e) { }
		}
		return ret;
	}
	protected boolean serviceStopMonitor()
	{
		boolean ret = false;
		IBindMainService binder = getServiceBinder();
		if (binder != null) {
			try {
				ret = binder.stopMonitor();
			} catch(Exception e) { }
		}
		return ret;
	}
	protected void serviceStop()
	{
		// Posted rather than called directly, so stop uses whatever binder is set when the
		// Runnable runs and does nothing if it was cleared by then.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				IBindMainService binder = getServiceBinder();
				if (binder != null) {
					try {
						binder.stop();
					} catch(Exception e) { }
				}
			}
		});
	}

	protected void callActionServiceConnectedDelayed(int delay)
	{
		// Runs the subclass hook again after delay milliseconds without checking whether a binder
		// is still set.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				actionServiceConnected();
			}
		},delay);
	}
}
