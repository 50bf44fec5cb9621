/*
 * Location status icon over three drawables with indexes INVALID 0, VALID 1 and OFF 2, and it
 * starts at OFF.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.everio_sync_v1.R;

public class LocationIconView extends IndexIconView {

	private static final int[] RESOURCES = new int[3];
	
    public static final int COUNT = RESOURCES.length;
	public static final int  INVALID = 0;
	public static final int  VALID = 1;
    public static final int  OFF = 2;
    
    static {
        RESOURCES[INVALID] = R.drawable.icon_gps_disable;
        RESOURCES[VALID] = R.drawable.icon_gps_on;
        RESOURCES[OFF] = R.drawable.icon_gps_off;
    }

    public LocationIconView(final Context context, final AttributeSet attrs) {
    	super(context, attrs, RESOURCES);
    	// Replaces index 0, which the base constructor has already shown.
    	setIndex(LocationIconView.OFF);
    }

}
