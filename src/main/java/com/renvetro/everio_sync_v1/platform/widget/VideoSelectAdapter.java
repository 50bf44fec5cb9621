/*
 * List adapter that shows each string item as a start point next to its row number, counting from
 * one, and reuses row views through a ViewHolder kept in each view's tag.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvetro.everio_sync_v1.R;

public class VideoSelectAdapter extends ArrayAdapter<String>{

    private final LayoutInflater inflater;

    public VideoSelectAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        String info = getItem(position);
        ViewHolder holder = null;

        if(null != convertView) {
            v = convertView;
            // A recycled row is expected to carry the ViewHolder tag that was set when it was
            // inflated.
            holder = (ViewHolder)v.getTag();
        } else {
            v = inflater.inflate(R.layout.video_select_item, parent, false);
            if(null != v) {
                // The holder is created only when inflation returns a view; otherwise the null
                // view is returned unbound.
                holder = new ViewHolder();
                holder.number = (TextView)v.findViewById(R.id.video_select_item_number);
                holder.startPoint = (TextView)v.findViewById(R.id.video_select_item_start_point);
                v.setTag(holder);
            }
        }

        if(null != holder) {
            // Row numbers start at 1, so position 0 shows "1".
            holder.number.setText(String.valueOf(position + 1));
            holder.startPoint.setText(info);
        }

        return v;
    }

    /**
     * Holds a row's two text views so that rebinding skips findViewById.
     */
    public static class ViewHolder{
        public TextView number;
        public TextView startPoint;
    }

}
