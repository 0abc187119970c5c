/*
 * Picks the payment channel by type and starts it: 1 builds an AlipayPayment, 2 a WeixinPayment,
 * and startPay then receives the pay id.
 */
package com.norvilia.withme.module.telchat.pay.base;

import android.app.Activity;

import com.norvilia.withme.module.telchat.pay.alipay.AlipayPayment;
import com.norvilia.withme.module.telchat.pay.weixin.WeixinPayment;
import com.norvilia.withme.utils.ToastUtil;

public class PayLauncher {

    public static void launch(Activity activity,int payId,int type){
        BasePayment payment;
        switch (type){
            case 1:
                payment = new AlipayPayment(activity);
                break;
            case 2:
                payment = new WeixinPayment(activity);
                break;
            // Any other type shows a toast and returns before a payment object exists, so no
            // request is sent.
            default:
                ToastUtil.showText("");
                return;
        }
        payment.startPay(payId);
    }
}
