/*
 * Zoom panel: the tele and wide buttons send their touch events to this view's touch listener, so
 * the handling sees presses as touch events rather than clicks. setZoomLevel passes a level on to
 * the zoombar found in the layout.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.everio_sync_v1.R;

public class ZoomControlView extends BaseRemoconView {

    private ZoombarView zoombar;

    /**
     * Does nothing until onInit has found the zoombar; the bar itself clamps the level.
     */
    public void setZoomLevel(int level) {
        if (null != this.zoombar) {
            this.zoombar.setZoomLevel(level);
        }
    }
    
    public ZoomControlView(Context context) {
        this(context, null);
    }
    
    public ZoomControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.zoom_control);
    }
    
    @Override
    protected void onInit(View view) {
        if (null != view) {
            ImageButton button = (ImageButton)view.findViewById(R.id.zoom_control_ibtn_zoom_tele);
            if (null != button) {
                button.setOnTouchListener(this);
            }
            
            button = (ImageButton)view.findViewById(R.id.zoom_control_ibtn_zoom_wide);
            if (null != button) {
                button.setOnTouchListener(this);
            }
            
            // Stays null if the layout has no zoombar, and setZoomLevel then does nothing.
            this.zoombar = (ZoombarView)view.findViewById(R.id.zoom_control_view_zoombar);
        }
    }

}
