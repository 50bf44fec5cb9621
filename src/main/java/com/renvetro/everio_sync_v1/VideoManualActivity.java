/*
 * Lets the user pick a start time, as hours and minutes, and a clip length for one video, then
 * opens DownloadActivity for that range. The video's index, date and duration in seconds come in
 * as intent extras. The time picker and seek bar listeners keep startPoint and lengthValue current
 * and displayed, and onClickDownload fits the range into the video before launching.
 */
package com.renvetro.everio_sync_v1;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

public class VideoManualActivity extends CustomActivity
{
	static private final String TAG = "EVERIO VideoManualActivity";
	static private final boolean D = false;
	
	/**
	 * Starting positions for the picker and the seek bar progress.
	 */
	static private final int INIT_HOUR   = 0;
	static private final int INIT_MINUTE = 0;
	static private final int INIT_LENGTH = 0;
	
	/**
	 * Extra keys are prefixed with this class name, so they differ from the same-named keys of
	 * other activities.
	 */
	public  static final String BASE         = VideoManualActivity.class.getName();
	public  static final String KEY_INDEX    = BASE + "key_index";
	public  static final String KEY_DATE     = BASE + "key_date";
	public  static final String KEY_DURATION = BASE + "key_duration";
	
	private TextView startPointTextView;
	private TextView lengthTextView;
	private int startPoint;
	private int lengthValue;
	/**
	 * The seek bar runs from 0 to lengthMax, and a progress maps to lengthAdd * progress +
	 * lengthMinValue.
	 */
	private int lengthMax;
	private int lengthAdd;
	private int lengthMinValue;
	private int duration;
	private int index;
	private int hourMax;
	private int minuteMax;
	private String date;
	
	@Override
	public int getContentViewId()
	{
		return R.layout.video_manual;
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
		
		clearTitleImage();
		
		Intent intent = this.getIntent();
		// Missing extras leave index and duration at -1.
		index    = intent.getIntExtra( KEY_INDEX, -1 );
		date     = intent.getStringExtra( KEY_DATE );
		duration = intent.getIntExtra( KEY_DURATION, -1 );
		
		// These set the latest start the picker allows; for example, a duration of 5430 gives
		// hourMax 1 and minuteMax (5430 % 3600) / 60 = 30, which is 01:30.
		hourMax   = duration / 3600;
		minuteMax = ( duration % 3600 ) / 60;
		
		if( date != null )
		{
			setTitleText( date );
		}
		else
		{
			setTitleText( R.string.SS12 );
		}
		
		startPointTextView = (TextView)findViewById( R.id.video_manual_text_start_point );
		lengthTextView     = (TextView)findViewById( R.id.video_manual_text_length );
		
		Resources res = getResources();
		lengthMax      = res.getInteger( R.integer.video_length_max );
		lengthAdd      = res.getInteger( R.integer.video_length_add );
		lengthMinValue = res.getInteger( R.integer.video_length_min_value );
		
		// This uses the seek bar formula with progress INIT_LENGTH, so the shown length matches the
		// initial thumb position.
		lengthValue = lengthAdd * INIT_LENGTH + lengthMinValue;
		startPoint = 0; 
		
		TimePicker timePicker = (TimePicker)findViewById( R.id.video_manual_time_picker );
		if( timePicker != null )
		{
			timePicker.setIs24HourView( true );
			timePicker.setCurrentHour( INIT_HOUR );
			timePicker.setCurrentMinute( INIT_MINUTE );
			// Blocking descendant focus keeps the picker's inner text fields from taking focus, so
			// the time is changed through the picker's own controls.
			timePicker.setDescendantFocusability( TimePicker.FOCUS_BLOCK_DESCENDANTS );
			timePicker.setOnTimeChangedListener( new OnTimeChangedListenerImpl() );
		}
		
		SeekBar seekBar = (SeekBar)findViewById( R.id.video_manual_seek_bar );
		if( seekBar != null )
		{
			seekBar.setProgress(INIT_LENGTH);
			seekBar.setMax(lengthMax);
			seekBar.setOnSeekBarChangeListener( new OnSeekBarChangeListenerImpl() );
		}
		
		setLengthTextView( lengthValue );
		setStartPointTextView( INIT_HOUR, INIT_MINUTE );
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
	
	@Override
	protected void actionServiceConnected()
	{	
	}
	
	@Override
	public void actionServiceDisconnected()
	{
	}
	
	/**
	 * Fits the range into the video before launching. With a duration of 600, a length of 900
	 * becomes 600 starting at 0, and a length of 300 starting at 420 (ending at 720) moves its
	 * start to 300. The activity then finishes, so going back skips this screen.
	 */
	public void onClickDownload( View v )
	{
		Intent intent = new Intent( getApplicationContext(), DownloadActivity.class );
		
		if( lengthValue > duration )
		{
			lengthValue = duration;
			startPoint  = 0;
		}
		else
		{
			int endPoint = startPoint + lengthValue;
			if( endPoint > duration )
			{
				startPoint = duration - lengthValue;
			}
		}
		
		intent.putExtra( DownloadActivity.KEY_INDEX, index );
		intent.putExtra( DownloadActivity.KEY_DATE, date );
		intent.putExtra( DownloadActivity.KEY_DURATION, lengthValue );
		intent.putExtra( DownloadActivity.KEY_START_POINT, startPoint );
		startActivity( intent );
		
		finish();
	}
	
	/**
	 * Formats, for example, hour 1 and minute 5 as "01h05m".
	 */
	private void setStartPointTextView( int hour, int minute )
	{
		if( startPointTextView != null )
		{
			StringBuilder builder = new StringBuilder();
			builder.append( String.format( "%1$02d", hour   ) )
			       .append( "h" )
			       .append( String.format( "%1$02d", minute ) )
			       .append( "m" );
			startPointTextView.setText( builder.toString() );
		}
	}
	
	private void setLengthTextView( int length )
	{
		if( lengthTextView != null )
		{
			lengthTextView.setText(String.valueOf(length));
		}
	}
	
	private class OnSeekBarChangeListenerImpl implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged( SeekBar view, int progress, boolean fromUser )
		{
			// For example, with lengthAdd 30 and lengthMinValue 30, a progress of 2 gives 90.
			lengthValue = lengthAdd * progress + lengthMinValue;
			setLengthTextView( lengthValue );
		}
		@Override
		public void onStartTrackingTouch( SeekBar seekBar )
		{
		}
		@Override
		public void onStopTrackingTouch( SeekBar seekBar )
		{
		}
	}
	
	/**
	 * Keeps the start time within the video. With a duration of 5430, picking 1:45 (6300 seconds)
	 * snaps the minute to 30, and picking 2:30 snaps the hour to 1; either way startPoint becomes
	 * 5400.
	 */
	private class OnTimeChangedListenerImpl implements TimePicker.OnTimeChangedListener
	{
		@Override
		public void onTimeChanged( TimePicker view, int hour, int minute )
		{
			int second = 3600*hour + 60*minute;
			
			if( second > duration )
			{
				if( minute != minuteMax )
				{
					view.setCurrentMinute( minuteMax );
				}
				else
				{
					view.setCurrentHour( hourMax );
				}
				minute = minuteMax;
				hour   = hourMax;
			}
			
			startPoint = 3600*hour + 60*minute;
			setStartPointTextView( hour, minute );
		}
	}
}
