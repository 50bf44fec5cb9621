/*
 * Zoom position bar of fourteen markers, of which setZoomLevel leaves only the one for the given
 * level visible. The constructor inflates the layout into this FrameLayout and looks up the
 * markers by id; marker ids 1 to 14 fill indices 0 to 13.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renvetro.everio_sync_v1.R;

public class ZoombarView extends FrameLayout {

    /**
     * MAX is a compile-time constant, so sizing the array with it before its declaration still
     * gives 14 slots.
     */
    private final View[] markers = new View[MAX];
    private static final int MAX = 14;

    private static final String TAG = "EVERIO ZoombarView";
    private static final boolean D = false;

    /**
     * Each shorter constructor ends here with R.layout.zoom_bar, so the markers are looked up once
     * during construction.
     */
    public ZoombarView(Context context, AttributeSet attrs, int defStyle, int layoutID) {
        super(context, attrs, defStyle);
       initView(context, layoutID);
    }
    
    public ZoombarView(Context context) {
        this(context, null);
    }
    
    public ZoombarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ZoombarView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.layout.zoom_bar);
    }
    
    public void setZoomLevel(int level) {
        // Levels out of range are clamped: 20 shows marker 14 (index 13) and -3 shows the first
        // marker.
        if (level >= MAX) {
            level = MAX - 1;
        } else if (level < 0) {
            level = 0;
        }
        for (int i = 0; i < MAX; i++) {
            View v = this.markers[i];
            if (null != v) {
                if (i == level) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps each marker's space, so the bar's layout does not shift as
                    // the level changes.
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    private View initView(Context context, int layoutID) {
        LayoutInflater inflater = null;
        View view = null;

        if (null != context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (null != inflater) {
            // attachToRoot is true, so the inflated views become children of this layout and the
            // returned view is this layout itself.
            view = inflater.inflate(layoutID, this, true);
        }
        if (null != view) {
            // Markers missing from the layout stay null, and setZoomLevel skips them.
            this.markers[0] = view.findViewById(R.id.zoombar_marker_1);
            this.markers[1] = view.findViewById(R.id.zoombar_marker_2);
            this.markers[2] = view.findViewById(R.id.zoombar_marker_3);
            this.markers[3] = view.findViewById(R.id.zoombar_marker_4);
            this.markers[4] = view.findViewById(R.id.zoombar_marker_5);
            this.markers[5] = view.findViewById(R.id.zoombar_marker_6);
            this.markers[6] = view.findViewById(R.id.zoombar_marker_7);
            this.markers[7] = view.findViewById(R.id.zoombar_marker_8);
            this.markers[8] = view.findViewById(R.id.zoombar_marker_9);
            this.markers[9] = view.findViewById(R.id.zoombar_marker_10);
            this.markers[10] = view.findViewById(R.id.zoombar_marker_11);
            this.markers[11] = view.findViewById(R.id.zoombar_marker_12);
            this.markers[12] = view.findViewById(R.id.zoombar_marker_13);
            this.markers[13] = view.findViewById(R.id.zoombar_marker_14);
        }
        
       return view;
    }

}
