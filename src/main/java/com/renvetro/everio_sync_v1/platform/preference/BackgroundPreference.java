/*
 * Shows a dialog with no OK button whose list takes its names from background_list and, for each
 * row, the portrait picture from BG_RES.IDS_PORTRAIT at the matching entry of background_id. A tap
 * on a row saves that entry, closes the dialog and then notifies the callback given to
 * setCallback.
 */
package com.renvetro.everio_sync_v1.platform.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.everio_sync_v1.BG_RES;
import com.renvetro.everio_sync_v1.R;

/**
 * Picks one of the backgrounds of BG_RES from a list (their names and pictures), keeps its index
 * and calls Callback.onChanged.
 */
public class BackgroundPreference extends DialogPreference {

	public interface Callback {
		void onChanged();
	}

	private Callback callback;

	public BackgroundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.select_background);
		// With no positive button, only a tap on a row saves anything; closing the dialog any
		// other way keeps the old value.
		setPositiveButtonText(null);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		ListView list = (ListView) view.findViewById(R.id.select_background_view);
		// background_id and background_list must be parallel: row n shows IDS_PORTRAIT[ids[n]] and
		// saves ids[n], so row 2 with ids[2] = 5 saves 5, not 2.
		final int[] ids = getContext().getResources().getIntArray(R.array.background_id);
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.select_background_item,
				getContext().getResources().getStringArray(R.array.background_list)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The drawable is set on every call, so a recycled row never keeps the picture of
				// an earlier position.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setCompoundDrawablesWithIntrinsicBounds(BG_RES.IDS_PORTRAIT[ids[position]], 0, 0, 0);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				persistInt(ids[position]);
				getDialog().dismiss();
				// The callback is null until setCallback is called.
				if (callback != null) {
					callback.onChanged();
				}
			}
		});
	}
}
