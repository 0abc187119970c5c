// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): sign-in answers this machine's one local account, share answers cancelled, no network.
package com.tencent.connect.auth;

/** The session Tencent.login handed out: open id and access token. */
public class QQToken {

    String openId;

    String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
