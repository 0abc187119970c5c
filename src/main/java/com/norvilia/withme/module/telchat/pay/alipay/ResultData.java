/*
 * Gson maps the JSON keys straight onto these fields, so the snake_case field names must keep
 * matching the keys and cannot be renamed on their own.
 */
package com.norvilia.withme.module.telchat.pay.alipay;

import com.norvilia.withme.model.GsonBean;

/**
 * The trade JSON that Alipay returns for a paid order: {"alipay_trade_app_pay_response":
 * {"out_trade_no": ..}}.
 */
public class ResultData extends GsonBean {
    private Response alipay_trade_app_pay_response;

    public Response getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class Response extends GsonBean {
        private String out_trade_no;

        public String getOutTradeNo() {
            return out_trade_no;
        }
    }
}
