/*
 * Drives the left drawer from drag gestures and writes its offset into a SlideAnimator. onDown
 * decides whether the drag is ignored and resets the offset, velocity and time. It must run before
 * onMove and onUp, which rely on that state. onMove adds each displacement, clamps the offset to
 * 0..maxOffset and tracks velocity. onUp settles the drawer open or closed from its position and
 * the last velocity.
 */
package com.norvilia.withme.module.home.slide;

import android.app.Activity;
import android.view.View;

import com.norvilia.withme.utils.ScreenUtils;

public class LeftSlideHandler implements SlideHandler {

    /**
     * Width in pixels of the left-edge strip where a drag can open a closed drawer; flingVelocity
     * is in pixels per second.
     */
    private final int minDistance = 40;
    private int flingVelocity = 500;

    private float offset = 0;
    private long lastEventTime;
    private boolean ignoreDrag = true;

    private double velocity = 0;

    private SlideAnimator slider;

    public LeftSlideHandler(Activity activity) {
        slider = new SlideAnimator(activity);
    }

    /**
     * attachView hands the slider the view to fade, while detachView hands it the view to
     * translate.
     */
    public void attachView(View contentView) {
        slider.setFadeView(contentView);
    }

    public void detachView(View contentView) {
        slider.setMainView(contentView);
    }

    /**
     * The absolute value is taken, so a negative width gives the same maxOffset.
     */
    public void setSlideWidth(int slideWidth) {
        slider.setMaxOffset(Math.abs(slideWidth));
    }

    @Override
    public SlideAnimator getSlider() {
        return slider;
    }

    @Override
    public boolean isMoveBlocked() {
        return ignoreDrag;
    }

    @Override
    public boolean onDown(float x, float y, long timestamp) {
        // A drag is ignored only while the drawer is fully closed and the touch is either in the
        // bottom 48dp or past x 40. For example, a closed drawer touched at x 30 mid-screen can be
        // dragged, but at x 100 it cannot. A partly open drawer is never ignored.
        ignoreDrag = (y > ScreenUtils.screenHeight - ScreenUtils.dpToPx(48.0F) || x > minDistance) && slider.currentOffset == 0;
        velocity = 0;

        // The running animation is stopped so it no longer writes offsets while the finger holds
        // the drawer.
        slider.cancelAnimation();

        // Starting from the current offset lets a drag continue from a half-open drawer instead of
        // jumping to 0.
        this.offset = slider.currentOffset;
        // Zero makes the first move's time gap equal its raw elapsedMillis, so its velocity is
        // near zero.
        this.lastEventTime = 0;
        return true;
    }

    @Override
    public boolean onMove(float offsetX, float offsetY, long elapsedMillis) {
        boolean consumed = false;
        if (ignoreDrag) {
            this.offset = 0;
            consumed = true;
        } else {
            // Pixels per second from this event's offsetX, which is added to the offset as a
            // per-event displacement. The +0.1 avoids division by zero when two events share a
            // timestamp.
            velocity = 1000 * offsetX / (elapsedMillis - lastEventTime + 0.1);
            lastEventTime = elapsedMillis;

            this.offset += offsetX;

            // With maxOffset 600, an offset of 580 plus a move of 40 is clamped to 600.
            if (this.offset < 0) this.offset = 0;
            if (this.offset > slider.getMaxOffset()) this.offset = slider.getMaxOffset();
            slider.setOffset(this.offset < 0 ? 0 : (int) this.offset);
        }
        return consumed;
    }

    @Override
    public boolean onUp(float x, float y, long timestamp) {
        boolean consumed = false;

        if (ignoreDrag&&slider.currentOffset == 0) {
            consumed = true;
        } else {
            int prev = slider.currentOffset;
            // In the closed half, the drawer opens on a fling above 500 or above maxOffset/2 -
            // prev + 250. With max 600 and prev 200 the bar is 350, so velocity 400 opens and 300
            // closes. In the open half with prev 400 the bar is -350, so velocity -400 closes.
            if (prev <= slider.getMaxOffset() / 2) {
                if (velocity > flingVelocity || velocity > (slider.getMaxOffset() / 2 - prev + flingVelocity / 2)) {
                    // Duration comes only from distance: |from - to| / 3 + 20 ms, so 400 px takes
                    // about 153 ms.
                    slider.animateWithVelocity(prev, slider.getMaxOffset(), Math.abs(velocity));
                } else {
                    slider.animateBetween(prev, 0);
                }
            } else {
                if (velocity < -flingVelocity || velocity < (slider.getMaxOffset() / 2 - prev - flingVelocity / 2)) {
                    slider.animateBetween(prev, 0);
                } else {
                    slider.animateWithVelocity(prev, slider.getMaxOffset(), Math.abs(velocity));
                }
            }
        }
        return consumed;
    }

    @Override
    public void onCancel(float x, float y, long timestamp) {
        // A cancel is treated as a release, so the drawer still settles open or closed.
        onUp(x,y,timestamp);
    }
}
