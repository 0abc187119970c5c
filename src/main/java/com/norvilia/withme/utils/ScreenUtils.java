/*
 * Caches display metrics in static fields and converts dp and sp values to pixels. init must run
 * first. Before it, width, height and density are 0 and both scales are 1.5, so dpToPx and spToPx
 * multiply by 1.5 and getImageMaxEdge returns 0. isKeyboardShown compares the visible window
 * height with the cached screenHeight. getStatusBarHeight reads an internal platform dimension
 * resource and caches the result.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;

import java.lang.reflect.Field;

public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    private static int statusBarHeight;
    private static float dipScale = 1.5f;
    private static float spScale = 1.5f;

    public static void init(Context context) {
        ScreenUtils.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ScreenUtils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        ScreenUtils.screenDensity = context.getResources().getDisplayMetrics().density;

        //横竖屏，width一直是小于height的
        if(ScreenUtils.screenWidth > ScreenUtils.screenHeight){
            int temp = ScreenUtils.screenWidth;
            ScreenUtils.screenWidth = ScreenUtils.screenHeight;
            ScreenUtils.screenHeight = temp;
        }

        // Pixels per 1 dp, for example 3.0 on a display with density 3; the sp scale also includes
        // the user's font-size setting.
        dipScale = Math.abs(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
        spScale = Math.abs(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics()));
    }

    /**
     * 1dp = scale*px
     */
    public static int dpToPx(float value) {
        // The cast truncates, for example 1.5 × 3 = 4.5 gives 4.
        return (int)(dipScale * value);
    }

    /**
     * Longest edge, in pixels, for image thumbnails: half the screen width. 0 until init runs.
     */
    public static int getImageMaxEdge() {
        return screenWidth / 2;
    }

    public static int spToPx(float value) {
        return (int)(spScale * value);
    }

    /**
     * 判断键盘是否弹出
     */
    public static boolean isKeyboardShown(Activity context) {
        Rect r = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int heightDiff = r.bottom - r.top;
        // Example: with screenHeight 1920 the threshold is 1440, so a visible frame 1000 pixels
        // tall counts as the keyboard being shown.
        return heightDiff < screenHeight * 3 / 4;
    }


    public static int getStatusBarHeight(Context context){
        // The value is cached only once the lookup has produced a positive height.
        if(statusBarHeight > 0)return statusBarHeight;

        try {
            // Reads the status_bar_height id from the platform's internal dimension class through
            // reflection; any failure leaves the field at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // fallback is not cached, so the lookup is retried next time
        if(statusBarHeight==0){
            // 25 dp, for example 75 pixels at a scale of 3.
            return ScreenUtils.dpToPx(25);
        }

        return statusBarHeight;
    }
}
