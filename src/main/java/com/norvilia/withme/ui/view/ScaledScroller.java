/*
 * A Scroller that multiplies each five-argument startScroll duration by an adjustable factor (1.0
 * by default).
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

    private float durationScale = 1.0f;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(float durationScale){
        this.durationScale = durationScale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the requested duration
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }

}
