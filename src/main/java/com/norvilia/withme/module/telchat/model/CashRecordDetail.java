/*
 * Gson fills this record of one trade, keeping amounts and times as the strings the server sends.
 * The public fields are read directly; uid, expDate and status are private and reachable only
 * through their getters.
 */
package com.norvilia.withme.module.telchat.model;

import com.norvilia.withme.model.GsonBean;

/**
 * One recharge or withdrawal trade (USER_TRADE_RETRIEVE, data.details), also the WITH_DRAW answer
 * with the bound Alipay account. Times are epoch milliseconds as strings.
 */
public class CashRecordDetail extends GsonBean {
    public String createTime;
    public String source;
    public String price;
    public String additionPrice;
    public String outTradeNo;
    public String alipay;
    public String realName;
    public String mobile;
    private String uid;
    private String expDate;
    private String status;

    public String getUid() {
        return uid;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }
}
