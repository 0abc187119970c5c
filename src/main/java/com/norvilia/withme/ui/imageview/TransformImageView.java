/*
 * Animates an image between an on-screen rectangle given as the original info and the image fitted
 * inside the view. transformIn and transformOut both go through start, which replaces any running
 * animator and drives fraction from 0 to 1 over 300 ms. On each frame, onDraw interpolates the
 * rectangle and draws the drawable centre-cropped into it. transformIn waits for setImageDrawable
 * when no drawable is set yet, and the listener hears the finished state when the animation ends.
 */
package com.norvilia.withme.ui.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that zooms its image in from a rectangle on screen (the thumbnail it was opened
 * from, given by setOriginalInfo) and back out to it. During the move the image is drawn
 * centre-cropped into a rectangle going between that one and the image fitted in the view.
 * transformIn waits for an image if there is none yet.
 */
public class TransformImageView extends ImageView {

    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;
    private static final int DURATION = 300;

    private TransForm originalInfo;
    private OnTransformListener transformListener;
    /**
     * STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT; picks which way fraction moves the rectangle in
     * onDraw.
     */
    private int state;
    /**
     * While true, onDraw uses the interpolated rectangle; otherwise it uses plain ImageView
     * drawing.
     */
    private boolean transforming;
    /**
     * Set when transformIn is called with no drawable; setImageDrawable starts the zoom in once an
     * image arrives.
     */
    private boolean pendingIn;
    private float fraction;
    private ValueAnimator animator;
    private final RectF drawRect = new RectF();
    private final Rect savedBounds = new Rect();
    private final int[] location = new int[2];

    public TransformImageView(Context context) {
        super(context);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOriginalInfo(TransForm originalInfo) {
        this.originalInfo = originalInfo;
    }

    public void setOnTransformListener(OnTransformListener transformListener) {
        this.transformListener = transformListener;
    }

    public void transformIn() {
        if (getDrawable() == null) {
            pendingIn = true;
        } else {
            start(STATE_TRANSFORM_IN);
        }
    }

    public void transformOut() {
        // Clears a waiting zoom in, so an image arriving later does not start it after the zoom
        // out.
        pendingIn = false;
        start(STATE_TRANSFORM_OUT);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (pendingIn && drawable != null) {
            pendingIn = false;
            start(STATE_TRANSFORM_IN);
        }
    }

    private void start(final int newState) {
        state = newState;
        // Without original info there is no start rectangle, so the animation only times the
        // listener call while drawing stays normal.
        transforming = originalInfo != null;
        fraction = 0;
        if (animator != null) {
            // Listeners are removed before cancel so the old animator's end callback, which cancel
            // triggers, cannot reset transforming or report a finished state for the replaced run.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After a zoom out the image stays in the thumbnail's place until the owner closes
                transforming = newState == STATE_TRANSFORM_OUT && originalInfo != null;
                fraction = 1;
                invalidate();
                if (transformListener != null) {
                    transformListener.onTransformFinished(newState);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!transforming || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        getLocationOnScreen(location);
        // Screen coordinates become view coordinates by subtracting the view's position on screen.
        float fromLeft = originalInfo.x - location[0];
        float fromTop = originalInfo.y - location[1];
        // Fit-centre target: a 2000x1000 image in a 1080x1920 view gives fit 0.54, a 1080x540
        // rectangle at left 0 and top 690.
        float fit = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        float toWidth = dw * fit;
        float toHeight = dh * fit;
        float toLeft = (getWidth() - toWidth) / 2;
        float toTop = (getHeight() - toHeight) / 2;
        // t goes from the thumbnail (0) to the fitted image (1)
        float t = state == STATE_TRANSFORM_IN ? fraction : 1 - fraction;
        drawRect.set(fromLeft + (toLeft - fromLeft) * t,
                fromTop + (toTop - fromTop) * t,
                fromLeft + originalInfo.width + (toLeft + toWidth - fromLeft - originalInfo.width) * t,
                fromTop + originalInfo.height + (toTop + toHeight - fromTop - originalInfo.height) * t);
        // The larger of the two ratios fills drawRect and crops the rest: a 200x200 rectangle for
        // that image gives scale 0.2, a 400x200 drawing centred with 100 px clipped on each side.
        float scale = Math.max(drawRect.width() / dw, drawRect.height() / dh);
        int save = canvas.save();
        canvas.clipRect(drawRect);
        canvas.translate(drawRect.centerX() - dw * scale / 2, drawRect.centerY() - dh * scale / 2);
        canvas.scale(scale, scale);
        // The ImageView's own bounds are kept aside and put back, so the next normal draw is not
        // left with the intrinsic-size bounds used here.
        savedBounds.set(drawable.getBounds());
        drawable.setBounds(0, 0, dw, dh);
        drawable.draw(canvas);
        drawable.setBounds(savedBounds);
        canvas.restoreToCount(save);
    }

    /**
     * A rectangle in screen coordinates.
     */
    public static class TransForm {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public interface OnTransformListener {
        /**
         * @param state STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT; -1 when nothing was moved
         */
        void onTransformFinished(int state);
    }
}
