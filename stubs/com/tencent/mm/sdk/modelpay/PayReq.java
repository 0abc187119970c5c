// Stand-in for the WeChat Pay SDK (billing service, not rebuilt here): the pay request the app fills; WXAPIFactory's api does not take it (WeChat not installed) unless a test sets WXAPIFactory.setTestPaid(true).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;

    public String partnerId;

    public String prepayId;

    public String packageValue;

    public String nonceStr;

    public String timeStamp;

    public String sign;
}
