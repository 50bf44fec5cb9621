/*
 * Battery icon that uses the index logic of IndexIconView over seven drawables. COUNT is 7, AC is
 * index 6, and the constructor starts at index COUNT - 2, which is 5.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.everio_sync_v1.R;

public class BatteryIconView extends IndexIconView {
	
    /**
     * Filled in the static block below, and its length defines COUNT and AC.
     */
    private static final int[] RESOURCES = new int[7];

    public static final int COUNT = RESOURCES.length;
    public static final int AC = COUNT - 1;

    static {
        RESOURCES[0] = R.drawable.icon_battery_r0;
        RESOURCES[1] = R.drawable.icon_battery_r1;
        RESOURCES[2] = R.drawable.icon_battery_y1;
        RESOURCES[3] = R.drawable.icon_battery_y2;
        RESOURCES[4] = R.drawable.icon_battery_g2;
        RESOURCES[5] = R.drawable.icon_battery_g3;
        RESOURCES[6] = R.drawable.icon_battery_ac;            
    }

    public BatteryIconView(final Context context, final AttributeSet attrs) {
    	super(context, attrs, RESOURCES);
    	// Replaces index 0, which the base constructor has already shown.
    	setIndex(BatteryIconView.COUNT - 2);
    }
}
