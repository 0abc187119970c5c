// Stand-in for the Alipay SDK (billing service), which these machines cannot have: a payment answers unpaid (user cancelled, 6001); only a test's own call to setTestPaid(true) makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * payV2 answers in the SDK's string form, as the app reads it: resultStatus={..};memo={..};result={..}.
 * Paid, memo and result both hold {"alipay_trade_app_pay_response":{"out_trade_no":..}} with the
 * order's out_trade_no, taken from the order string.
 */
public class PayTask {

    private static volatile boolean testPaid = false;

    /** Test hook, off by default: nothing in the app sets it. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public String payV2(String orderInfo, boolean isShowPayLoading) {
        if (!testPaid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        String outTradeNo = "";
        try {
            Matcher m = Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^&\",}]+)")
                    .matcher(URLDecoder.decode(orderInfo, "UTF-8"));
            if (m.find()) outTradeNo = m.group(1);
        } catch (Exception ignored) {
        }
        String response = "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                + outTradeNo + "\"}}";
        return "resultStatus={9000};memo={" + response + "};result={" + response + "}";
    }
}
