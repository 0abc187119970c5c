/*
 * Shows one full-screen loading popup, held in a single static field shared by every activity. The
 * show methods build it on first use from a message and attach it to the activity's content view.
 * The dismiss methods hide it and drop the reference, so the next show builds a fresh one with the
 * new message. isLoading reports whether it is visible.
 */
package com.norvilia.withme.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoadingDialog {

    /**
     * Null when no popup exists; its content view keeps the context of the activity that created
     * it, which dismissLoading(Activity) compares against.
     */
    private static PopupWindow popupWindow;

    public static void showLoadingById(Activity activity, int msgId, boolean focus){
        showLoading(activity,activity.getString(msgId),focus);
    }

    public static void showLoadingById(Activity activity, int msgId){
        showLoading(activity,activity.getString(msgId));
    }

    public static void showLoading(Activity activity, String message){
        showLoading(activity, message, false);
    }

    public static void showLoading(Activity activity, String message, boolean focus) {
        // Showing is skipped for a null activity and for a BaseActivity that is finishing,
        // destroyed or without window focus; any other Activity is always accepted.
        if (activity!=null && (!(activity instanceof BaseActivity) ||
                (!((BaseActivity) activity).isDestroyedOrFinishing() &&
                        ((BaseActivity) activity).isWindowFocused()))) {
            // An existing popup is reused as is, so a new message only appears after a dismiss has
            // cleared the field.
            if(popupWindow == null){
                popupWindow = new PopupWindow(createLoadingView(activity, message),
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                popupWindow.setAnimationStyle(R.style.PopupFadeAnimation);
            }
            if(focus){
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
            }else{
                popupWindow.setFocusable(false);
                popupWindow.setBackgroundDrawable(null);
            }
            if(!popupWindow.isShowing())
                popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER,0,0);
        }

    }

    public static void dismissLoading(){
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The field is cleared even when dismiss threw, so a failed dismiss never blocks the next
        // show.
        popupWindow = null;
    }

    public static void dismissLoading(Activity activity){
        if (popupWindow != null) {
            // Only the activity whose context built the popup can dismiss it here; calls from
            // other activities leave it untouched.
            if(activity == popupWindow.getContentView().getContext()){
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    public static boolean isLoading(){
        if(popupWindow != null)
            return popupWindow.isShowing();
        else
            return false;
    }

    public static View createLoadingView(Context context, String message) {
        View container = LayoutInflater.from(context).inflate(R.layout.dialog_req_modify_view, null);
        TextView textView = (TextView) container.findViewById(R.id.loading_message);
        textView.setText(message);
        MaterialProgressBar pb = (MaterialProgressBar) container.findViewById(R.id.loading_progressbar);
        pb.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        return container;
    }
}
