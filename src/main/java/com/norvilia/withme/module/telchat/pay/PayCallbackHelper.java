/*
 * Checks a payment's result with the server after checkout. A caller stores the order number with
 * setOutTradeNo and then calls scheduleCallbackCheck, which posts requestPayResult to the main
 * thread 100 ms later. The request sends that order number, toasts on success, and in onFinish
 * refreshes the voice-angel data through TelChatApi.
 */
package com.norvilia.withme.module.telchat.pay;

import android.os.Handler;
import android.os.Looper;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 支付回调帮助类 (使用单例)
 */
public class PayCallbackHelper {

    private static PayCallbackHelper mInstance;
    private PayCallbackHelper(){}


    /**
     * Lazily creates the single shared instance; the method is synchronized so two threads cannot
     * each create one.
     */
    public static synchronized PayCallbackHelper getInstance(){
        if(mInstance==null){
            mInstance = new PayCallbackHelper();
        }
        return mInstance;
    }

    /**
     * Kept on the shared instance and read only when the delayed check runs, so it must be set
     * before scheduleCallbackCheck. It is never cleared.
     */
    private String out_trade_no;
    public void setOutTradeNo(String out_trade_no){
        this.out_trade_no = out_trade_no;
    }
    public void scheduleCallbackCheck(){
        // Posting to the main looper runs the check on the UI thread, whichever thread scheduled
        // it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPayResult();
            }
        },100);

    }


    /**
     * 向服务器请求支付结果(通过订单号)
     */
    private void requestPayResult() {
        // A blank order number skips the request entirely, so no refresh happens either.
        if(!StringUtil.isBlank(out_trade_no)){
            Logger.e("PayCallbackRequest",""+out_trade_no);

            Params params = new Params();
            params.put("out_trade_no",StringUtil.nullToEmpty(out_trade_no));
            HTTP_REQUEST.OUT_TRADE_NO_RETRIEVE.execute(params, new ToastResponseCallback() {
                @Override
                public void onFinish() {
                    // The refresh sits in onFinish rather than onSuccess, so it is not tied to the
                    // success toast. Errors fall to ToastResponseCallback because onError is not
                    // overridden.
                    TelChatApi.refreshVoiceAngel();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    ToastUtil.showRes(R.string.pay_success);
                }
            });
        }
    }

}
