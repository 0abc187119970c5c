/*
 * Base for the app's dialogs. It registers itself with a hosting BaseActivity on creation and
 * unregisters on dismiss. It also adds window sizing helpers that stretch the dialog to the screen
 * dimensions held in ScreenUtils.
 */
package com.norvilia.withme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.utils.ScreenUtils;

public class BaseDialog extends Dialog {

    /**
     * Null unless the dialog was built with a BaseActivity context.
     */
    private BaseActivity activity;

    public BaseDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addDialog(this);
            activity = (BaseActivity) context;
        }

    }


    public BaseActivity getActivity() {
        return activity;
    }

    /**
     * 寻找View
     */
    public <T extends View> T findView(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned, and an unknown id yields null.
        return (T) findViewById(id);
    }


    @Override
    public void show() {
        if(activity != null && activity.isWindowFocused() &&!activity.isDestroyedOrFinishing()) {
            super.show();
        }else{
            super.show();
        }
    }

    @Override
    public void dismiss(){
        if(getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).removeDialog(this);
        }
        super.dismiss();
    }


    public void showWithAnimation(int animationRes){
        // Set before show so the animation applies to this appearance.
        getWindow().setWindowAnimations(animationRes);
        show();
    }


    public void setGravityFullWidth(int gravity){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the width is overridden; the height keeps the window's current value.
        params.width = ScreenUtils.screenWidth;
        getWindow().setAttributes(params);
        getWindow().setGravity(gravity);
    }

    public void setFullSize(){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.screenWidth;
        params.height = ScreenUtils.screenHeight;
        getWindow().setAttributes(params);
    }

}
