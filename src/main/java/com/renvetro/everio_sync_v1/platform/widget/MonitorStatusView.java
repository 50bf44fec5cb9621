/*
 * Status strip for the remote monitor: it finds a status icon, a battery icon and a location icon
 * in its layout and offers setters that choose which image each one shows, by index. Each setter
 * checks its icon for null, so a call made before onInit has stored the icons, or on a layout that
 * lacks one, does nothing.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvetro.everio_sync_v1.R;

public class MonitorStatusView extends BaseRemoconView {

    private StatusIconView status;
    private BatteryIconView battery;
    private LocationIconView location;

    private static final String TAG = "EVERIO MonitorStateusView";
    private static final boolean D = false;
    
    public MonitorStatusView(Context context) {
        this(context, null);
    }
    
    public MonitorStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MonitorStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.monitor_status);
    }
    
    /**
     * REC and PAUSE select the two entries of StatusIconView's image table.
     */
    public void setStatusRec() {
        if (null != this.status) {
            this.status.setIndex(StatusIconView.REC);
        }
    }
    
    public void setStatusPause() {
        if (null != this.status) {
            this.status.setIndex(StatusIconView.PAUSE);
        }
    }
    
    /**
     * Valid, invalid and off are the three location states, each set as an index on the icon.
     */
    public void setLocationValid() {
        if (null != this.location) {
            this.location.setIndex(LocationIconView.VALID);
        }
    }
    
    public void setLocationInvalid() {
        if (null != this.location) {
            this.location.setIndex(LocationIconView.INVALID);
        }
    }
    
    public void setLocationOff() {
        if (null != this.location) {
            this.location.setIndex(LocationIconView.OFF);
        }
    }
    
    /**
     * The level is passed to the icon without a range check. Index AC is the one setBatteryLevelAc
     * uses.
     */
    public void setBatteryLevel(int level) {
        if (null != this.battery) {
            this.battery.setIndex(level);
        }
    }
    
    public void setBatteryLevelAc() {
        if (null != this.battery) {
            this.battery.setIndex(BatteryIconView.AC);
        }
    }
    
    @Override
    protected void onInit(View view) {
       // The casts throw ClassCastException if an id names a view of another type; an absent id
       // leaves the field null.
       if (null != view) {
           this.status = (StatusIconView)view.findViewById(R.id.monitor_status_view_status_icon);
           this.battery = (BatteryIconView)view.findViewById(R.id.monitor_status_view_battery_icon);
           this.location = (LocationIconView)view.findViewById(R.id.monitor_status_view_location_icon);
       }
    }

}
