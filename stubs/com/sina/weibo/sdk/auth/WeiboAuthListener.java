// Stand-in for the Sina Weibo SDK (sign-in/share service, not rebuilt here): the Weibo app counts as not installed, sign-in answers cancelled, no network.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
