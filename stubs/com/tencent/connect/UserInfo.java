// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): sign-in answers this machine's one local account, share answers cancelled, no network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The profile of the signed-in local account: the machine's user name as nickname, its picture
     * (~/.face) when it has one, and no gender. Any other session is answered with an error.
     */
    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || token.getAccessToken() == null || !Tencent.localOpenId().equals(token.getOpenId())) {
            UiError error = new UiError();
            error.errorCode = 100030;
            error.errorMessage = "not signed in";
            listener.onError(error);
            return;
        }
        // The answer comes from this machine before the method returns, with no network call,
        // unlike the QQ SDK, which fetches the profile from Tencent's server and answers later.
        File face = new File(System.getProperty("user.home"), ".face");
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("nickname", System.getProperty("user.name"));
            answer.put("figureurl_qq_2", face.isFile() ? "file://" + face.getPath() : "");
            answer.put("gender", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(answer);
    }
}
