/*
 * Draws images on a SurfaceView. setStream decodes one image from a stream, shrinks it while
 * decoding and letterboxes it into the surface, and setDefault draws the on or off bitmap taken
 * from XML attributes. The surface callbacks maintain readyFlag and the current size, and both
 * draw paths do nothing unless the surface exists and both sizes are positive. surfaceChanged
 * stores the new size under the lock that setStream also holds, then redraws the last default
 * image. With debug on, each streamed frame also gets an overlay showing frames per second and a
 * frame counter.
 */
package com.renvetro.everio_sync_v1.platform.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvetro.everio_sync_v1.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * イメージ表示
 */
public class SurfaceImageView extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * 画面いっぱいに伸ばし、アスペクト比を保持する。 表示されない部位が発生する。
     */
    public static final int FIT = 0;
    /**
     * フレームが重なった部位は削除される。 画面いっぱいに表示されるが表示されない部位が発生する場合がある。
     */
    public static final int OVER = 1;
    /**
     * 画像をキャンバスの中心へ表示。キャンバスより大きい場合は削除される
     */
    public static final int CENTER = 2;

    private final Resources resources;

    private final BitmapDrawable imageOn;
    private final BitmapDrawable imageOff;
    /**
     * The last setDefault arguments are kept so that surfaceChanged can redraw the same default
     * image at the new size.
     */
    private boolean isDefault = false;
    private int defaultType = CENTER;
    /**
     * Surface size used by every layout calculation; only surfaceChanged updates it, and a zero
     * value means nothing is drawn.
     */
    private int myWidth = 0;
    private int myHeight = 0;

    /**
     * Time at which the current ten-frame fps window began; it is -1 until the first debug frame.
     */
    private long prevMilliSec = -1;
    private boolean fpsFlag = false;
    private int fpsCount = 0;
    private int imgCount = 0;
    private double fps = 0;
    private static final int FPS_COUNT = 10;
    private static final String TAG = "EVERIO SurfaceImageView";
    private static final boolean D = false;

    /**
     * True between surfaceCreated and surfaceDestroyed; both draw methods skip drawing while it is
     * false.
     */
    private boolean readyFlag = false;

    private final SurfaceHolder holder;

    /**
     * Full decode to RGB_565, two bytes per pixel with no alpha; inSampleSize is rewritten before
     * each frame.
     */
    private final BitmapFactory.Options optDecode = new BitmapFactory.Options() {
        {
            inPreferredConfig = Bitmap.Config.RGB_565;
        }
    };

    /**
     * Bounds-only decode that fills outWidth and outHeight and returns no bitmap; its results size
     * the real decode.
     */
    private final BitmapFactory.Options optJustDecode = new BitmapFactory.Options() {
        {
            inJustDecodeBounds = true;
        }
    };

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param attrs
     *            属性
     */
    public SurfaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = context.getResources();

        // A view that has not been laid out reports 0 here, so nothing is drawn until
        // surfaceChanged supplies the real size.
        myWidth = getWidth();
        myHeight = getHeight();

        holder = getHolder();
        if (null != holder) {
            // Registers this view for the surface lifecycle callbacks that set readyFlag and the
            // size.
            holder.addCallback(this);
        }

        // 属性取得
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtAppView);
        // A non-bitmap drawable becomes null, and setDefault then draws nothing for that state.
        Drawable drawable_on = a.getDrawable(R.styleable.ExtAppView_image_on);
        Drawable drawable_off = a.getDrawable(R.styleable.ExtAppView_image_off);
        a.recycle();
        if (drawable_on instanceof BitmapDrawable) {
            this.imageOn = (BitmapDrawable) drawable_on;
        } else {
            this.imageOn = null;
        }
        if (drawable_off instanceof BitmapDrawable) {
            this.imageOff = (BitmapDrawable) drawable_off;
        } else {
            this.imageOff = null;
        }
    }

    /**
     * 画像セット
     * 
     * @param is
     *            画像の入力ストリーム
     */
    synchronized public void setStream(InputStream is) {
        if (null != is) {
            if (true == readyFlag) {
                // フレームがサーフェスより大きい場合はデコードは記録されたサイズより２の乗数寸法で処理される。
                if (0 < myWidth) {
                    if (0 < myHeight) {
                        // デコード取得
                        is.mark(Integer.MAX_VALUE);
                        // This first pass reads only the header; the mark just above lets the
                        // stream be rewound for the full decode.
                        BitmapFactory.decodeStream(is, null, optJustDecode);
                        // A frame smaller than the surface gives 0, for example 320x240 on
                        // 640x360, and the decoder treats that as no subsampling.
                        optDecode.inSampleSize = calcSampleSize(optJustDecode.outWidth,
                                optJustDecode.outHeight, myWidth, myHeight);
                        // Stream frames always use FIT whatever defaultType holds. The rect
                        // comes from the full-size bounds, so a subsampled bitmap is scaled back
                        // into it.
                        Rect rect = calcRect(optJustDecode.outWidth, optJustDecode.outHeight,
                                myWidth, myHeight, FIT);

                        // イメージ取得
                        Bitmap image = null;
                        try {
                            // A stream that cannot rewind throws here; the catch leaves image null
                            // and the frame is skipped.
                            is.reset();
                            image = BitmapFactory.decodeStream(is, null, optDecode);
                        } catch (Exception e) {
                            image = null;
                            System.gc();
                        }
                        if (null != image) {
                            // calcRect returns null when any dimension is zero, and then nothing
                            // is drawn.
                            if (null != rect) {
                                // 描画
                                Canvas canvas = holder.lockCanvas();
                                // lockCanvas returns null when the surface cannot be drawn, and
                                // the frame is then dropped.
                                if (null != canvas) {
                                    // Clear canvas
                                    canvas.drawARGB(0xff, 0x00, 0x00, 0x00);
                                    // 画像サイズ
                                    canvas.drawBitmap(image, null, rect, null);
                                    if (true == fpsFlag) {
                                        imgCount++;
                                        // Wrapping after 100000 keeps the counter inside its
                                        // six-character field.
                                        if (100000 < imgCount) {
                                            imgCount = 0;
                                        }

                                        if (prevMilliSec < 0) {
                                            prevMilliSec = System.currentTimeMillis();
                                        }

                                        // The rate is recomputed once every FPS_COUNT frames over
                                        // the elapsed window, for example 10 frames in 500 ms
                                        // gives 10000 / 500 = 20.0 fps, and between updates the
                                        // last result is shown.
                                        if (FPS_COUNT <= ++fpsCount) {
                                            fpsCount = 0;
                                            long milliSec = System.currentTimeMillis();

                                            fps = (double) (1000 * FPS_COUNT)
                                                    / (double) (milliSec - prevMilliSec);
                                            prevMilliSec = milliSec;
                                        }
                                        
                                        String strFps = String.format("%.4f", fps);
                                        String strImgCount = String.format("%6d", imgCount);
                                        // TextPaint keeps its default colour, black, so the text
                                        // shows on the white box.
                                        Paint tp = new TextPaint();
                                        
                                        Paint p = new Paint();
                                        p.setColor(Color.WHITE);
                                        int fontSize = 24;

                                        tp.setTextSize(fontSize);
                                        // White box from 2 px left of the rect centre to 200 px
                                        // right of it, and from fontSize + 2 above the centre to
                                        // below the second text line, placed behind the two lines
                                        // drawn next.
                                        canvas.drawRect(
                                                rect.centerX() - 2,
                                                rect.centerY() - fontSize - 2, 
                                                rect.centerX() + 200, 
                                                rect.centerY() + 2 * fontSize + 2,
                                                p);

                                        canvas.drawText("fps  :" + strFps, rect.centerX(),
                                                rect.centerY(), tp);
                                        canvas.drawText("count:" + strImgCount, rect.centerX(),
                                                rect.centerY() + fontSize + 2, tp);
                                    }
                                    holder.unlockCanvasAndPost(canvas);
                                }
                                // Each frame decodes a new bitmap, so it is released here once it
                                // has been drawn or dropped for lack of a canvas.
                                image.recycle();
                            }
                        }
                        try {
                            // Errors on close are ignored because the frame has already been
                            // handled.
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * デフォルト表示
     * 
     * @param isOn
     *            ONの場合は真
     * @param type
     *            表示タイプ
     */
    public void setDefault(boolean isOn, int type) {
        // The choice is stored even when nothing can be drawn yet, so surfaceChanged can draw it
        // later.
        isDefault = isOn;
        defaultType = type;

        BitmapDrawable image;
        if (true == isOn) {
            image = imageOn;
        } else {
            image = imageOff;
        }
        if (true == readyFlag) {
            if (0 < myWidth) {
                if (0 < myHeight) {
                    if (null != image) {
                        // Uses the drawable's intrinsic size, and unlike stream frames it honours
                        // the chosen type.
                        Rect rect = calcRect(image.getIntrinsicWidth(), image.getIntrinsicHeight(),
                                myWidth, myHeight, defaultType);
                        Canvas canvas = holder.lockCanvas();
                        if (null != canvas) {
                            // Clear canvas
                            canvas.drawARGB(0xff, 0x00, 0x00, 0x00);
                            image.setBounds(rect);
                            image.draw(canvas);
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * fpsデバッグ表示 true:表示 false:非表示
     * 
     * @param isFps
     */
    public void setDebug(boolean isFps) {
        // Also resets the frame counter shown in the overlay.
        fpsFlag = isFps;
        imgCount = 0;
    }

    /**
     * Surface変更イベント処理
     * 
     * @param holder
     * @param format
     * @param width
     * @param height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size pair is written under the lock that setStream holds, so a frame being decoded
        // sees either the old pair or the new one, never a mix.
        synchronized (this) {
            myWidth = width;
            myHeight = height;
        }
        // 再描画
        setDefault(isDefault, defaultType);
    }

    /**
     * Surface作成イベント処理
     * 
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Drawing is allowed from here on, but the size keeps its last value until surfaceChanged
        // arrives.
        readyFlag = true;
    }

    /**
     * Surface削除イベント処理
     * 
     * @param holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, both draw methods return early and do not lock the surface.
        readyFlag = false;
    }

    /**
     * 矩形計算
     * 
     * @param srcW
     *            表示する画像の幅
     * @param srcH
     *            表示する画像の高さ
     * @param dstW
     *            キャンバスの幅
     * @param dstH
     *            キャンバスの高さ
     * @param type
     *            表示タイプ
     * @return
     */
    private Rect calcRect(int srcW, int srcH, int dstW, int dstH, int type) {
        Rect ret = null;
        // Any type other than OVER or CENTER goes through the default label to FIT.
        switch (type) {
        case FIT:
        default:
            ret = calcRectFit(srcW, srcH, dstW, dstH);
            break;

        case OVER:
            ret = calcRectOver(srcW, srcH, dstW, dstH);
            break;

        case CENTER:
            ret = calcRectCenter(srcW, srcH, dstW, dstH);
        }

        return ret;
    }

    /**
     * 矩形計算
     * 
     * @param srcW
     *            表示する画像の幅
     * @param srcH
     *            表示する画像の高さ
     * @param dstW
     *            キャンバスの幅
     * @param dstH
     *            キャンバスの高さ
     * @return
     */
    private Rect calcRectFit(int srcW, int srcH, int dstW, int dstH) {
        Rect ret = null;

        // A zero dimension returns null, which both callers treat as nothing to draw, and this
        // check also keeps the aspect-ratio divisions from dividing by zero.
        if (0 == srcH) {
            ret = null;
        } else if (0 == dstH) {
            ret = null;
        } else if (0 == srcW) {
            ret = null;
        } else if (0 == dstW) {
            ret = null;
        } else {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            double srcAspect = (double) srcW / (double) srcH;
            double dstAspect = (double) dstW / (double) dstH;

            // Example: 1600x800 into 800x800 has source aspect 2.0 above 1.0, so width 800, height
            // 800 / 2.0 = 400, margin (800 - 400) / 2 = 200, giving Rect(0, 200, 800, 600).
            if (srcAspect > dstAspect) {
                // 横が大きいので上下をあける
                left = 0;
                right = dstW;
                int h = (int) ((double) dstW / srcAspect);
                int mH = (dstH - h) / 2;
                top = mH;
                bottom = mH + h;
            } else if (srcAspect < dstAspect) {
                // 縦が大きい
                top = 0;
                bottom = dstH;
                // Example: 600x800 into 800x600 has aspect 0.75 below 1.33, so height 600, width
                // 450, margin 175, giving Rect(175, 0, 625, 600).
                int w = (int) ((double) dstH * srcAspect);
                int mW = (dstW - w) / 2;
                left = mW;
                right = mW + w;
            } else {
                top = 0;
                bottom = dstH;
                left = 0;
                right = dstW;
            }

            ret = new Rect(left, top, right, bottom);
        }

        return ret;
    }

    /**
     * 矩形計算
     * 
     * @param srcW
     *            表示する画像の幅
     * @param srcH
     *            表示する画像の高さ
     * @param dstW
     *            キャンバスの幅
     * @param dstH
     *            キャンバスの高さ
     * @return
     */
    private Rect calcRectOver(int srcW, int srcH, int dstW, int dstH) {
        Rect ret = null;

        if (0 == srcH) {
            ret = null;
        } else if (0 == dstH) {
            ret = null;
        } else if (0 == srcW) {
            ret = null;
        } else if (0 == dstW) {
            ret = null;
        } else {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            double srcAspect = (double) srcW / (double) srcH;
            double dstAspect = (double) dstW / (double) dstH;

            // This is the opposite of FIT: the image covers the whole surface and the overflow
            // lies off-canvas. Example: 1600x800 into 800x800 gives width 1600, margin (800 -
            // 1600) / 2 = -400, giving Rect(-400, 0, 1200, 800).
            if (srcAspect > dstAspect) {
                // 横が大きいので左右を削る
                top = 0;
                bottom = dstH;
                int w = (int) ((double) dstH * srcAspect);
                int mW = (dstW - w) / 2;
                left = mW;
                right = mW + w;
            } else if (srcAspect < dstAspect) {
                // 縦が大きいので上下を削る
                left = 0;
                right = dstW;
                int h = (int) ((double) dstW / srcAspect);
                int mH = (dstH - h) / 2;
                top = mH;
                bottom = mH + h;
            } else {
                top = 0;
                bottom = dstH;
                left = 0;
                right = dstW;
            }

            ret = new Rect(left, top, right, bottom);
        }

        return ret;
    }

    /**
     * 矩形計算
     * 
     * @param srcW
     *            表示する画像の幅
     * @param srcH
     *            表示する画像の高さ
     * @param dstW
     *            キャンバスの幅
     * @param dstH
     *            キャンバスの高さ
     * @return
     */
    private Rect calcRectCenter(int srcW, int srcH, int dstW, int dstH) {
        Rect ret = null;
        if (0 == srcH) {
            ret = null;
        } else if (0 == dstH) {
            ret = null;
        } else if (0 == srcW) {
            ret = null;
        } else if (0 == dstW) {
            ret = null;
        } else {
            // Draws at natural size. Example: 100x50 on 800x600 gives Rect(350, 275, 450, 325); a
            // source larger than the surface gets negative offsets and is cut at the edges.
            int left = (dstW - srcW) / 2;
            int top = (dstH - srcH) / 2;

            int right = left + srcW;
            int bottom = top + srcH;

            ret = new Rect(left, top, right, bottom);
        }

        return ret;
    }

    /**
     * Bitmap.Optionsに設定する縮小サイズを計算
     * 
     * @param srcW
     *            表示する画像の幅
     * @param srcH
     *            表示する画像の高さ
     * @param dstW
     *            キャンバスの幅
     * @param dstH
     *            キャンバスの高さ
     * @return
     */
    private int calcSampleSize(int srcW, int srcH, int dstW, int dstH) {
        // Integer ratios per axis, and the larger one is used. Example: 1920x1080 on 640x540 gives
        // 3 and 2, so 3 is returned.
        int sampleW = srcW / dstW;
        int sampleH = srcH / dstH;
        int sampleSize = sampleW > sampleH ? sampleW : sampleH;
        return sampleSize;
    }

}
