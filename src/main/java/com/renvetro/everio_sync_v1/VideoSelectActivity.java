/*
 * Splits one video into consecutive segments of a fixed length and lists each as an "hh:mm:ss -
 * hh:mm:ss" row. Tapping a row opens DownloadActivity for that segment, while onClickManual hands
 * the same video to VideoManualActivity. The segment length comes from a stored step preference,
 * scaled by the resource values that the manual screen's seek bar also uses.
 */
package com.renvetro.everio_sync_v1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.renvetro.everio_sync_v1.platform.widget.VideoSelectAdapter;

public class VideoSelectActivity extends CustomListActivity
{
	static private final String TAG = "EVERIO VideoSelectActivity";
	static private final boolean D = false;
	
	public  static final String BASE         = VideoSelectActivity.class.getName();
	public  static final String KEY_INDEX    = BASE + "key_index";
	public  static final String KEY_DATE     = BASE + "key_date";
	public  static final String KEY_DURATION = BASE + "key_duration";
	
	/**
	 * Segment length in seconds; it is set in onCreate and read by onListItemClick and
	 * getTimeString.
	 */
	private int trimingLength;
	private int duration;
	private int index;
	
	private String date;
	
	@Override
	public int getContentViewId()
	{
		return R.layout.video_select;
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
		
		Resources res = getResources();
		int add      = res.getInteger( R.integer.video_length_add );
		int minValue = res.getInteger( R.integer.video_length_min_value );
		
		Intent intent = this.getIntent();
		index    = intent.getIntExtra( KEY_INDEX, -1 );
		duration = intent.getIntExtra( KEY_DURATION, -1 );
		date     = intent.getStringExtra( KEY_DATE );
		
		if( date != null )
		{
			setTitleText( date );
		}
		else
		{
			setTitleText( R.string.SS12 );
		}
		
		int       lengthStep = 0;
		int       s_start, s_end;
		
		SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if( s != null )
		{
			// An unset preference keeps step 0, so the segment length falls back to minValue.
			lengthStep = s.getInt( getString(R.string.KEY_PREF_MOV_DURATION), lengthStep );
		}
		
		// This uses the same formula as VideoManualActivity's seek bar, so the stored step plays
		// the role of a seek bar progress.
		trimingLength = lengthStep * add + minValue;
		
		VideoSelectAdapter adapter = new VideoSelectAdapter( getApplicationContext(), R.layout.video_select_item );
		
		s_start = 0;
		s_end   = 0;
		// The do-while adds at least one row even when the duration is 0 or -1. For example, a
		// length of 300 and a duration of 700 give rows starting at 0, 300 and 600, and the loop
		// stops once s_end reaches 900.
		do
		{
			s_end = s_start + trimingLength;
			adapter.add( getTimeString( s_start ) );
			s_start += trimingLength;
		} while( s_end < duration );
		
		setListAdapter( adapter );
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
	
	public void onClickManual( View v )
	{
		Intent intent = new Intent( getApplicationContext(), VideoManualActivity.class );
		
		intent.putExtra( VideoManualActivity.KEY_DATE, date );
		intent.putExtra( VideoManualActivity.KEY_INDEX, index );
		intent.putExtra( VideoManualActivity.KEY_DURATION, duration );
		startActivity( intent );
		
		// Finishing here means going back from the manual screen skips this list.
		finish();
	}
	
	@Override
	protected void actionServiceConnected()
	{
	}
	
	@Override
	public void actionServiceDisconnected()
	{
	}
	
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{
		// A row's position maps straight to its start; for example, row 2 with a length of 300
		// starts at 600. The full trimingLength is sent even for a last row whose shown end is
		// clipped.
		int startPoint = position * trimingLength;
		
		Intent intent = new Intent( getApplicationContext(), DownloadActivity.class );
		
		intent.putExtra( DownloadActivity.KEY_INDEX, index );
		intent.putExtra( DownloadActivity.KEY_DURATION, trimingLength );
		intent.putExtra( DownloadActivity.KEY_START_POINT, startPoint );
		intent.putExtra( DownloadActivity.KEY_DATE, date );
		startActivity( intent );
		
		super.onListItemClick(l, v, position, id);
		
		finish();
	}
	
	/**
	 * Renders the start and the end (start + trimingLength, capped at duration) as hh:mm:ss; for
	 * example, 3725 becomes 01:02:05.
	 */
	private String getTimeString( int second )
	{
		int hour, min, sec;
		int second_end = second + trimingLength;
		if( second_end > duration )
		{
			second_end = duration;
		}
		
		StringBuilder builder = new StringBuilder();
		hour  = second     / 3600;
		min   = second % 3600 / 60;
		sec   = second % 3600 % 60;
		builder.append( String.format( "%1$02d", hour ) )
		       .append( ":" )
		       .append( String.format( "%1$02d", min  ) )
		       .append( ":" )
		       .append( String.format( "%1$02d", sec  ) );
		
		builder.append( " - " );
		
		hour  = second_end / 3600;
		min   = second_end % 3600 / 60;
		sec   = second_end % 3600 % 60;
		builder.append( String.format( "%1$02d", hour ) )
		       .append( ":" )
		       .append( String.format( "%1$02d", min  ) )
		       .append( ":" )
		       .append( String.format( "%1$02d", sec  ) );
		
		return builder.toString();
	}
}
