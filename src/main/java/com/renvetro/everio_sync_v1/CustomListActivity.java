/*
 * Abstract ListActivity base that gives each screen a title bar and a connection to
 * CameraService1. In portrait it installs a custom title with text, image and progress widgets; in
 * landscape it removes the title, and those widgets stay null. On resume it paints a background
 * chosen by a stored preference index and binds the service; on pause it unbinds and unregisters
 * the one shared receiver, so subclasses must register again after every resume, typically from
 * actionServiceConnected. Connection, disconnection and broadcast callbacks are reposted through
 * one Handler, so the subclass hooks run as later messages on that handler's thread. The service*
 * wrappers read the binder through synchronized accessors and turn a missing binder or any
 * exception into -1, false or null.
 */
package com.renvetro.everio_sync_v1;

import android.app.ListActivity;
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

// Activity baseclass
public abstract class CustomListActivity extends ListActivity
{
    // constant definition
    private static final String TAG = "EVERIO CustomListActivity";
    private static final boolean D = false;

    // data definition
    private final ServiceConnectionImpl serviceConnection;
    /**
     * One receiver instance is used for every register and unregister call, so onPause removes
     * exactly what registerBroadcastReceiver added.
     */
    private final BroadcastReceiver receiver;
    /**
     * Built in the constructor, so it is bound to the looper of the thread that creates the
     * activity; every posted callback below runs there.
     */
    private final Handler handler;
    /**
     * Set in onCreate and read in onResume to choose between the portrait and landscape background
     * arrays.
     */
    private boolean isPortrait;
    /**
     * Null until the posted connect runnable runs; read and written only through the synchronized
     * accessors at the end of the class.
     */
    private IBindMainService serviceBinder;
    /**
     * The three title widgets stay null in landscape or when a lookup fails, which turns every
     * title setter below into a no-op.
     */
    private TextView titleText;
    private ImageView titleImage;
    private ProgressBar titleProgress;
    private View backgroundView;

    // constructor
    public CustomListActivity()
    {
        serviceConnection = new ServiceConnectionImpl();
        receiver = new BroadcastReceiverImpl();
        handler = new Handler();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The orientation read at creation decides the title style for the whole life of this
        // instance.
        Configuration config = this.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Window features must be requested before setContentView, otherwise Android throws,
            // so the order of these two calls matters.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            setContentView(getContentViewId());

            titleText = null;
            titleImage = null;
            titleProgress = null;
            isPortrait = false;
        }
        else
        {
            this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            setContentView(getContentViewId());
            // The custom title layout is attached only here, after the content view, so the title
            // widgets can be looked up only from this point on.
            this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

            View view;

            // Each lookup is type-checked, so a missing or differently typed view leaves the field
            // null instead of causing a ClassCastException.
            view = findViewById(R.id.custom_title_text);
            if (view instanceof TextView)
            {
                titleText = (TextView) view;
            }
            else
            {
                titleText = null;
            }

            view = findViewById(R.id.custom_title_image);
            if (view instanceof ImageView)
            {
                titleImage = (ImageView) view;
            }
            else
            {
                titleImage = null;
            }

            view = findViewById(R.id.custom_title_progress);
            if (view instanceof ProgressBar)
            {
                titleProgress = (ProgressBar) view; 
            }
            else
            {
                titleProgress = null;
            }

            isPortrait = true;
        }

        // The subclass supplies the view after the content is set; a null result makes onResume
        // skip the background step.
        backgroundView = getBackgroundView();
        // No binder exists yet, because binding starts only in onResume.
        serviceBinder = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Read on every resume, so a background index changed on another screen takes effect when
        // the user returns here.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences != null)
        {
            // get background number in preference
            int background_id = preferences.getInt(getString(R.string.KEY_PREF_BACKGROUND), BG_RES.DEFAULT);

            // A stored index outside 0..LENGTH-1 falls back to DEFAULT. For example, 7 with LENGTH
            // 5 becomes DEFAULT. Both resource arrays must hold at least LENGTH entries.
            if ((background_id < 0) || (background_id >= BG_RES.LENGTH))
            {
                background_id = BG_RES.DEFAULT;
            }

            if (backgroundView != null)
            {
                // The same index selects from either array, so the two arrays must stay parallel.
                if (true == isPortrait)
                {
                    backgroundView.setBackgroundResource(BG_RES.IDS_PORTRAIT[background_id]);
                }
                else
                {
                    backgroundView.setBackgroundResource(BG_RES.IDS_LANDSCAPE[background_id]);
                }
            }
        }

