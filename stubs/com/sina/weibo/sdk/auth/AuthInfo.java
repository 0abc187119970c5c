// Stand-in for the Sina Weibo SDK (sign-in/share service, not rebuilt here): the Weibo app counts as not installed, sign-in answers cancelled, no network.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * Every argument is dropped, unlike the Weibo SDK's AuthInfo, which keeps them for sign-in.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
