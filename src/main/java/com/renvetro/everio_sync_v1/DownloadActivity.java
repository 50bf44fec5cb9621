/*
 * Shows the progress of one download, using methods inherited from CustomActivity. The item index,
 * start point, duration and date come from the launching intent. Once the service is reported
 * connected, it registers for download and camera broadcasts and branches on the service and
 * download states: start the download, show an error dialog, move to PreviewActivity, or close.
 * Download broadcasts update a state label, a progress bar and a percentage text, and completion
 * hands the URI to PreviewActivity. Back and cancel ask for confirmation before stopping, and the
 * OK button of each error dialog is held disabled for 5.1 seconds after it appears.
 */
package com.renvetro.everio_sync_v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

// for Download activity
public class DownloadActivity extends CustomActivity
{
    // constant definition
    private static final String TAG = "EVERIO DownloadActivity";
    private static final boolean D = false;

    /**
     * The fully qualified class name, used as the prefix for every extra key.
     */
    public static final String BASE = DownloadActivity.class.getName();
    /**
     * Keys are the class name with a suffix and no separator. For example, KEY_URI is
     * "com.renvetro.everio_sync_v1.DownloadActivitykey_uri".
     */
    public static final String KEY_URI = BASE + "key_uri";
    public static final String KEY_DATE = BASE + "key_date";
    public static final String KEY_INDEX = BASE + "key_index";
    public static final String KEY_DURATION = BASE + "key_duration";
    public static final String KEY_START_POINT = BASE + "key_start_point";

    /**
     * These ids are passed to showDialog; onCreateDialog builds each dialog, and onPrepareDialog
     * runs every time one is shown.
     */
    private interface DialogId
    {
        final int CANCEL     = 1;
        final int ERROR      = 2;
        final int ERROR_SIZE = 3;
    }

    // data definition
    private final Handler handler;
    /**
     * Actions are added in onCreate, but the filter is registered only in actionServiceConnected.
     */
    private final IntentFilter filter;
    /**
     * Formats a fraction as a percentage in the default locale, for example 0.25 as 25%.
     */
    private final NumberFormat numberFormat;
    private TextView stateTextView;
    private TextView progressTextView;
    private ProgressBar progressBar;
    /**
     * The three ints are -1 when their extras are missing, and they reach serviceStartDownload
     * unchanged.
     */
    private int index;
    private int duration;
    private int startPoint;
    /**
     * When null, the title falls back to a fixed string resource.
     */
    private String date;

