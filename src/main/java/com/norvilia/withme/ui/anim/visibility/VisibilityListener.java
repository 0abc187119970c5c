/*
 * Animation listener that shows its target view when an animation starts and sets it to GONE when
 * the animation ends, so any animation run through it leaves the view hidden afterwards.
 */
package com.norvilia.withme.ui.anim.visibility;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityListener implements Animation.AnimationListener {

    private View target;
    private boolean idle = true;

    public VisibilityListener(View target) {
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        target.setVisibility(View.VISIBLE);
        idle = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        target.setVisibility(View.GONE);
        idle = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
