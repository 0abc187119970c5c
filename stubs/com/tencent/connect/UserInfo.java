// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): login and share answer cancelled, no network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /** No network to QQ here: the request is reported cancelled. */
    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
