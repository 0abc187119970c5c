/*
 * Applies shared window setup to an activity by adding one window flag, so below KitKat the call
 * changes nothing.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ActivityUtils {

    /**
     * Called right after setContentView. Makes the status bar translucent from API 19, so the
     * layout draws under it (layouts keep status_bar_padding_top free for it).
     */
    public static void prepareActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
