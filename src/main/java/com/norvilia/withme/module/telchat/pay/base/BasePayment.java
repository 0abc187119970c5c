/*
 * Base for a payment channel: keeps the Activity it was built with for subclasses and gives them a
 * toast helper that works from any thread.
 */
package com.norvilia.withme.module.telchat.pay.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norvilia.withme.utils.ToastUtil;

public abstract class BasePayment {
    private Activity activity;

    public BasePayment(Activity activity) {
        this.activity = activity;
    }

    public abstract void startPay(int payId);

    public Activity getActivity() {
        return activity;
    }

    /**
     * Only type 0 does anything. Its toast is posted to the main looper, so callers on worker
     * threads, such as the Alipay pay thread, can use it. Other types are ignored.
     */
    public void showMessage(int type,final  String message){
        switch (type){
            case 0:
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(message);
                    }
                });
                break;
        }
    }
}
