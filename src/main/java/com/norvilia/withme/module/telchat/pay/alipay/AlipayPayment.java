/*
 * Pays for an item through the Alipay SDK in two steps. startPay sends the pay id to the server's
 * trade-construct request. On a usable reply, it stores the returned order string and calls
 * launchAlipay. launchAlipay hands that string to PayTask on a new thread. A 9000 status passes
 * the out trade number to PayCallbackHelper and schedules its check; any other status, and any
 * request error, is logged as a TEL_CHAT_PAY_ERROR event and shown as a toast through showMessage.
 */
package com.norvilia.withme.module.telchat.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.pay.PayCallbackHelper;
import com.norvilia.withme.module.telchat.pay.base.BasePayment;
import com.norvilia.withme.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class AlipayPayment extends BasePayment {

    /**
     * Order string from the server reply. It is set only in onSuccess and read by launchAlipay, so
     * launchAlipay does nothing until a startPay reply has arrived.
     */
    private String orderString;

    public AlipayPayment(Activity activity) {
        super(activity);
    }


    @Override
    public void startPay(int payId) {
        EventAgent.logEvent("TEL_CHAT_ALIPAY");
        Params params = new Params();
        params.put("pay_id",payId);
        HTTP_REQUEST.ALI_TRADE_CONSTRUCT.execute(params, new ToastResponseCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // A missing data object goes to this callback's own onError, so it is logged and
                // toasted the same way as a failed request.
                if(data == null || data.optString("biz_content") == null){
                    onError(0, ResourceUtils.getString(R.string.request_fail));
                }else {
                    // optString yields an empty string when the key is absent. hasOrderString then
                    // makes launchAlipay return without any message.
                    orderString = data.optString("orderString");
                    launchAlipay();
                }
            }

            @Override
            public void onError(int code, String msg) {
                EventBuilder.create("TEL_CHAT_PAY_ERROR")
                        .addParam("type","alipay")
                        .addParam("errorCode",0)
                        .addParam("result","ALI_TRADE_CONSTRUCT:"+msg)
                        .send();
                showMessage(0,msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Can be called again after startPay to relaunch with the same stored order string. It returns
     * at once while that string is blank.
     */
    public void launchAlipay(){
        if(!hasOrderString()){
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread.
                // showMessage posts back to the main thread, so the failure toast is safe to raise
                // from here.
                PayTask task = new PayTask(getActivity());
                String result = task.payV2(orderString, true);
                PayResult payResult = new PayResult(result);
                // "9000" is the status Alipay reports for a successful payment
                if("9000".equals( payResult.getResultStatus())){
                    // The result memo is JSON. Only when it parses and holds the app-pay response
                    // is the out trade number handed on; otherwise a 9000 result ends with no
                    // message.
                    ResultData data = ResponseParser.parseJson(payResult.getResultMemo(),new TypeToken<ResultData>(){});
                    if(data != null && data.getAlipay_trade_app_pay_response() != null){
                        String out_trade_no = data.getAlipay_trade_app_pay_response().getOutTradeNo();
                        PayCallbackHelper.getInstance().setOutTradeNo(out_trade_no);
                        PayCallbackHelper.getInstance().scheduleCallbackCheck();
                    }
                }else {
                    EventBuilder.create("TEL_CHAT_PAY_ERROR")
                            .addParam("type","alipay")
                            .addParam("errorCode",payResult.getResultStatus())
                            .addParam("result",payResult.getResultMemo())
                            .send();
                    showMessage(0, ResourceUtils.getString(R.string.pay_fail));
                }

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public boolean hasOrderString() {
        return !StringUtil.isBlank(orderString);
    }
}
