/*
 * Startup screen that drives the connection to the camera service and reacts to what the service
 * reports. Once the service is connected, it registers for the service's broadcasts and reads the
 * current state. Depending on that state, it starts the application, shows a status line, prompts
 * for credentials or closes. Later progress and error codes arrive as broadcasts and become status
 * text, error dialogs or a finish. Dialogs are built lazily through showDialog and onCreateDialog,
 * keyed by DialogId. Confirming a dialog hands the entered values to the service, while cancelling
 * or acknowledging an error tells the service to exit and finishes the activity.
 */
package com.renvetro.everio_sync_v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class StartingActivity extends CustomActivity
{
	static private final String TAG = "EVERIO StartingActivity";
	static private final boolean D = false;
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they only need to be distinct
	 * from one another.
	 */
	private interface DialogId
	{
		static public final int INPUT_HOST_NAME  = 1;
		static public final int INPUT_USER_PASS  = 2;
		static public final int SESSION_REFUSED  = 3;
		static public final int HELLO_ERROR      = 4;
		static public final int VERSION_ERROR    = 5;
		static public final int CAMERA_ERROR     = 6;
	}
	
	private private_data private_data = new private_data();
	/**
	 * Per-activity helpers: the Handler is built while the activity is constructed, so it posts to
	 * the looper of that thread; inflater and infoText are filled in onCreate.
	 */
	private class private_data
	{
		private final Handler handler = new Handler();
		private LayoutInflater inflater;
		private TextView infoText;
	}
	
	@Override
	public int getContentViewId()
	{
		return R.layout.starting;
	}
	
	@Override
	public View getBackgroundView()
	{
		return null;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setTitleText( R.string.SS5 );
		
		// The dialog builders use this inflater; when it is null they get no custom view and the
		// dialogs show without input fields.
		private_data.inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View tempView = findViewById(R.id.starting_text_info);
		// The instanceof test also covers a missing view, leaving infoText null in that case.
		if( tempView instanceof TextView )
		{
			private_data.infoText = (TextView)tempView;
		}
		else
		{
			private_data.infoText = null;
		}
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
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public Dialog onCreateDialog( int id )
	{
		Dialog ret = null;
		
		switch( id )
		{
		case DialogId.INPUT_HOST_NAME:
			ret = getDialogInputHostName();
			break;
		case DialogId.INPUT_USER_PASS:
			ret = getDialogInputUserPass();
			break;
		case DialogId.SESSION_REFUSED:
			ret = getDialogSessionRefused();
			break;
		case DialogId.HELLO_ERROR:
			ret = getDialogHelloError();
			break;
		case DialogId.VERSION_ERROR:
			ret = getDialogVersionError();
			break;
		case DialogId.CAMERA_ERROR:
			ret = getDialogCameraError();
			break;
		}
		
		return ret;
	}
	
	@Override
	public void onBackPressed()
	{
		// The service is told to exit before super finishes the activity.
		serviceSetExit();
		super.onBackPressed();
	}
	
	@Override
	protected void actionServiceConnected()
	{
		IntentFilter filter;
		
		// Registration comes before the state read, so broadcasts sent after the read reach
		// actionBroadcastReceived.
		filter = new IntentFilter(CameraService1.ACTION);
		registerBroadcastReceiver(filter);
		
		// State 1 asks the service to start, 3 and 6 only update the status text, 4 shows text and
		// closes, 5 prompts for user and password, and any other state closes without asking the
		// service to exit.
		switch( serviceGetState() )
		{
		case 1:
			serviceStartApplication();
			break;
		case 3:
		{
			private_data.infoText.setText( getString( R.string.SS7 ) );
			break;
		}
		case 4:
		{
			private_data.infoText.setText( getString( R.string.SS8 ) );
			finish();
			break;
		}
		case 5:
		{
			private_data.infoText.setText( getString( R.string.SS9 ) );
			showDialog(DialogId.INPUT_USER_PASS);
			break;
		}
		case 6:
		{
			private_data.infoText.setText( getString( R.string.SS8 ) );
			break;
		}
		default:
			finish();
			break;
		}
	}
	
	@Override
	protected void actionServiceDisconnected()
	{
	}
	
	@Override
	protected void actionBroadcastReceived(Intent intent)
	{
		// Codes are mapped as follows: negative ones other than -2 open an error dialog, -2, 6 and
		// 101 close, 1 to 5 change the status text, and 7 prompts for credentials.
		super.actionBroadcastReceived(intent);
		
		String action = null;
		
		if( intent != null )
		{
			action = intent.getAction();
		}
		if( action != null )
		{
			// Any other action makes the service exit and closes the activity.
			if( true == CameraService1.ACTION.equals(action) )
			{
				// A missing extra gives -1, which no case matches, so it ends in the camera error
				// dialog.
				int data = intent.getIntExtra( MainService.KEY_MESSAGE, -1 );
				switch( data )
				{
				case -6:
				{
					showDialog(DialogId.CAMERA_ERROR);
					break;
				}
				case -5:
				{
					showDialog(DialogId.VERSION_ERROR);
					break;
				}
				case -4:
				{
					showDialog(DialogId.HELLO_ERROR);
					break;
				}
				case -3:
				{
					showDialog(DialogId.SESSION_REFUSED);
					break;
				}
				case -2:
				{
					finish();
					break;
				}
				case 1:
				{
					private_data.infoText.setText( getString( R.string.SS7 ) );
					break;
				}
				case 2:
				{
					private_data.infoText.setText( getString( R.string.SS8 ) );
					break;
				}
				case 3:
				{
					private_data.infoText.setText( getString( R.string.SS9 ) );
					break;
				}
				case 4:
				{
					private_data.infoText.setText( getString( R.string.SS10 ) );
					break;
				}
				case 5:
				{
					private_data.infoText.setText( getString( R.string.SS11 ) );
					break;
				}
				case 6:
				{
					finish();
					break;
				}
				case 7:
				{
					private_data.infoText.setText( getString( R.string.SS9 ) );
					showDialog(DialogId.INPUT_USER_PASS);
					break;
				}
				case 101:
				{
					finish();
					break;
				}
				default:
				{
					showDialog(DialogId.CAMERA_ERROR);
					break;
				}
				}
			}
			else
			{
				serviceSetExit();
				finish();
			}
		}
	}
	
	/**
	 * Builds the host name prompt, prefilled from the stored URL preference, which leaves the
	 * field empty when the preference is unset. The dialog is not cancelable, so the user must
	 * either confirm, which sends the text to serviceSetUrl, or cancel, which exits.
	 */
	private Dialog getDialogInputHostName()
	{
		View view = null;
		String settingValue = null;
		TextView tempText = null;
		final TextView text;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if( preferences != null )
		{
			settingValue = preferences.getString( getString(R.string.KEY_PREF_URL), null );
		}
		if( private_data.inflater != null )
		{
			view = private_data.inflater.inflate( R.layout.input_url, null);
		}
		if( view != null )
		{
			tempText = ((TextView)view.findViewById(R.id.input_url_text));
			if( tempText != null )
			{
				tempText.setText( settingValue );
			}
		}
		// A final copy is needed because the anonymous listener below captures it; it is null when
		// the layout or field is missing.
		text = tempText;
		
		Dialog ret = new AlertDialog.Builder( this )
		.setCancelable(false)
		.setView( view )
		.setTitle( R.string.SS37 )
		.setIcon( android.R.drawable.ic_dialog_info )
		.setPositiveButton( R.string.SS16, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				String url = null;
				
				if( text != null )
				{
					url = text.getText().toString();
				}
				// The URL is null when there was no text field to read.
				serviceSetUrl( url );
			}
		})
		.setNegativeButton( R.string.SS17, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				// Posting defers exit and finish until after the dialog's click handling has
				// returned.
				private_data.handler.post( new Runnable()
				{
					@Override
					public void run()
					{
						serviceSetExit();
						finish();
					}
				});
			}
		})
		.create();
		
		return ret;
	}
	
	/**
	 * Builds the user and password prompt; confirm passes both strings to serviceSetAuth, cancel
	 * exits the service and closes.
	 */
	private Dialog getDialogInputUserPass()
	{
		View view = null;
		TextView tempUser = null;
		TextView tempPass = null;
		CheckBox checkBox = null;
		final TextView user;
		final TextView pass;
		
		if( private_data.inflater != null )
		{
			view = private_data.inflater.inflate( R.layout.input_user_pass, null);
		}
		if( view != null )
		{
			tempUser  = ((TextView)view.findViewById( R.id.input_user_pass_text_user ));
			tempPass  = ((TextView)view.findViewById( R.id.input_user_pass_text_pass ));
			checkBox  = ((CheckBox)view.findViewById( R.id.input_user_pass_checkbox  ));
		}
		if( checkBox != null )
		{
			checkBox.setOnClickListener( new CheckBoxClickListenerImpl() );
			if( tempPass != null )
			{
				// The tag carries the password field to CheckBoxClickListenerImpl, so the listener
				// needs no reference to this dialog.
				checkBox.setTag(tempPass);
			}
		}
		user = tempUser;
		pass = tempPass;
		
		Dialog ret = new AlertDialog.Builder( this )
		.setCancelable(false)
		.setIcon( android.R.drawable.ic_dialog_alert )
		.setView( view )
		.setTitle( R.string.SS22 )
		.setPositiveButton( R.string.SS16, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				// Text is read when the button is pressed, not when the dialog is built.
				String stUser = user.getText().toString();
				String stPass = pass.getText().toString();
				serviceSetAuth( stUser, stPass );
			}
		})
		.setNegativeButton( R.string.SS17, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				serviceSetExit();
				finish();
			}
		})
		.create();
		
		return ret;
	}
	
	/**
	 * This one and the three builders below share one shape: a message, no cancel, and a single
	 * button that makes the service exit and finishes the activity.
	 */
	private Dialog getDialogSessionRefused()
	{
		Dialog ret = new AlertDialog.Builder( this )
		.setCancelable(false)
		.setMessage( R.string.SS35 )
		.setPositiveButton( R.string.SS16, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				serviceSetExit();
				finish();
			}
		})
		.create();
		
		return ret;
	}
	
	private Dialog getDialogHelloError()
	{
		Dialog ret = new AlertDialog.Builder( this )
		.setCancelable(false)
		.setMessage( R.string.SS58 )
		.setPositiveButton( R.string.SS16, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				serviceSetExit();
				finish();
			}
		})
		.create();
		
		return ret;
	}
	
	private Dialog getDialogVersionError()
	{
		Dialog ret = new AlertDialog.Builder( this )
		.setCancelable(false)
		.setMessage( R.string.SS36 )
		.setPositiveButton( R.string.SS16, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				serviceSetExit();
				finish();
			}
		})
		.create();
		
		return ret;
	}
	
	private Dialog getDialogCameraError()
	{
		Dialog ret = new AlertDialog.Builder( this )
		.setCancelable(false)
		.setMessage( R.string.SS58 )
		.setPositiveButton( R.string.SS16, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface d, int which )
			{
				serviceSetExit();
				finish();
			}
		})
		.create();
		
		return ret;
	}
	
	/**
	 * Shows or hides the password by swapping the field's input type; clicks from a non-CheckBox
	 * view, or a checkbox without a TextView tag, change nothing.
	 */
	private class CheckBoxClickListenerImpl implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			CheckBox checkBox = null;
			TextView passText = null;
			boolean isChecked = false;
			
			if( v instanceof CheckBox )
			{
				checkBox = (CheckBox)v;
			}
			if( checkBox != null )
			{
				isChecked = checkBox.isChecked();
				
				Object tag = checkBox.getTag();
				if( tag instanceof TextView )
				{
					passText = (TextView)tag;
				}
			}
			if( passText != null )
			{
				int flag;
				
				if( true == isChecked )
				{
					// Checked adds the visible-password variation, so characters are shown;
					// unchecked keeps only the masking variation.
					flag = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				}
				else
				{
					flag = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				
				passText.setInputType( flag );
			}
		}
	}
}
