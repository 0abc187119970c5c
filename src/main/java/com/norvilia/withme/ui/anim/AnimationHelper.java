/*
 * Makes a view visible and then starts an animation loaded from a resource id on it. The view is
 * set VISIBLE first, so the animation plays on a shown view. One overload also attaches a
 * listener, and skips it when the listener is null.
 */
package com.norvilia.withme.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    public static void showWithAnimation(final View view, int animResId, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        //加载动画
        Animation alphaAnimation = AnimationUtils.loadAnimation(view.getContext(), animResId);
        if(listener != null) {
            alphaAnimation.setAnimationListener(listener);
        }
        view.startAnimation(alphaAnimation);
    }

    public static void showWithAnimation(final View view, int animResId) {
        view.setVisibility(View.VISIBLE);
        //加载动画
        Animation alphaAnimation = AnimationUtils.loadAnimation(view.getContext(), animResId);
        view.startAnimation(alphaAnimation);
    }
}