    // constructor
    public DownloadActivity()
    {
        handler = new Handler();
        filter = new IntentFilter();
        numberFormat = NumberFormat.getPercentInstance();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // no image
        this.clearTitleImage();

        // state text view
        stateTextView = (TextView) findViewById(R.id.download_text_state);
        if (stateTextView != null)
        {
            stateTextView.setText(R.string.SS50);
        }

        // progress text view
        progressTextView = (TextView) findViewById(R.id.download_text_progress);
        if (progressTextView != null)
        {
            // Starts the percentage at zero before any broadcast arrives.
            progressTextView.setText(numberFormat.format(0.0));
        }

        // progress
        progressBar = (ProgressBar) findViewById(R.id.download_view_progress);
        if (progressBar != null)
        {
            // A scale of 100 is used until the first progress broadcast supplies KEY_MAX.
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }

        // set intent filter 
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        // Camera broadcasts are watched so the screen can close on the camera messages listed in
        // actionBroadcastReceived.
        filter.addAction(CameraService1.ACTION);

        final Intent intent = getIntent();
        index      = intent.getIntExtra(KEY_INDEX, -1);
        duration   = intent.getIntExtra(KEY_DURATION, -1);
        startPoint = intent.getIntExtra(KEY_START_POINT, -1);
        date       = intent.getStringExtra(KEY_DATE);

        if (date != null)
        {
            setTitleText(date);
        }
        else
        {
            setTitleText(R.string.SS12);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    // handler method define
    @Override
    public int getContentViewId()
    {
        return R.layout.download;
    }

    @Override
    public View getBackgroundView()
    {
        return null; // no change
    }

    @Override
    protected void actionServiceConnected()
    {
        // resister for BroadcastReceiver
        registerBroadcastReceiver(filter);

        // Only service state 9 keeps this screen open; any other value closes it.
        switch (serviceGetState())
        {
        case 9:
            // download state
            switch (serviceGetDownloadState())
            {
            case -2:
                actionErrorSize();
                break;
            case -1:
                actionError();
                break;
            case 0:
                serviceStartDownload(index, startPoint, duration);
                break;
            case 4:
                // Unlike actionCompleted, this start passes no KEY_URI extra.
                startActivity(new Intent(this, PreviewActivity.class));
                finish();
                break;
            case 5:
                serviceClearDownloadFinished();
                finish();
                break;
            default:
                break;
            }
            break;
        default:
            finish();
            break;
        }
    }

    /**
     * Nothing to release, because the dialogs and views do not depend on the binder.
     */
    @Override
    public void actionServiceDisconnected()
    {
    }

    @Override
    public void actionBroadcastReceived(Intent intent)
    {
        super.actionBroadcastReceived(intent);

        String action = null;

        // A null intent or a null action is ignored.
        if (intent != null)
        {
            action = intent.getAction();
        }

        if (action != null)
        {
            if (true == DownloadService.ACTION_DOWNLOAD.equals(action))
            {
                // A missing message extra reads as -1.
                int message = intent.getIntExtra(DownloadService.KEY_MESSAGE, -1); 
                switch (message)
                {
                case DownloadService.MESSAGE_ERROR_SIZE:
                    actionErrorSize();
                    break;
                case DownloadService.MESSAGE_ERROR:
                    actionError();
                    break;
                case DownloadService.MESSAGE_ON_PREPARE:
                    actionPrepare(intent);
                    break;
                case DownloadService.MESSAGE_ON_DOWNLOAD:
                    actionDownload(intent);
                    break;
                case DownloadService.MESSAGE_ON_COMPLETED:
                    actionCompleted(intent.getStringExtra(DownloadService.KEY_URI));
                    break;
                default:
                    break;
                }
            }
            else if (true == CameraService1.ACTION.equals(action))
            {
                // Messages -103, -102, -101 and 301 close the screen; all others are ignored.
                int message = intent.getIntExtra(CameraService1.KEY_MESSAGE, -1); 
                switch (message)
                {
                case -103:
                case -102:
                case -101:
                case 301:
                    finish();
                    break;
                default:
                    break;
                }
            }
        }
    }

    // view event handling
    @Override
    public Dialog onCreateDialog(int id)
    {
        // An unknown id returns null.
        Dialog ret = null;

        switch (id)
        {
        case DialogId.CANCEL:
            ret = getDialogCancel();
            break;
        case DialogId.ERROR:
            ret = getDialogError();
            break;
        case DialogId.ERROR_SIZE:
            ret = getDialogErrorSize();
            break;
        default:
            break;
        }

        return ret;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        Button btn;
        switch (id)
        {
        case DialogId.ERROR:
        case DialogId.ERROR_SIZE:
            if (dialog instanceof AlertDialog)
            {
                // getButton can return null, so it is checked before the button is disabled.
                btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null)
                {
                    btn.setEnabled(false);
                }
            }
            else
            {
                btn = null;
            }
            break;
        default:
            // For the cancel dialog the runnable is still posted, but it finds a null button and
            // does nothing.
            btn = null;
            break;
        }

        // enable the button again after a delay
        final Button button = btn;
        // After 5100 ms the OK button of either error dialog is clickable again; for example, a
        // dialog shown now accepts OK 5.1 seconds later.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (button != null)
                {
                    button.setEnabled(true);
                }
            }
        }, 5100L);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so Back always opens the cancel confirmation and
        // never leaves the screen directly.
        onClickCancel(null);
    }

    /**
     * Ignores its view argument, which is why onBackPressed can pass null.
     */
    public void onClickCancel(View v)
    {
        showDialog(DialogId.CANCEL);
    }

    // for download message
    private void actionErrorSize()
    {
        showDialog(DialogId.ERROR_SIZE);
    }

    private void actionError()
    {
        showDialog(DialogId.ERROR);
    }

    private void actionPrepare(Intent intent)
    {
        if (stateTextView != null)
        {
            stateTextView.setText(R.string.SS50);
        }

        // These 1/1 defaults matter only when intent is null: the bar is then untouched and the
        // text shows 100%. With an intent, a missing max reads as 100 and a missing progress as 0.
        int max = 1;
        int progress = 1;
        if (intent != null)
        {
            max = intent.getIntExtra(DownloadService.KEY_MAX, 100);
            progress = intent.getIntExtra(DownloadService.KEY_PROGRESS, 0);
        }

        if (progressBar != null)
        {
            if (intent != null)
            {
                // A max of zero or less keeps the bar's old maximum, still sets the progress, and
                // makes the text show 0%.
                if (max > 0)
                {
                    progressBar.setMax(max);
                }
                progressBar.setProgress(progress);
            }
        }

        if (progressTextView != null)
        {
            double value = 0;
            if (max > 0)
            {
                // For example, progress 30 with max 120 gives 0.25, which displays as 25%.
                value = (double) progress / (double) max;
            }
            progressTextView.setText(numberFormat.format(value));
        }
    }

    /**
     * Same progress handling as actionPrepare; only the state text differs.
     */
    private void actionDownload(Intent intent)
    {
        if (stateTextView != null)
        {
            stateTextView.setText(R.string.SS38);
        }

        int max = 1;
        int progress = 1;
        if (intent != null)
        {
            max = intent.getIntExtra(DownloadService.KEY_MAX, 100);
            progress = intent.getIntExtra(DownloadService.KEY_PROGRESS, 0);
        }

        if (progressBar != null)
        {
            if (intent != null)
            {
                if (max > 0)
                {
                    progressBar.setMax(max);
                }
                progressBar.setProgress(progress);
            }
        }

        if (progressTextView != null)
        {
            double value = 0;
            if (max > 0)
            {
                value = (double) progress / (double) max;
            }
            progressTextView.setText(numberFormat.format(value));
        }
    }

    private void actionCompleted(String uri)
    {
        Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
        // KEY_URI names the extra for PreviewActivity too; the uri may be null if the broadcast
        // lacked it.
        intent.putExtra(KEY_URI, uri);
        startActivity(intent);

        finish();
    }

    // dialog definition
    private Dialog getDialogCancel()
    {
        // A non-cancelable confirmation. The positive button asks the service to stop the download
        // without finishing the activity here; the negative button only dismisses the dialog.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS60)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    serviceStopDownload();
                }
            })
            .setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .create();
        return ret;
    }

    private Dialog getDialogError()
    {
        // Clears the error in the service before closing, so the next screen does not find this
        // error still set.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS45)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    serviceClearDownloadError();
                    finish();
                }
            })
            .create();
        return ret;
    }

    private Dialog getDialogErrorSize()
    {
        // Handles the size error the same way, clearing its own flag before finishing.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS44)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    serviceClearDownloadErrorSize();
                    finish();
                }
            })
            .create();
        return ret;
    }
}
