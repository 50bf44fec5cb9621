/*
 * Icon that shows either pause or record: the static table maps index PAUSE to the pause image and
 * REC to the record image, and the table is handed to IndexIconView.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvetro.everio_sync_v1.R;

public class StatusIconView extends IndexIconView {

    public static final int PAUSE = 0;
    public static final int REC = 1;
    public static final int COUNT = REC + 1;

    private static final int[] RESOURCES = new int[COUNT];
    
    static {
        RESOURCES[PAUSE] = R.drawable.icon_pause;
        RESOURCES[REC] = R.drawable.icon_rec;
    }
    
    public StatusIconView(Context context, AttributeSet attrs) {
        super(context, attrs, RESOURCES);
    }
    
}
