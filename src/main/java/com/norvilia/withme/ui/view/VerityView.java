/*
 * A text view for a resend countdown. init() starts a 60 s timer and disables the view showing
 * "(60)". Each tick shows the remaining seconds, and when it finishes the view is re-enabled with
 * "重新获取". An optional ViewCallback can suppress each step: when its check returns true, the label
 * and state stay unchanged.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.ui.view.callback.ViewCallback;

/**
 * 验证view
 */

public class VerityView extends WMTextView {

    //回调监听
    private ViewCallback verityListener;
    //计时器
    private CountDownTimer countDownTimer;
    //倒计时总时长
    private int totalMillis = 60 * 1000;

    public VerityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public VerityView(Context context) {
        super(context);
        initView(context);
    }

    public VerityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        // The listener is always null while a constructor runs, so the default label and colour
        // are always applied here.
        if(verityListener == null || !verityListener.isEnabled()){
            setText(R.string.get);
            setTextColor(ResourceUtils.getColor(R.color.app_angel_green));
        }
        // Created once and reused; each init() call restarts the same timer.
        countDownTimer = new CountDownTimer(totalMillis, 1000){
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 59,999 ms remaining shows as 59.
                updateCountdown((int)(l/1000));
            }

            @Override
            public void onFinish() {
                onFinished();
            }
        };
    }

    /**
     * 更新倒计时
     * @param seconds 剩余秒数
     */
    private void updateCountdown(int seconds){
        // When canScrollTo returns true for this second, the label and enabled state are left as
        // they are.
        if(verityListener == null || !verityListener.canScrollTo(seconds)) {
            setText("(" + seconds + ")");
            setEnabled(false);
        }
    }

    /**
     * 启动倒计时
     */
    public void init(){
        countDownTimer.start();
        // The timer starts even when isLocked() suppresses the disabled state and label.
        if(verityListener == null || !verityListener.isLocked()) {
            setEnabled(false);
            setText("(" + totalMillis / 1000 + ")");
            setTextColor(ResourceUtils.getColor(R.color.font_gray));
        }
    }

    /**
     * 完成倒计时
     */
    private void onFinished(){
        countDownTimer.cancel();
        if(verityListener == null || !verityListener.isAnimating()) {
            setText("重新获取");
            setEnabled(true);
            setTextColor(ResourceUtils.getColor(R.color.app_angel_green));
        }
    }

    /**
     * 设置验证监听
     * @param verityListener 验证内部逻辑
     */
    public void setOnVerityListener(ViewCallback verityListener) {
        this.verityListener = verityListener;
    }
}
