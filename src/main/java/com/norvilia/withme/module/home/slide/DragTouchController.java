package com.norvilia.withme.module.home.slide;

import android.app.Activity;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.callback.TouchDelegate;
import com.norvilia.withme.utils.ScreenUtils;

/**
 * Routes drag gestures to the left or right slide handler, depending on
 * which half of the screen the touch starts in.
 */

public class DragTouchController implements TouchDelegate {

    /**
     * Down position and time, kept so onUp can tell a quick tap from a drag.
     */
    float downX, downY;
    long downTime;

    LeftSlideHandler leftHandler;
    RightSlideHandler rightHandler;
    SlideHandler activeHandler;
    boolean tapEnabled;

    private int edgeThreshold = ScreenUtils.screenWidth;

    public DragTouchController(Activity activity) {
        leftHandler = new LeftSlideHandler(activity);
        rightHandler = new RightSlideHandler(activity);
        activeHandler = leftHandler;
    }

    @Override
    public boolean isMoveBlocked() {
        return activeHandler.isMoveBlocked();
    }

    @Override
    public boolean onDown(float x, float y, long timestamp) {
        this.downX = x;
        this.downY = y;
        this.downTime = timestamp;
        // While a drawer is open its handler keeps the touch. Otherwise touches starting left of
        // the screen's middle go to the left drawer, and all others to the right. Integer halving
        // means width 1081 splits at 540.
        if(!isExpanded()) {
            if(this.downX < edgeThreshold/2) activeHandler = leftHandler;
            else activeHandler = rightHandler;
        }

        return activeHandler.onDown(x,y,timestamp);
    }

    @Override
    public boolean onMove(float offsetX, float offsetY, long elapsedMillis) {
        return activeHandler.onMove(offsetX,offsetY,elapsedMillis);
    }

    @Override
    public boolean onUp(float x, float y, long timestamp) {
        boolean consumed = false;
        // Tap-to-close needs all of these: the drawer within 5 px of fully open (abs covers the
        // right drawer's negative offsets), tapping enabled, under 120 ms, and under 120 px of
        // combined x+y travel. The tap itself returns false.
        if (Math.abs(Math.abs(activeHandler.getSlider().currentOffset)-activeHandler.getSlider().getMaxOffset()) <= 5 && tapEnabled && timestamp-this.downTime < 120 && Math.abs(x - this.downX) + Math.abs(y - this.downY) < 120) {
            // treat this as a "tap to close" gesture
            close();
        } else {
            consumed = activeHandler.onUp(x,y,timestamp);
        }
        return consumed;
    }

    @Override
    public void onCancel(float x, float y, long timestamp) {
        // A cancelled gesture settles the drawer exactly like a release.
        onUp(x,y,timestamp);
    }

    public void attachView(View contentView) {
        leftHandler.attachView(contentView);
        rightHandler.attachView(contentView);
    }

    public void detachView(View contentView) {
        leftHandler.detachView(contentView);
        rightHandler.detachView(contentView);
    }

    public void setLeftPositionListener(SlideAnimator.PositionListener listener) {
        leftHandler.getSlider().setPositionListener(listener);
    }

    public void setRightPositionListener(SlideAnimator.PositionListener listener) {
        rightHandler.getSlider().setPositionListener(listener);
    }

    public void setLeftSlideWidth(int slideWidth) {
        leftHandler.setSlideWidth(slideWidth);
    }

    public void setRightSlideWidth(int slideWidth) {
        rightHandler.setSlideWidth(slideWidth);
    }


    /**
     * Opens the left drawer with an animation
     */
    public void openLeft() {
        // Snaps to closed, then animates open. The left drawer opens toward positive offsets and
        // the right one toward negative.
        leftHandler.getSlider().setOffset(0);
        leftHandler.getSlider().animateTo(leftHandler.getSlider().getMaxOffset());
        activeHandler = leftHandler;
    }

    /**
     * Opens the right drawer with an animation
     */
    public void openRight() {
        rightHandler.getSlider().setOffset(0);
        rightHandler.getSlider().animateTo(-rightHandler.getSlider().getMaxOffset());
        activeHandler = rightHandler;
    }

    /**
     * Closes the drawer
     */
    public void close() {
        // Only the handler picked by the last touch or open call is closed.
        activeHandler.getSlider().animateTo(0);
    }

    /**
     * @return true if the active drawer is opened at all
     */
    public boolean isExpanded() {
        // Any non-zero offset counts, including partway through a drag or animation.
        return Math.abs(activeHandler.getSlider().currentOffset) > 0;
    }

    /**
     * If enabled, a quick tap while the drawer is fully opened closes it.
     */
    public void setTapEnabled(boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }


}
