// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): sign-in answers this machine's one local account, share answers cancelled, no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

public class Tencent {

    /** Seconds a login stays valid. */
    private static final String EXPIRES_IN = "7776000";

    private final QQToken qqToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * The open id of this machine's one QQ account: the system property withme.qq.openid, else
     * one made from the machine's user name.
     */
    public static String localOpenId() {
        String id = System.getProperty("withme.qq.openid", "");
        if (!id.isEmpty()) {
            return id;
        }
        byte[] name = ("qq:" + System.getProperty("user.name")).getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(name).toString().replace("-", "").toUpperCase();
    }

    /** The QQ app is not installed here: the share is reported cancelled. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Signs the local account in at once: open id, a new access token and its expiry. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // The QQ SDK shows QQ or a web page for the user to sign in, but this stub answers before
        // returning. qqToken stays empty until setOpenId and setAccessToken are called.
        byte[] token = new byte[16];
        new SecureRandom().nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) {
            hex.append(String.format("%02X", b & 0xff));
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", localOpenId());
            answer.put("access_token", hex.toString());
            answer.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            listener.onComplete(answer);
        }
        return 0;
    }

    public void logout(Context context) {
        qqToken.setAccessToken(null);
        qqToken.setOpenId(null);
    }

    public boolean isSessionValid() {
        return qqToken.getAccessToken() != null && qqToken.getOpenId() != null;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // expiresIn is dropped, so an expired login still counts as valid here, unlike in the QQ
        // SDK.
        qqToken.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** Login answers at once, so no QQ activity ever answers here and there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
