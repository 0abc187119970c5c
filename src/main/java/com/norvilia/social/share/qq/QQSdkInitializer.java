/*
 * Creates the Tencent SDK instance for an app ID and publishes it through the ShareManager
 * singleton. Nothing is created until initTencent is called.
 */
package com.norvilia.social.share.qq;

import android.content.Context;

import com.norvilia.social.ShareManager;
import com.tencent.tauth.Tencent;

public class QQSdkInitializer {

    private Context context;

    private Tencent tencent;

    private String appId;

    public QQSdkInitializer(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public void initTencent() {
        tencent = Tencent.createInstance(appId, context);
        ShareManager.getInstance().setTencent(tencent);
    }
}
