/*
 * Footer bar of left and right buttons built on BaseRemoconView, which inflates the footer layout
 * and calls onInit to find the child views. Each mode setter sets the left picture and the
 * visibility of each side, and stores mode code strings from resources as button tags. A click
 * goes to BaseRemoconView.onClick, which reads the String tag and passes it to the registered
 * callback, so the tags set here are the codes callers receive.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvetro.everio_sync_v1.R;

/**
 * フッター
 *
 */
public class FooterView extends BaseRemoconView {
    /**
     * Two pictures for the left button, picked through INDEX_ON and INDEX_OFF, and INDEX_MAX is 2.
     */
    private static final int[] RESOURCES = new int[2];
    
    public static final int INDEX_MAX = RESOURCES.length;
    public static final int INDEX_ON = 0;
	public static final int INDEX_OFF = 1;
    static {
        RESOURCES[INDEX_ON]  = R.drawable.icon_bt_index_on;
        RESOURCES[INDEX_OFF] = R.drawable.icon_bt_index_off;
    }
    /**
     * The view fields have no initializers because onInit assigns them while the super constructor
     * runs, and an initializer such as "= null" would run afterwards and wipe them.
     */
    private ImageButton leftButton;
    private ImageView leftPict;
    private View leftArea;
    private ImageButton rightButton;
    private ImageView rightPict;
    private View rightArea;
    
    public interface Mode {
    	public static final int REC = 0;
    	public static final int INDEX_VIDEO = 1;
    	public static final int INDEX_IMAGE = 2;
    }

	/**
	 * Assigned only after super returns, so it is still null while onInit runs, and only the mode
	 * setters read it.
	 */
	private Context context;
	
	public FooterView(Context c) {
        this(c, null);
	}

	public FooterView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);		
	}

	public FooterView(Context c, AttributeSet attrs, int defStyle) {
        // The super constructor inflates the footer layout and calls onInit before the next line
        // runs.
        super(c, attrs, defStyle, R.layout.footer);
        this.context = c;
	}
	
	@Override
	protected void onInit(final View view) {
		if (view != null) {
			leftArea = view.findViewById(R.id.footer_area_left);
			leftButton = (ImageButton)view.findViewById(R.id.footer_ibtn_left);
			leftPict = (ImageView)view.findViewById(R.id.footer_pict_left);
			
			rightArea = view.findViewById(R.id.footer_area_right);
			rightButton = (ImageButton)view.findViewById(R.id.footer_ibtn_right);
			rightPict = (ImageView)view.findViewById(R.id.footer_pict_right);
		
			// Only click listeners are registered, so these buttons never produce the pressed or
			// released callbacks.
			if (leftButton != null) { leftButton.setOnClickListener(this); }
			if (rightButton != null) { rightButton.setOnClickListener(this); }
			
		}
	}
	
	/*
	 * 設定
	 */
	public void setModeRec() {
		// In record mode the left button shows the ON picture and its click sends the video index
		// code, and the right side is hidden.
		setLeftPict(RESOURCES[INDEX_ON]);
		setLeftAreaVisibility(true);
		setLeftTag(context.getString(R.string.remocon_code_mode_video_index));
		
		setRightAreaVisibility(false);
	}

	public void setModeIndexVideo() {
		// In video index mode the left button shows the OFF picture and sends the record code, and
		// the right button sends the image index code.
		setLeftPict(RESOURCES[INDEX_OFF]);
		setLeftAreaVisibility(true);
		setLeftTag(context.getString(R.string.remocon_code_mode_rec));
		
		setRightAreaVisibility(true);
		setRightTag(context.getString(R.string.remocon_code_mode_image_index));
	}

	public void setModeIndexImage() {
		// Image index mode matches video index mode except that the right button sends the video
		// index code.
		setLeftPict(RESOURCES[INDEX_OFF]);
		setLeftAreaVisibility(true);
		setLeftTag(context.getString(R.string.remocon_code_mode_rec));
		
		setRightAreaVisibility(true);
		setRightTag(context.getString(R.string.remocon_code_mode_video_index));
	}

	/*
	 *  内部処理
	 */
	 private void setLeftAreaVisibility(boolean isVisible) {
		if (leftArea != null) {
			// INVISIBLE keeps the area's space in the layout, unlike GONE.
			if(true == isVisible)
				leftArea.setVisibility(View.VISIBLE);
			else
				leftArea.setVisibility(View.INVISIBLE);
		}		 
	 }

	 /**
	  * Each setter checks for null because findViewById returns null when the layout lacks that
	  * ID.
	  */
	 private void setLeftPict(int resId) {
		if (leftPict != null) {
			leftPict.setImageResource(resId);
		}		 
	 }
	 
	 private void setLeftTag(String tag) {
		if (leftButton != null) {
			leftButton.setTag(tag);
		}		 
	 }

	 private void setRightAreaVisibility(boolean isVisible) {
		if (rightArea != null) {
			if(true == isVisible)
				rightArea.setVisibility(View.VISIBLE);
			else
				rightArea.setVisibility(View.INVISIBLE);
		}		 
	 }

	 private void setRightPict(int resId) {
		if (rightPict != null) {
			rightPict.setImageResource(resId);
		}		 
	 }
	 
	 private void setRightTag(String tag) {
		if (rightButton != null) {
			rightButton.setTag(tag);
		}		 
	 }

}
