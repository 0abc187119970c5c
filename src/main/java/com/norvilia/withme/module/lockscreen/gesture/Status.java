/*
 * Pairs each state of the three gesture screens (create, unlock and close) with a message string
 * resource and a text color. Error states use the 244,51,60 color and all others the 165,165,165
 * grey. The unlock and close states share string resources.
 */
package com.norvilia.withme.module.lockscreen.gesture;

import android.graphics.Color;

import com.norvilia.withme.R;

/**
 * Description  屏幕锁
 */
public enum Status {
    CREATE_DEFAULT(R.string.create_gesture_default, Color.rgb(165, 165, 165)),
    CREATE_CORRECT(R.string.create_gesture_correct, Color.rgb(165, 165, 165)),
    CREATE_LESS_ERROR(R.string.create_gesture_less_error, Color.rgb(244, 51, 60)),
    CREATE_CONFIRM_ERROR(R.string.create_gesture_confirm_error, Color.rgb(244, 51, 60)),
    CREATE_CONFIRM_CORRECT(R.string.create_gesture_confirm_correct, Color.rgb(165, 165, 165)),

    CONFIRM_DEFAULT(R.string.gesture_default, Color.rgb(165, 165, 165)),
    CONFIRM_ERROR(R.string.gesture_error, Color.rgb(244, 51, 60)),
    CONFIRM_CORRECT(R.string.gesture_correct, Color.rgb(165, 165, 165)),

    CLOSE_DEFAULT(R.string.gesture_default, Color.rgb(165, 165, 165)),
    CLOSE_ERROR(R.string.gesture_error, Color.rgb(244, 51, 60)),
    CLOSE_CORRECT(R.string.gesture_correct, Color.rgb(165, 165, 165));

    /**
     * Read by each updateStatus for setText; color is read for setTextColor.
     */
    public int strId;
    public int color;

    Status(int strId, int color) {
        this.strId = strId;
        this.color = color;
    }
}
