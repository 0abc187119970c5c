/*
 * Pays for an item through the WeChat SDK. startPay sends the pay id to the server's
 * trade-construct request. On a reply with a data object, it records the out trade number in
 * PayCallbackHelper and fills a PayReq from the reply fields. sendPayRequest then hands that
 * PayReq to the IWXAPI created in the constructor. Request failures, and a reply without data, are
 * logged as a TEL_CHAT_PAY_ERROR event and shown as a toast.
 */
package com.norvilia.withme.module.telchat.pay.weixin;

import android.app.Activity;

import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.pay.PayCallbackHelper;
import com.norvilia.withme.module.telchat.pay.base.BasePayment;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeixinPayment extends BasePayment {

    private IWXAPI wxApi;

    private PayReq payRequest;

    public WeixinPayment(Activity activity) {
        super(activity);
        wxApi = WXAPIFactory.createWXAPI(activity, "");
    }

    @Override
    public void startPay(int payId) {
        EventAgent.logEvent("TEL_CHAT_WEIXIN_PAY");
        Params params = new Params();
        params.put("pay_id",payId);
        HTTP_REQUEST.WEIXIN_TRADE_CONSTRUCT.execute(params, new ToastResponseCallback(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                if(data == null){
                    onError(0,"");
                    return;
                }
                // The trade number is stored before the PayReq is built and sent. Missing keys
                // give empty strings from optString rather than an error, so an incomplete reply
                // still produces a request.
                PayCallbackHelper.getInstance().setOutTradeNo(data.optString("outTradeNo"));
                payRequest = new PayReq();
                payRequest.appId = "";
                payRequest.partnerId = data.optString("partnerid");
                payRequest.prepayId = data.optString("prepayid");
                // Fixed package value; the other signed fields come straight from the server
                // reply.
                payRequest.packageValue = "Sign=WXPay";
                payRequest.nonceStr = data.optString("noncestr");
                payRequest.timeStamp = data.optString("timestamp");
                payRequest.sign = data.optString("sign");
                sendPayRequest();
            }

            @Override
            public void onError(int code, String msg) {
                EventBuilder.create("TEL_CHAT_PAY_ERROR")
                        .addParam("type","weixin")
                        .addParam("errorCode",0)
                        .addParam("result","WEIXIN_TRADE_CONSTRUCT:"+msg)
                        .send();
                showMessage(0,msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Shows a toast instead of sending while no PayReq has been built, which is the case before a
     * successful startPay reply.
     */
    public void sendPayRequest(){
        if(!hasPayRequest()){
            showMessage(0,"");
        }else {
              wxApi.sendReq(payRequest);
        }
    }

    public boolean hasPayRequest(){
        return payRequest != null;
    }
}
