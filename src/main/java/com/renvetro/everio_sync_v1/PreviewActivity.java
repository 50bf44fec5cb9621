/*
 * Shows a preview thumbnail of a file downloaded by the bound service, with buttons to view it,
 * share it or confirm. The content uri is fetched from the service once it connects, and the
 * buttons use it; the title shows the date-time passed in the starting intent. Back does nothing
 * here, so within this class the screen finishes only through the OK button or the file-not-found
 * dialog.
 */
package com.renvetro.everio_sync_v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvetro.everio_sync_v1.platform.media.MediaThumbnail;

public class PreviewActivity extends CustomActivity {

    private static final String TAG = "EVERIO PreviewActivity";
	private static final boolean D = false;
    public static final String BASE = PreviewActivity.class.getName();
    /**
     * Intent extra holding the title text; when it is absent the title falls back to a string
     * resource.
     */
    public static final String KEY_DATE_TIME = BASE + "key_date_time";

    private interface DialogId {
    	 int FILE_NOT_FOUND = 0;
    }

    private Uri uri;
    private MediaThumbnail thumbnail;
    private ContentResolver contentResolver;
    private String dateTime;
    private ImageView imageView;
    
    @Override
    public int getContentViewId() {
    	return R.layout.preview;
    }
    @Override
    public View getBackgroundView() {
    	return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	clearTitleImage();
    	imageView = (ImageView)findViewById(R.id.preview_image);

    	Intent intent = this.getIntent();
    	dateTime = intent.getStringExtra(KEY_DATE_TIME);
        if (dateTime != null) {
        	setTitleText(dateTime);
        }
        else {
        	setTitleText(R.string.SS12);
        }
    	thumbnail = new MediaThumbnail(this.getApplicationContext());
    	contentResolver = this.getContentResolver();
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
    }

    @Override
    public void onBackPressed() {
    	;
    }
    
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog ret = null;
		switch (id) {
		case DialogId.FILE_NOT_FOUND:
			ret = this.getDialogFileNotFound();
			break;
		default:
			break;
		}
		return ret;
	}

	public void onClickOk(View v) {
    	// Marks the download as finished in the service before closing.
    	this.serviceSetDownloadFinished();
    	this.finish();
	}

	public void onClickView(View v) {
		// When no app can open the uri, the file-not-found dialog is shown instead.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		}
		catch(ActivityNotFoundException e) {
			showDialog(DialogId.FILE_NOT_FOUND);
		}
	}

	public void onClickShare(View v) {
		// Without a uri there is no file to share, as when no app can take it.
		if (uri == null) {
			showDialog(DialogId.FILE_NOT_FOUND);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The MIME type is read from the content resolver for the uri, and the uri goes along as
		// the shared stream.
		intent.setType(contentResolver.getType(uri));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			startActivity(intent);
		}
		catch(ActivityNotFoundException e) {
			showDialog(DialogId.FILE_NOT_FOUND);
		}
	}

	@Override
	protected void actionServiceConnected() {
		// The uri stays unset when the service has no download uri, and then no thumbnail is
		// drawn.
		String uriString = this.serviceGetDownloadUri();
		if (uriString != null) {
			uri = Uri.parse(uriString);
		}
		if (imageView != null) {
			if (uri != null) {
				imageView.setImageBitmap(thumbnail.get(uri));
			}
		}
	}
	
	@Override
	public void actionServiceDisconnected() {
		
	}

    private Dialog getDialogFileNotFound() {
    	Dialog ret = new AlertDialog.Builder(this)
    	.setCancelable(false)
    	.setMessage(R.string.SS55)
    	.setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface d, int which) {
    	    	// Clears the service's finished state, the reverse of onClickOk, then closes the
    	    	// screen.
    	    	serviceClearDownloadFinished();
    	    	finish();
    		}
    	})
    	.create();
    	return ret;
    }
	


}
