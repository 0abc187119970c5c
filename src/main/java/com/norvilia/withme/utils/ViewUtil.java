/*
 * View helpers for releasing view trees, setting margins, underlining text and overriding activity
 * transition animations.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilia.withme.R;

public class ViewUtil {

    /**
     * Walks the tree depth-first, clearing background callbacks, click listeners and image
     * drawables. Each child is released before its parent removes all its children.
     */
    public static void releaseView(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // AdapterView throws on setOnClickListener and removeAllViews, so it is skipped for
            // both steps.
            if (! (view instanceof AdapterView)) {
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                    releaseView(((ViewGroup)view).getChildAt(i));
                }
                ((ViewGroup)view).removeAllViews();
            }
        }
    }

    /**
     * Only RelativeLayout, LinearLayout and FrameLayout params are changed. Any other params type,
     * or null params, leaves the view as it is. requestLayout makes the new margins take effect.
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom){
        if (view != null && view.getLayoutParams() != null){
            if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams)view.getLayoutParams()).setMargins(left, top, right, bottom);
                view.requestLayout();
            } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams)view.getLayoutParams()).setMargins(left, top, right, bottom);
                view.requestLayout();
            } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams)view.getLayoutParams()).setMargins(left, top, right, bottom);
                view.requestLayout();
            }
        }
    }

    public static void underlineText(TextView textView) {
        if (textView != null) {
            String content = textView.getText().toString();
            // setFlags replaces every paint flag with underline alone, which turns anti-aliasing
            // off. That is why it is switched back on in the next line.
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);//抗锯齿
            // The text is set again so the view redraws with the new paint flags.
            textView.setText(content);
        }
    }


    /**
     * Each of these helpers passes an enter and exit animation pair to overridePendingTransition.
     * That call takes effect only right after startActivity or finish. empty_anim fills the side
     * that should not animate.
     */
    public static void fastScaleIn(Activity activity) {
        int animResIn = R.anim.fast_scale_fade_in;
        int animResOut = R.anim.empty_anim;
        activity.overridePendingTransition(animResIn, animResOut);
    }

    public static void fastScaleOut(Activity activity) {
        int animResIn = R.anim.empty_anim;
        int animResOut = R.anim.fast_scale_fade_out;
        activity.overridePendingTransition(animResIn, animResOut);
    }


    public static void slideInFromLeft(Activity activity) {
        int animResIn = R.anim.slide_in_left;
        int animResOut = R.anim.slide_out_right;
        activity.overridePendingTransition(animResIn, animResOut);
    }

    public static void slideUpWithScaleOut(Activity activity) {
        int animResIn = R.anim.translate_down_to_up;
        int animResOut = R.anim.view_scale_out;
        activity.overridePendingTransition(animResIn, animResOut);
    }

    public static void scaleInSlideDown(Activity activity) {
        int animResIn = R.anim.view_scale_in;
        int animResOut = R.anim.translate_up_to_down;
        activity.overridePendingTransition(animResIn, animResOut);
    }

    public static void slideUpIn(Activity activity) {
        int animResIn = R.anim.empty_anim;
        int animResOut = R.anim.translate_down_to_up2;
        activity.overridePendingTransition(animResIn, animResOut);
    }

    public static void slideDownOut(Activity activity) {
        int animResIn = R.anim.translate_up_to_down2;
        int animResOut = R.anim.empty_anim;
        activity.overridePendingTransition(animResIn, animResOut);
    }


    public static void showFromBottom(Activity activity) {
        int animResIn = R.anim.translate_up_show;
        int animResOut = R.anim.empty_anim;
        activity.overridePendingTransition(animResIn, animResOut);
    }

    public static void hideToBottom(Activity activity) {
        int animResIn = R.anim.empty_anim;
        int animResOut = R.anim.translate_down_hide;
        activity.overridePendingTransition(animResIn, animResOut);
    }
}
