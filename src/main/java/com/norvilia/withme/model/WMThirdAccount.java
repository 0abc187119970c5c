/*
 * Server record of a bound third-party login, convertible to the database ThirdAccount.
 */
package com.norvilia.withme.model;

import com.norvilia.dblib.android.ThirdAccount;

/**
 * A bound third-party account (QQ, WeChat) as listed by the server ("data.list").
 */
public class WMThirdAccount extends GsonBean {
    public int loginType;
    public String openId;
    public String unionId;
    public int status;

    /**
     * Copies the four fields into a new ThirdAccount and sets nothing else.
     */
    public ThirdAccount toThirdAccount() {
        ThirdAccount account = new ThirdAccount();
        account.setLoginType(loginType);
        account.setOpenId(openId);
        account.setUnionId(unionId);
        account.setStatus(status);
        return account;
    }
}
