/*
 * Shows plain toasts, toasts built from a layout, and a FloatingToast used as a loading view. The
 * context is a static field set by setContext, which must run before any show call. Each show call
 * builds its view directly when already on the main looper, and otherwise posts the same work to a
 * main-looper Handler. So the toast and loadingDialog fields are written only on the main thread
 * by these paths. One plain toast and one FloatingToast are tracked, and each new one first
 * cancels or dismisses the previous one.
 */
package com.norvilia.withme.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.view.FloatingToast;

public class ToastUtil {

    private static Context appContext;
    /**
     * The last plain toast, kept so the next one can cancel it. Layout toasts are not stored here.
     */
    private static Toast toast;
    private static FloatingToast loadingDialog;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * LENGTH_SHORT and LENGTH_LONG give a normal toast with the layout. Any other duration value
     * goes to a FloatingToast at offset (0, 0) with that duration.
     */
    public static void showLayoutToast(int layoutId, String text, int duration) {
        if (duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) {
            showLayoutToastOnUi(layoutId, text, duration);
        } else {
            showLoadingDialogOnUi(layoutId, 0, 0, text, duration);
        }
    }

    /**
     * Same split as showLayoutToast, but the offsets reach the FloatingToast. A real toast ignores
     * them.
     */
    public static void showLoadingDialog(int layoutId, String text, final int xOffset, final int yOffset, final int duration) {
        if (duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) {
            showLayoutToastOnUi(layoutId, text, duration);
        } else {
            showLoadingDialogOnUi(layoutId, xOffset, yOffset, text, duration);
        }
    }

    private static void showLoadingDialogOnUi(final int layoutId, final int xOffset, final int yOffset,
            final String text, final int duration) {
        final Looper looper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (looper == mainLooper) {
            // Only one loading view may exist, so the previous one is dismissed before a new one
            // is shown.
            dismissLoadingDialog();
            loadingDialog = FloatingToast.show(appContext, layoutId, text, duration, xOffset, yOffset);
            loadingDialog.display();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    loadingDialog = FloatingToast.show(appContext, layoutId, text, duration, xOffset, yOffset);
                    loadingDialog.display();
                }
            });
        }
    }

    /**
     * The layout must contain a TextView with id toast_text, or the setText call fails. These
     * toasts are not tracked, so cancelToast cannot hide them.
     */
    private static void showLayoutToastOnUi(final int layoutId, final String text, final int duration) {
        final Looper looper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        if (looper == mainLooper) {
            Toast _toast = Toast.makeText(appContext, text, duration);
            View myView = View.inflate(appContext, layoutId, null);
            _toast.setView(myView);
            TextView textViewText = myView.findViewById(R.id.toast_text);
            textViewText.setText(text);
            _toast.show();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast _toast = Toast.makeText(appContext, text, duration);
                    View myView = View.inflate(appContext, layoutId, null);
                    _toast.setView(myView);
                    TextView textViewText = myView.findViewById(R.id.toast_text);
                    textViewText.setText(text);
                    _toast.show();
                }
            });
        }

    }

    /**
     * Cancels the tracked toast first, so rapid calls replace the current text and don't queue
     * behind it.
     */
    public static void showTextToast(final String text, final int duration) {
        final Looper looper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        if (looper == mainLooper) {
            cancelToast();
            toast = Toast.makeText(appContext, text, duration);
            toast.show();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelToast();
                    toast = Toast.makeText(appContext, text, duration);
                    toast.show();
                }
            });
        }
    }

    public static void showText(String text) {
        showTextToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * The same as showTextToast, but with a string resource id.
     */
    public static void showResToast(final int res, final int duration) {
        final Looper looper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        if (looper == mainLooper) {
            cancelToast();
            toast = Toast.makeText(appContext, res, duration);
            toast.show();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelToast();
                    toast = Toast.makeText(appContext, res, duration);
                    toast.show();
                }
            });
        }
    }

    public static void showRes(int res) {
        showResToast(res, Toast.LENGTH_SHORT);
    }

    /**
     * Runs on the caller's thread and does not post to the main looper. Clearing the field makes
     * repeated calls harmless.
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
