package com.renvetro.everio_sync_v1.platform.preference;

import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvetro.everio_sync_v1.R;

/**
 * An int chosen on a seek bar. Under KEY_PREF_LOC_PERIOD it is the location interval in seconds
 * (location_period_* integers): step 0 is off (0), step n is min + add * (n - 1). Under any other
 * key it is the video part length: the step is kept, and shown as min + add * step seconds
 * (video_length_* integers). A change calls Callback.onLocationIntervalChanged with the value.
 */
public class LocationIntervalPreference extends DialogPreference {

	public interface Callback {
		void onLocationIntervalChanged(int interval);
	}

	private Callback callback;
	private final boolean location;
	private final int max;
	private final int add;
	private final int min;
	private SeekBar seekBar;

	public LocationIntervalPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		location = context.getString(R.string.KEY_PREF_LOC_PERIOD).equals(getKey());
		max = res.getInteger(location ? R.integer.location_period_max : R.integer.video_length_max);
		add = res.getInteger(location ? R.integer.location_period_add : R.integer.video_length_add);
		min = res.getInteger(location ? R.integer.location_period_min_value : R.integer.video_length_min_value);
		setDialogLayoutResource(R.layout.location_interval_dialog);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** The value kept for a step of the seek bar. */
	private int value(int step) {
		if (!location) {
			return step;
		}
		return (step == 0) ? 0 : min + add * (step - 1);
	}

	/** Seconds shown for a step, 0 for off. */
	private int seconds(int step) {
		return location ? value(step) : min + add * step;
	}

	private int step(int value) {
		if (!location) {
			return value;
		}
		return (value <= 0) ? 0 : (value - min) / add + 1;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		final TextView text = (TextView) view.findViewById(R.id.location_interval_dialog_value);
		final TextView unit = (TextView) view.findViewById(R.id.location_interval_dialog_unit);
		seekBar = (SeekBar) view.findViewById(R.id.location_interval_dialog_seekbar);
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				int seconds = seconds(progress);
				text.setText((seconds == 0) ? getContext().getString(R.string.SS84) : String.valueOf(seconds));
				unit.setVisibility((seconds == 0) ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		};
		seekBar.setMax(max);
		seekBar.setProgress(step(getPersistedInt(0)));
		seekBar.setOnSeekBarChangeListener(listener);
		listener.onProgressChanged(seekBar, seekBar.getProgress(), false);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		int value = value(seekBar.getProgress());
		if (positiveResult && value != getPersistedInt(-1) && persistInt(value) && callback != null) {
			callback.onLocationIntervalChanged(value);
		}
	}
}