        // bind service
        try
        {
            // BIND_AUTO_CREATE starts the service if needed, and the result arrives later through
            // serviceConnection. Because exceptions are swallowed, a failed bind simply means
            // actionServiceConnected never runs.
            Intent intent = new Intent(getApplicationContext(), CameraService1.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onPause()
    {
        // unbind service
        try
        {
            // unbindService throws IllegalArgumentException when nothing is bound, which the catch
            // absorbs. An explicit unbind does not call onServiceDisconnected, so serviceBinder
            // keeps the previous proxy until the next connection replaces it.
            unbindService(serviceConnection);
        }
        catch (Exception ex)
        {
        }

        // unregister BroadcastReceiver
        try
        {
            // The catch covers subclasses that never called registerBroadcastReceiver, since
            // unregistering an unknown receiver throws.
            unregisterReceiver(receiver);
        }
        catch (Exception ex)
        {
        }

        super.onPause();
    }

    // abstract methood define

    // get layout resource id
    protected abstract int getContentViewId();
    /**
     * May return null, in which case the stored background is not applied.
     */
    protected abstract View getBackgroundView();

    // handler method define
    protected abstract void actionServiceConnected();
    protected abstract void actionServiceDisconnected();
    /**
     * No-op by default; it receives each broadcast after onReceive has returned.
     */
    protected void actionBroadcastReceived(Intent intent) { }

    // basic method define
    protected Handler getHandler()
    {
        // Lets subclasses post to the same queue that delivers the service and broadcast
        // callbacks, which keeps their ordering.
        return handler;
    }

    /**
     * Does nothing in landscape or when the title text view was not found.
     */
    protected void setTitleText(String text)
    {
        if (titleText != null)
        {
            titleText.setText(text);
        }
    }

    protected void setTitleText(int resId)
    {
        if (titleText != null)
        {
            titleText.setText(resId);
        }
    }

    /**
     * Shows the image each time, because clearTitleImage uses GONE, which also removes its layout
     * space.
     */
    protected void setTitleImage(int resId)
    {
        if (titleImage != null)
        {
            titleImage.setImageResource(resId);
            titleImage.setVisibility(View.VISIBLE);
        }
    }

    protected void clearTitleImage()
    {
        if (titleImage != null)
        {
            titleImage.setVisibility(View.GONE);
        }
    }

    /**
     * Like the image methods, these toggle between VISIBLE and GONE and are no-ops without a title
     * bar.
     */
    protected void setTitleProgress()
    {
        if (titleProgress != null)
        {
            titleProgress.setVisibility(View.VISIBLE);
        }
    }

    protected void clearTitleProgress()
    {
        if (titleProgress != null)
        {
            titleProgress.setVisibility(View.GONE);
        }
    }

    protected void registerBroadcastReceiver(IntentFilter filter)
    {
        try
        {
            // Exceptions are swallowed, so a failed registration leaves the screen without
            // broadcasts and gives no signal to the caller.
            registerReceiver(receiver, filter);
        }
        catch (Exception ex)
        {
        }
    }

    // method of bind service for Main
    protected int serviceGetState()
    {
        // Stays -1 when there is no binder, for example before the connect runnable has run, or
        // when the remote call throws.
        int ret = -1;

        // Each wrapper takes a local copy of the binder through the synchronized getter, so a
        // clear on another thread cannot null it between the check and the call.
        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.getState();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected void serviceSetEulaOk()
    {
        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                s.setEulaOk();
            }
            catch (Exception ex)
            {
            }
        }
    }

    protected void serviceSetDemoMode()
    {
        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                s.setDemoMode();
            }
            catch (Exception ex)
            {
            }
        }
    }

    protected void serviceSetExit()
    {
        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                s.setExit();
            }
            catch (Exception ex)
            {
            }
        }
    }

    protected boolean serviceStartApplication()
    {
        // The boolean wrappers answer false both when the call fails and when the service itself
        // returns false; callers cannot tell these apart.
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.start();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceSetUrl(String url)
    {
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.setUrl(url);
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceSetAuth(String user, String pass)
    {
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.setAuth(user, pass);
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected ConnectInfo serviceGetConnectInfo()
    {
        // Null here means either no binder or a failed call.
        ConnectInfo ret = null;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.getConnectInfo();
            }
            catch (Exception e)
            {
            }
        }

        return ret;
    }

    // method of bind service for camera
    protected DataBundle serviceGetCameraStatus()
    {
        DataBundle ret = null;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.getCameraStatus();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected DataBundle serviceGetCameraFeature()
    {
        DataBundle ret = null;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.getCameraFeature();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    // method of bind service for download
    protected boolean serviceStartDownload(int index, int startPoint, int duration)
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                // The three values are passed through unchanged; this wrapper does no range check.
                ret = s.startDownload(index, startPoint, duration);
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceStopDownload()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                ret = s.stopDownload();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceClearDownloadFinished()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                ret = s.clearDownloadFinished();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceSetDownloadFinished()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                ret = s.setDownloadFinished();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceClearDownloadError()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                ret = s.clearDownloadError();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceClearDownloadErrorSize()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                ret = s.clearDownloadErrorSize();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected int serviceGetDownloadState()
    {
        // The same -1 convention as serviceGetState.
        int ret = -1;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.getDownloadState();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected String serviceGetDownloadUri()
    {
        String ret = null;
 
        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.getDownloadUri();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    // method of bind service for location
    protected boolean serviceIsLocationValid()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                ret = s.isLocationValid();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceClearErrorOfLocation()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                // Calls clearLocationForceOff on the binder, despite the wrapper's name.
                ret = s.clearLocationForceOff();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceIsErrorOfLocation()
    {
        IBindMainService s = getServiceBinder();

        boolean ret = false;
        if (s != null)
        {
            try
            {
                // Reports the binder's isLocationForceOff result.
                ret = s.isLocationForceOff();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceStartMonitor()
    {
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.startMonitor();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    protected boolean serviceStopMonitor()
    {
        boolean ret = false;

        IBindMainService s = getServiceBinder();
        if (s != null)
        {
            try
            {
                ret = s.stopMonitor();
            }
            catch (Exception ex)
            {
            }
        }

        return ret;
    }

    /**
     * Returns at once; the binder is read and stop is called only when the posted message runs,
     * after the current message finishes.
     */
    protected void serviceStop()
    {
        // execute by post
        handler.post(new Runnable()
        { 
            public void run()
            {
                IBindMainService s = getServiceBinder();
                if (s != null)
                {
                    try
                    {
                        s.stop();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        });
    }

    // call actionServiceConnected() by delayed
    protected void callActionServiceConnectedDelayed(int delay)
    {
        // The delay is in milliseconds. The runnable does not check the connection again, so with
        // no binder the wrappers it reaches just return their neutral values.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                actionServiceConnected();
            }
        }, delay);
    }

    // inner method define 
    private synchronized void setServiceBinder(IBindMainService s)
    {
        // The accessors are synchronized because the wrapper methods may be called from any
        // thread, while the field changes on the handler thread.
        serviceBinder = s;
    }

    private synchronized void clearServiceBinder()
    {
        serviceBinder = null;
    }

    private synchronized IBindMainService getServiceBinder()
    {
        return serviceBinder;
    }

    // ServiceConnectionImpl
    private class ServiceConnectionImpl implements ServiceConnection
    {
        // interface method
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder)
        {
            // Posting defers setup to a later message, so the subclass hook never runs inside the
            // framework callback.
            handler.post(new Runnable()
            {
                public void run()
                {
                    if (binder != null)
                    {
                        // AIDL's asInterface wraps the raw IBinder in the IBindMainService
                        // interface.
                        setServiceBinder(IBindMainService.Stub.asInterface(binder));
                        actionServiceConnected();
                    }
                    else
                    {
                        // A null binder means the service gave no interface, so the screen closes
                        // instead of running without a service.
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
                public void run()
                {
                    // The subclass is notified before the field is cleared, so it runs while the
                    // old proxy is still stored.
                    actionServiceDisconnected();
                    clearServiceBinder();
                }
            });
        }

    }

    // BroadcastReceiverImpl
    private class BroadcastReceiverImpl extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // The intent is captured and handled on the handler thread after onReceive has
            // returned.
            handler.post(new Runnable()
            {
                public void run()
                {
                    actionBroadcastReceived(intent);
                }
            });
        }
    }
}
