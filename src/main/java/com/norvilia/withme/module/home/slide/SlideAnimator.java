package com.norvilia.withme.module.home.slide;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Handles opening/closing drawer smooth animations
 */

public class SlideAnimator {

    public Activity activity;

    private View mainView;
    private View fadeView;

    /**
     * currentOffset changes only through applyOffset, which updates it only while a main view is
     * set.
     */
    public int currentOffset, maxOffset;

    private boolean animating;
    private ValueAnimator animator;

    private SettleListener settleListener;
    private PositionListener positionListener;

    /**
     * Bumped for every new animation. An update listener acts only while its captured id is still
     * current, so frames from a replaced animator are dropped.
     */
    private int animationId;

    public SlideAnimator(Activity activity) {
        this.activity = activity;
    }

    public void setFadeView(View fadeView) {
        this.fadeView = fadeView;
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    /**
     * Moves the main view to the given offset right away
     *
     * @param offset offset in pixels
     */
    public void setOffset(int offset) {
        applyOffset(offset, false);
    }

    /**
     * Animates from the current offset to the specified animTo value
     *
     * @param animTo target offset (0 - fully closed, maxOffset or -maxOffset - fully opened)
     */
    public void animateTo(int animTo) {
        animateWithVelocity(currentOffset, animTo, 0);
    }

    /**
     * Animates between animFrom and animTo values
     *
     * @param animFrom start offset
     * @param animTo target offset
     */
    public void animateBetween(int animFrom, int animTo) {
        animateWithVelocity(animFrom, animTo, 0);
    }

    /**
     * Animates between animFrom and animTo values
     *
     * @param animFrom start offset
     * @param animTo target offset
     * @param velocity fling velocity
     */
    public void animateWithVelocity(int animFrom, final int animTo, double velocity) {
        cancelAnimation();
        // With no main view, nothing animates and currentOffset stays unchanged.
        if (mainView != null) {
            animating = true;
            animator = ValueAnimator.ofInt(animFrom, animTo);
            animator.setDuration(computeDuration(animFrom, animTo, velocity));
            animator.setInterpolator(new DecelerateInterpolator());
            animationId++;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int startId = animationId;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (startId != animationId || !animating) {
                        return;
                    }

                    int offset = (Integer) animation.getAnimatedValue();
                    applyOffset(offset, true);
                    // The settle listener fires only when a frame lands exactly on the target. A
                    // cancelled animation never reports settling.
                    if (offset == animTo) {
                        animating = false;
                        if (settleListener != null) settleListener.onSettled(offset);
                    }
                }
            });
            animator.start();
        }
    }

    public void cancelAnimation() {
        if (animator != null) {
            // Clearing the flag first stops a frame that is already queued from applying after the
            // cancel.
            animating = false;
            animator.cancel();
            animator = null;
        }
    }

    public int computeDuration(int animFrom, int animTo, double velocity) {
        int minDuration = 20;
        // The velocity argument is ignored. Duration is distance / 3 + 20 ms, so 600 px takes 220
        // ms.
        return (int) (Math.abs(animFrom - animTo) / 3.0F + minDuration);
    }

    /**
     * @param positionListener set a listener to be invoked when drawer position is changed
     */
    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void applyOffset(int offset, boolean animationFrame) {
        // A direct offset, such as one from a drag, stops a running animation's frames from
        // overwriting it.
        if (!animationFrame) {
            animating = false;
        }

        if (mainView != null) {
            mainView.setTranslationX(offset);
            currentOffset = offset;

            if (fadeView != null) {
                // Fades 10% faster than the slide and is clamped at 0. With max 600, offset 300
                // gives alpha 0.45, and the view is fully transparent from about 545 px.
                float fade = 1 - Math.abs(1.1f * offset / maxOffset);
                if (fade < 0) {
                    fade = 0;
                }
                fadeView.setAlpha(fade);
                // Gone when closed or fully faded, so it takes no touches in those states.
                fadeView.setVisibility(offset == 0 || fade == 0 ? View.GONE : View.VISIBLE);
            }

            if (positionListener != null) {
                positionListener.onPositionChanged(offset, maxOffset);
            }
        }
    }

    public interface PositionListener {
        void onPositionChanged(int offset, int maxOffset);
    }

    public interface SettleListener {
        void onSettled(int offset);
    }

}
