// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): login and share answer cancelled, no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken = new QQToken();

    private String accessToken;

    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The QQ app is not installed here: the share is reported cancelled. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** No sign-in service here: the login is reported cancelled. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** No QQ activity ever answers here, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
