/*
 * Remote-control panel for recording: it hooks the record start, record stop and snapshot buttons
 * of its layout to this view's click handling, blinks a recording indicator, and shows a short
 * "SNAPSHOT" toast when the snapshot button is pressed. Two flags stop repeats: animFlag keeps the
 * blink from restarting while it runs, and toastFlag blocks a second toast until the delayed
 * handler task clears it.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvetro.everio_sync_v1.R;

public class MonitorRecControlView extends BaseRemoconView {
	
    private ImageButton recStopButton;
    private ImageView recStartAnimView;
	/**
	 * Created in the constructor, so the delayed toast cancel runs on the looper of the thread
	 * that built the view.
	 */
	private final Handler handler;
	private Animation blinkAnimation;
	private String snapshot;
	private boolean toastFlag;
	private Toast toast;
	private boolean animFlag;
	
	public MonitorRecControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, R.layout.rec_control);
		handler = new Handler();
		blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
		// onClick compares each clicked view's tag with this string to pick out the snapshot
		// button.
		snapshot = context.getString(R.string.remocon_code_snapshot);
		// A single toast, pinned to the top-left corner, is reused for every snapshot press.
		toast = Toast.makeText(context, "SNAPSHOT", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.LEFT, 0, 0);
		toastFlag = false;
		animFlag = false;
	}

	public MonitorRecControlView(Context context) {
		this(context, null);
	}
	
	public MonitorRecControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void startRecStartAnimation() {
		// animFlag is set even when the indicator view is missing, so later calls do nothing until
		// stopRecStartAnimation clears it.
		if (false == animFlag) {
			animFlag = true;
			if (null != this.recStartAnimView) {
				this.recStartAnimView.setVisibility(View.VISIBLE);
				this.recStartAnimView.startAnimation(this.blinkAnimation);
			}
		}
	}
	
	public void stopRecStartAnimation() {
		if (null != this.recStartAnimView) {
			this.recStartAnimView.setVisibility(View.INVISIBLE);
			this.recStartAnimView.clearAnimation();
		}
		animFlag = false;
	}
	
	public void enableRecStopButton() {
	}
	
	public void disableRecStopButton() {
	}
	
	@Override
	public void onClick(View v) {
		// The base handling runs first for every button, and the snapshot toast is added on top of
		// it.
		super.onClick(v);
		if (null != v) {
			Object objCode = v.getTag();
			String code = null;
			if (objCode instanceof String) {
				code = new String((String)objCode);
			}
			if (null != code && true == code.equals(this.snapshot)) {
				// While toastFlag is true, further snapshot presses in the 2000 ms window are
				// ignored; the posted task cancels the toast and clears the flag.
				if (false == toastFlag) {
					toastFlag = true;
					this.toast.show();
					this.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MonitorRecControlView.this.toast.cancel();
							MonitorRecControlView.this.toastFlag = false;
						}
					}, 2000);
				}
			}
		}
	}
	
	@Override
	protected void onInit(View view) {
	    ImageButton button = null;
	    if (null != view) {
	        button = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_start);
	        if (null != button) {
	            button.setOnClickListener(this);
	        }
	        
	        button = (ImageButton)view.findViewById(R.id.rec_control_ibtn_rec_stop);
            if (null != button) {
                button.setOnClickListener(this);
                this.recStopButton = button;
            }

	        button = (ImageButton)view.findViewById(R.id.rec_control_ibtn_snapshot);
            if (null != button) {
                button.setOnClickListener(this);
            }
            
            // Stays null if the layout has no such image, and then the start and stop calls only
            // toggle animFlag.
            this.recStartAnimView = (ImageView)view.findViewById(R.id.rec_control_image_rec_start_recording);
	    }
	}
}
