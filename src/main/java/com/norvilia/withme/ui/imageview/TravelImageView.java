/*
 * Slowly pans an enlarged bitmap diagonally from a randomly chosen corner and reports when the pan
 * ends. Setting an image goes through initCirclePaint, which queues a one-shot pre-draw step that
 * computes the scale, the start corner and a TravelState once the view has a size. startTravel,
 * stopTravel and resumeTravel drive a ValueAnimator whose updates move the shared matrix by the
 * change since the last frame, tracked in state.start. Setup can run after startTravel, so the
 * started flag lets the pre-draw step begin the pan itself.
 */
package com.norvilia.withme.ui.imageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;

import java.util.Random;

public class TravelImageView extends WMImageView {

    Matrix matrix = new Matrix();
    int fitMode = 0;
    int direction = 0;
    Bitmap bitmap;
    /**
     * Milliseconds of animation per pixel of horizontal travel, before clamping to
     * minDuration..maxDuration.
     */
    int speedFactor = 15;
    int maxDuration = 6000;
    int minDuration = 2000;
    float scale = 1;
    ValueAnimator animator;
    TravelState state;
    TravelAnimListener listener;
    /**
     * Set even before state exists, so the pre-draw setup can start travel later.
     */
    boolean started = false;
    boolean initialized = false;

    private final static int FIT_X = 0;
    private final static int FIT_Y = 1;

    public TravelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TravelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TravelImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initCirclePaint();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initCirclePaint();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The no-travel status image ends any running pan and notifies the listener instead of
        // setting up a new one.
        if (resId != R.drawable.status_no_travel) {
            initCirclePaint();
        } else {
            finishTravel();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initCirclePaint();
    }

    public void initCirclePaint() {
        if(getDrawable() != null) {
            Bitmap previous = bitmap;
            // Requires the drawable to be a BitmapDrawable, as the cast throws otherwise.
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            setScaleType(ScaleType.MATRIX);
            if (bitmap != previous) {
                initialized = false;
            }
            if (bitmap != null && !initialized) {
                initIconPaint();
            }
        }
    }

    protected void initIconPaint() {
        initialized = true;
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // matrix.reset below drops the translation a running animator has built up, so
                // that animator is cancelled first.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                float height = bitmap.getHeight();
                float width = bitmap.getWidth();
                int wWidth = getWidth();
                int wHeight = getHeight();
                matrix.reset();
                fitMode = ((wWidth * height <= wHeight * width) ? FIT_X : FIT_Y);
                Random random = new Random();
                direction = random.nextInt(4);
                // Whichever fitMode is chosen, scale is ten percent above the larger fit ratio, so
                // the image covers the view with room to pan. A 1000x500 view and a 2000x1000
                // bitmap give scale 0.55, a 1100x550 image, dx 100 and dy 50.
                scale = 1.1f * ((fitMode == FIT_X) ? Math.max(wHeight / height, wWidth / width) : Math.max(wHeight / height, wWidth / width));
                matrix.postScale(scale, scale);
                setImageMatrix(matrix);

                float dx = scale * width - wWidth;
                float dy = scale * height - wHeight;

                Logger.log("TravelImageView", "DX:" + dx + "   ;DY: " + dy + " ;scale:" + scale);

                state = new TravelState();
                // Each case translates to its start corner and picks end and slope so that x
                // travels dx and y travels dy. In the example, case 0 runs x from 0 to -100 with
                // slope 0.5 and ends with y at -50.
                switch (direction) {
                    //从左上角向右下角
                    case 0:
                        state.start = 0;
                        state.end = -dx;
                        state.slope = dy / dx;
                        break;
                    //从右上角向左下角
                    case 1:
                        matrix.postTranslate(-dx, 0);
                        state.start = 0;
                        state.end = dx;
                        state.slope = -dy / dx;
                        break;
                    //从右下角向左上角
                    case 2:
                        matrix.postTranslate(-dx, -dy);
                        state.start = 0;
                        state.end = dx;
                        state.slope = dy / dx;
                        break;
                    // 从左下角向右上角
                    case 3:
                        matrix.postTranslate(0, -dy);
                        state.start = 0;
                        state.end = -dx;
                        state.slope = -dy / dx;
                        break;
                }
                setImageMatrix(matrix);
                invalidate();
                if (started) {
                    startTravel();
                }
                // Removes itself so the setup runs once per initIconPaint; returning true lets the
                // frame draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        invalidate();
    }

    public void startTravel() {
        started = true;
        // Without state, layout has not happened yet; the pre-draw setup starts travel because
        // started is now true.
        if (state == null) {
            return;
        }

        if (animator != null) {
            if (!animator.isRunning()) {
                animator.start();
            }
            return;
        }

        // Moves the image back to its start corner, then waits 800 ms on a Handler for the calling
        // thread's looper before animating.
        resetTranslation();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getContext() == null) {
                    return;
                }
                startAnimator();
            }
        }, 800);
    }

    public void stopTravel() {
        started = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    public void resumeTravel() {
        started = true;
        if (state == null) {
            return;
        }
        // Unlike startTravel, this skips the reset and the delay and animates from the current
        // state.start, so only the remaining distance is covered.
        startAnimator();
    }

    private void startAnimator() {
        if (state == null || !started) {
            return;
        }
        animator = ValueAnimator.ofFloat(state.start, state.end);
        //根据距离调整动画时间
        int duration = (int) Math.abs(state.start - state.end) * speedFactor;
        animator.setDuration(Math.max(Math.min(duration, maxDuration), minDuration));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getContext() == null) {
                    return;
                }
                Float value = (Float) animation.getAnimatedValue();
                // Translation is applied as the change since the last frame, so the matrix
                // accumulates the offset and state.start records how far it has gone.
                float diff = value - state.start;
                float diffY = diff * state.slope;
                state.start = value;
                matrix.postTranslate(diff, diffY);
                setImageMatrix(matrix);
                // A value within 0.001 of end counts as arrival, which stops the animator and
                // fires onTravelEnd.
                if (Math.abs(state.start - state.end) < 0.001) {
                    finishTravel();
                }
            }
        });
        animator.start();
    }

    public void finishTravel() {
        stopTravel();
        animator = null;
        if (listener != null) {
            listener.onTravelEnd();
        }
    }

    public void resetTranslation() {
        if (state == null) {
            return;
        }
        // Undoes the accumulated offset: x moved by start and y by slope times start.
        matrix.postTranslate(-state.start, -state.slope * state.start);
        state.start = 0;
        setImageMatrix(matrix);
    }

    public void setTravelAnimListener(TravelAnimListener listener) {
        this.listener = listener;
    }

    public static interface TravelAnimListener {
        void onTravelEnd();
    }

    /**
     * start is the current x offset along the path, end the target, and slope the y change per
     * unit of x.
     */
    class TravelState {
        float start;
        float end;
        float slope;
    }
}
