/*
 * ImageView base class that shows one drawable out of a fixed array picked by index. Subclasses
 * pass their resource array to the constructor, which shows index 0. setIndex clamps out-of-range
 * values to the nearest end and also makes the view visible, and invisible hides it again.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public abstract class IndexIconView extends ImageView {
	
	private final int[] RESOURCE_IDS;
	private final int INDEX_COUNT;
	
	public IndexIconView(final Context context, final AttributeSet attrs, final int[] resourceIds) {
		super(context, attrs);
		this.RESOURCE_IDS = resourceIds;
		if (this.RESOURCE_IDS != null) {
			this.INDEX_COUNT = this.RESOURCE_IDS.length;
		} else {
			this.INDEX_COUNT = 0;
		}
		setIndex(0);
	}	    
	
	/**
	 * 表示パターンを変更
	 * @param index パターンインデックス
	 */
	public void setIndex(int index) {
        // With 7 IDs, for example, -3 becomes 0 and 9 becomes 6.
        if (index < 0) { index = 0; }
        else if (index >= this.INDEX_COUNT) { index = this.INDEX_COUNT - 1; }
        setImageResource(this.RESOURCE_IDS[index]);
        // So any change of index shows an icon again after it was hidden.
        visible();
	}
    
	/**
	 * 非表示からの表示を行う
	 */
	public void visible() {
        final int vis = getVisibility();
        if (View.INVISIBLE == vis || View.GONE == vis) {
            setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 表示から非表示にする
	 */
    public void invisible() {
        final int vis = getVisibility();
        // A GONE view is left GONE.
        if (View.VISIBLE == vis) {
            setVisibility(View.INVISIBLE);
        }
    }
	
}
