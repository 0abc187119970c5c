/*
 * Soft-keyboard helpers: turning the keyboard off for a field's focus through reflection, hiding
 * and forcing it on, and watching the decor view's layout to guess whether the keyboard is
 * showing. The visibility watcher keeps its last answer in one static flag that all registered
 * listeners share, and reports only changes.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class KeyboardUtils {

    /**
     * Last visibility seen by any listener added through addKeyboardListener; shared by all
     * activities, so one activity's layout pass can move the baseline another compares against.
     */
    private static boolean keyboardVisible = false;

    /**
     * Calls the method by reflection under the name that matches the API level; any failure,
     * including a missing method, is printed and ignored, leaving the field unchanged.
     */
    public static void setShowSoftInputOnFocus(EditText editText, boolean show) {
        try {
            if (editText != null) {
                Method method;
                // API 16 and up use setShowSoftInputOnFocus; older releases use
                // setSoftInputShownOnFocus.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                } else {
                    method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                }
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(editText, show);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the view's focus first, then asks the input method to hide.
     */
    public static void hideKeyboard(View view) {
        if (view != null){
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            view.clearFocus();
            if (imm !=null && imm.isActive()){
                // Hides against both the application window token and the view's own window token,
                // so the keyboard closes whichever of the two windows it is attached to.
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(EditText editText){
        if (editText != null){
            InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Repeats until the field has focus, and stops when it can't take it (disabled, hidden
            // or not focusable).
            do {
                if (!editText.requestFocus()) break;
            }while (!editText.isFocused());
            if (imm.isActive()){
                imm.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Adds a global layout listener that is never removed here, so it lasts as long as the decor
     * view.
     */
    public static void addKeyboardListener(Activity activity, final KeyboardVisibilityListener listener){
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                double height = decorView.getHeight();
                double visibleHeight = r.bottom - r.top;
                // The keyboard counts as shown when under 80% of the decor height stays visible;
                // for example a 2000 px decor with a 1500 px visible frame gives 0.75, so visible
                // is true.
                boolean visible = visibleHeight / height < 0.8;
                // Fires only on a change from the shared flag, which is still updated when the
                // listener is null.
                if (visible != keyboardVisible && listener != null){
                    listener.onKeyboardVisibilityChanged(visible);
                }
                keyboardVisible = visible;
            }
        });
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }
}
