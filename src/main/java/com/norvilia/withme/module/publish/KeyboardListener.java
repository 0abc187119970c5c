/*
 * Infers soft-keyboard behaviour from how a watched view's bottom edge moves on each layout
 * change. Subclasses receive the first large shrink as the keyboard height, the current shown
 * state on every layout pass, and every change of the bottom edge as a signed delta.
 */
package com.norvilia.withme.module.publish;

import android.app.Activity;
import android.view.View;

import com.norvilia.withme.utils.ScreenUtils;

/**
 * 功能：键盘高度监听器
 */
public abstract class KeyboardListener implements View.OnLayoutChangeListener{

    private Activity activity;
    private int keyboardHeight = 0;

    public KeyboardListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The height is measured only once; after keyboardHeight is set, later shrinks never
        // report it again.
        if(keyboardHeight == 0) {
            // A shrink counts only when it exceeds a quarter of the screen height, e.g. screen
            // 1920 gives threshold 480, and bottom moving from 1800 to 1100 records 700.
            if ((oldBottom-bottom) > ScreenUtils.screenHeight/4){
                keyboardHeight = oldBottom-bottom;
                onKeyboardHeightMeasured(keyboardHeight);
            }
        }
        onKeyboardStateChanged(ScreenUtils.isKeyboardShown(activity));
        if(bottom!=oldBottom){
            // The delta is new minus old, so it is negative when the view shrinks and positive
            // when it grows back.
            onKeyboardHeightChanged(bottom - oldBottom);
        }
    }
    public abstract void onKeyboardStateChanged(boolean isShow);
    public abstract void onKeyboardHeightChanged(int bottomDelta);
    public abstract void onKeyboardHeightMeasured(int keyboardHeight);
}
