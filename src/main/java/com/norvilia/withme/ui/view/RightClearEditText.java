/*
 * An edit text whose right compound drawable works as a clear button. It shows only while there is
 * text, and a touch near the right edge empties the field. It can also show an error tip: a fail
 * icon in the right slot plus a floating tip anchored to it through ToastUtil. tipShown blocks
 * repeat tips until text changes or dismissTip() runs. The tip is hidden on text change, loss of
 * window focus and detach. The right-drawable setters are overwritten by the text watcher on the
 * next edit.
 */
package com.norvilia.withme.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

public class RightClearEditText extends WMEditText {

    private static final String TAG = RightClearEditText.class.getSimpleName();


    //尾部图标
    private Drawable clearIcon;
    //宿主activity
    private Activity hostActivity;
    private String tipText;
    /**
     * True from showTip() until dismissTip(); it blocks further showTip() calls even when the tip
     * text differs.
     */
    private boolean tipShown;

    /**
     * Holds posts of showFailTipRunnable. hideTip() removes them and detaching cancels everything.
     */
    private CancellableHandler releaser = new CancellableHandler();

    private Runnable showFailTipRunnable = new Runnable() {
        @Override
        public void run() {
            showFailTip();
        }
    };

    public RightClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init2();
    }

    public RightClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2();
    }

    /**
     * This constructor skips init2(), so there is no clear icon, text watcher or host activity;
     * icon toggling and tap-to-clear stay inactive.
     */
    public RightClearEditText(Context context) {
        super(context);
    }

    private void init2(){
        //获取宿主
        if(getContext() instanceof Activity){
            // For a non-Activity context hostActivity stays null, and showTip() then always shows
            // the tip.
            this.hostActivity = (Activity) getContext();
        }
        //获得清除图标
        clearIcon = getCompoundDrawables()[2];
        //文本监听
        TextWatcher textwather=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets tipShown and hides the floating tip.
                dismissTip();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (clearIcon != null) {
                    if (s.toString().length() == 0) {
                        setCompoundDrawables(getCompoundDrawables()[0],
                                getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
                    } else {
                        setCompoundDrawables(getCompoundDrawables()[0],
                                getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
                    }
                }
            }
        };
        //设置文本监听
        addTextChangedListener(textwather);
        //执行文本触发
        textwather.afterTextChanged(getText());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling hides the right icon; enabling again does not restore it until the text
        // changes.
        if(!enabled){
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        }
    }

    public void init(){
        Drawable dra = getResources().getDrawable(R.drawable.phone_ok);
        //调整位置
        if (dra != null) {
            dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
        }
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], dra, getCompoundDrawables()[3]);
    }

    public void showClearIcon(){
        Drawable dra = getResources().getDrawable(R.drawable.ic_clear);
        //调整位置
        if (dra != null) {
            dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
        }
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], dra, getCompoundDrawables()[3]);
    }

    public void hideTip(){
        releaser.removeCallbacks(showFailTipRunnable);
        ToastUtil.dismissLoadingDialog();
    }

    public void showTipResource(int resId){
        showTip(getContext().getString(resId));
    }

    public void showTip(String tip){
        if(!tipShown) {
            // The tip is shown only when the host is in the foreground or unknown; otherwise the
            // tip state is reset instead.
            if(hostActivity == null || AppUtils.isActivityOnTop(hostActivity) ){
                this.tipText = tip;
                this.tipShown = true;
                showFailTip();
            }
            else{
                Log.i(TAG, "host is background");
                dismissTip();
            }
        }
    }

    public void showFailTip(){
        if(!StringUtil.isBlank(tipText)){
            Drawable dra = getResources().getDrawable(R.drawable.phone_fail);
            //调整位置
            if (dra != null) {
                dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
            }
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], dra, getCompoundDrawables()[3]);
            int[] location = new int[2];
            getLocationInWindow(location);
            // The anchor is the horizontal centre of the right drawable and its bottom edge, in
            // window coordinates. For example, location (0,100), width 600, offset 0, a 40x40 icon
            // and height 80 give x = 580 and y = 160.
            int x = location[0] + getWidth()-getRightPaddingOffset() -getCompoundDrawables()[2].getIntrinsicWidth()/2;
            int y = location[1] + getHeight()/2 + getCompoundDrawables()[2].getIntrinsicHeight()/2;
            // Integer.MAX_VALUE as duration keeps the tip up until it is dismissed explicitly.
            ToastUtil.showLoadingDialog(R.layout.toast_edit_tip, tipText, x, y, Integer.MAX_VALUE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only the tip is hidden; tipShown stays true, so showTip() will not show it again until
        // dismissTip() runs.
        if(!hasWindowFocus)
            ToastUtil.dismissLoadingDialog();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaser.cancelAll();
        ToastUtil.dismissLoadingDialog();
    }

    public void dismissTip() {
        tipShown = false;
        hideTip();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled field consumes every touch, so it gets no focus or cursor placement.
        if(!isEnabled()){
            return true;
        }
        if(clearIcon!=null && event.getAction() == MotionEvent.ACTION_DOWN){
            Rect bounds = clearIcon.getBounds();
            int x = (int) event.getX();
            //判断触摸点是否在水平范围内
            if (x > getWidth() - bounds.width()*2) {
                setText("");
                // The event is cancelled and false returned, so this down press is not passed to
                // the normal edit-text handling.
                event.setAction(MotionEvent.ACTION_CANCEL);//取消本次事件
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}
