/*
 * Mirror of the left handler for the right drawer, which opens toward negative offsets. onDown
 * decides whether the drag is ignored and resets the offset, velocity and time. onMove adds each
 * displacement, clamps the offset to -maxOffset..0 and tracks velocity. onUp settles the drawer at
 * 0 or -maxOffset from its position and the last velocity.
 */
package com.norvilia.withme.module.home.slide;

import android.app.Activity;
import android.view.View;

import com.norvilia.withme.utils.ScreenUtils;

public class RightSlideHandler implements SlideHandler {

    /**
     * Negative because opening moves left, so a fast opening fling has velocity below -500.
     */
    private int flingVelocity = -500;
    private int minDistance = 40;

    private float offset = 0;
    private long lastEventTime;
    private boolean ignoreDrag = true;

    private double velocity = 0;

    private SlideAnimator slider;

    public RightSlideHandler(Activity activity) {
        // Becomes the x coordinate where the right-edge strip starts. With screen width 1080 it is
        // 1040, so only touches at x 1040 or more can drag a closed drawer.
        minDistance = ScreenUtils.screenWidth - minDistance;

        slider = new SlideAnimator(activity);
    }

    public void attachView(View contentView) {
        slider.setFadeView(contentView);
    }

    public void detachView(View contentView) {
        slider.setMainView(contentView);
    }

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
        // Same rule as the left handler with the strip mirrored: ignored only when closed and
        // either in the bottom 48dp or left of minDistance.
        ignoreDrag = (y > ScreenUtils.screenHeight - ScreenUtils.dpToPx(48.0F) || x < minDistance) && slider.currentOffset == 0;
        velocity = 0;
        slider.cancelAnimation();
        this.offset = slider.currentOffset;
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
            // Leftward moves give a negative velocity. The +0.1 keeps the divisor nonzero when two
            // events share a timestamp.
            velocity = 1000 * offsetX / ((double) (elapsedMillis - lastEventTime + 0.1));
            lastEventTime = elapsedMillis;

            this.offset += offsetX;

            // The offset is clamped to -maxOffset..0. With max 600, an offset of -580 plus a move
            // of -40 is clamped to -600.
            if (this.offset > 0) this.offset = 0;
            if (this.offset < -slider.getMaxOffset()) this.offset = -slider.getMaxOffset();
            slider.setOffset(this.offset > 0 ? 0 : (int) this.offset);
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
            // In the closed half, the drawer opens on a velocity below -500 or below -maxOffset/2
            // - prev - 250. With max 600 and prev -200 the bar is -350, so velocity -400 opens. In
            // the open half with prev -400 the bar is 350, so velocity 400 closes.
            if (prev > -slider.getMaxOffset() / 2) {
                if (velocity < flingVelocity || velocity < (-slider.getMaxOffset() / 2 - prev + flingVelocity / 2)) {
                    slider.animateWithVelocity(prev, -slider.getMaxOffset(), Math.abs(velocity));
                } else {
                    slider.animateBetween(prev, 0);
                }
            } else {
                if (velocity > -flingVelocity || velocity > (-slider.getMaxOffset() / 2 - prev - flingVelocity / 2)) {
                    slider.animateBetween(prev, 0);
                } else {
                    slider.animateWithVelocity(prev, -slider.getMaxOffset(), Math.abs(velocity));
                }
            }
        }
        return consumed;
    }

    @Override
    public void onCancel(float x, float y, long timestamp) {
        // A cancel is treated as a release, so the drawer still settles.
        onUp(x,y,timestamp);
    }
}
