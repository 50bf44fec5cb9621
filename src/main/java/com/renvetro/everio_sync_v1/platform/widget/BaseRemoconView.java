package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 
 * リモコン系Viewの基底クラス
 *
 */
public abstract class BaseRemoconView extends FrameLayout
	implements View.OnClickListener,
		View.OnTouchListener {

	private final static boolean D = false;
	
	private final static String TAG = "EVERIO BaseRemoconView";
	
	/**
	 * コールバック
	 */
	public interface Callback {
		/**
		 * クリックイベント
		 * @param code イベント識別子
		 */
		public abstract void onClicked(final String code);

		/**
		 * 押下イベント
		 * @param code イベント識別子
		 */
		public abstract void onPressed(final String code);

		/**
		 * 押下解除イベント
		 * @param code イベント識別子
		 */
		public abstract void onReleased(final String code);
	}

	// コールバック
	private Callback callback = null;

/*
 * コンストラクタ
 */
	/**
	 * @see android.widget.FrameLayout#FrameLayout(Context)
	 */
    public BaseRemoconView(final Context context) {
        this(context, null);
    }

    /**
     * @see android.widget.FrameLayout#FrameLayout(Context, AttributeSet)
     */
    public BaseRemoconView(final Context context,
    	final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see android.widget.FrameLayout#FrameLayout(Context, AttributeSet, int)
     */
    public BaseRemoconView(final Context context,
    	final AttributeSet attrs, final int defStyle) {
        // The standard constructors never inflate a layout. Only the layoutId constructor inflates
        // and calls onInit.
        super(context, attrs, defStyle);
    }

    /**
     * 独自コンストラクタ
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyle デフォルトスタイル
     * @param layoutId レイアウト定義ファイルのリソースID
     */
	public BaseRemoconView(final Context context, final AttributeSet attrs, final int defStyle,
		final int layoutId) {
		this(context, attrs, defStyle);
		// The layout is attached into this FrameLayout. onInit runs inside the subclass's
		// super(...) call, before the subclass constructor body and field initializers. Fields set
		// there must have no initializer, and fields the subclass assigns afterwards are still
		// null.
		final View view = initView(context, layoutId);
		// view is null if context is null or no inflater was found, so onInit must accept null.
		onInit(view);
	}

/*
 * 独自処理
 */
	/**
	 * コールバック設定（通知先登録）
	 * @param cb コールバック
	 */
	public synchronized void setCallback(final Callback cb) {
		// Synchronized with getCallback, so a callback set on another thread is seen by the UI
		// thread.
		this.callback = cb;
	}

/*
 * イベント
 */
	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final Object tag = v.getTag();
			String code = null;
			// Only views whose tag is a String report events. The tag text is the code passed to
			// Callback.
			if (tag instanceof String) { code = new String((String) tag); }
			if (code != null) { callCallbackOnClicked(code); }
		}
	}

	/**
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the view still handles it and its click
		// listener still fires.
		boolean ret = false;
		final int action = event.getAction();
		if (v != null) {
			final Object tag = v.getTag();
			String code = null;
			if (tag instanceof String) { code = new String((String) tag); }
			if (code != null) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					callCallbackOnPressed(code);
					break;
				case MotionEvent.ACTION_UP:
				// CANCEL is treated like UP, so a press ended by either one still gets onReleased.
				case MotionEvent.ACTION_CANCEL:
					callCallbackOnReleased(code);
					break;
				default:
					break;
				}
			}
		}
		return ret;
	}

/*
 * 継承先で定義
 */
	/**
	 * 初期化処理（追加ViewのID等の取得設定を行う）
	 * @param view 追加Viewのレイアウト
	 */
	protected abstract void onInit(View view);

/*
 * プライベート
 */
	/**
	 * レイアウト定義ファイルのインストール
	 * @param context コンテキスト
	 * @param layout インストールするレイアウト定義のリソースID
	 * @return インストールされたレイアウト
	 */
	private View initView(final Context context, final int layout) {
		LayoutInflater inflater = null;
		View view = null;
		if (context != null) { inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
		if (inflater != null) { view = inflater.inflate(layout, this, true); }
		return view;
	}

	/**
	 * クリックイベント通知コールバックの呼出し
	 * @param code イベント識別子
	 */
	private void callCallbackOnClicked(final String code) {
		// The callback is read once into a local, so a concurrent setCallback(null) can't empty it
		// between the check and the call.
		final Callback cb = getCallback();
		if (cb != null) { cb.onClicked(code); }
	}

	/**
	 * 押下イベント通知コールバックの呼出し
	 * @param code イベント識別子
	 */
	private void callCallbackOnPressed(final String code) {
		final Callback cb = getCallback();
		if (cb != null) { cb.onPressed(code); }
	}

	/**
	 * 押下解除イベント通知コールバックの呼出し
	 * @param code イベント識別子
	 */
	private void callCallbackOnReleased(final String code) {
		final Callback cb = getCallback();
		if (cb != null) { cb.onReleased(code); }
	}

	/**
	 * コールバック取得
	 * @return 登録されているコールバック（未登録の場合はnullが返る）
	 */
	private synchronized Callback getCallback() {
		return this.callback;
	}

}
