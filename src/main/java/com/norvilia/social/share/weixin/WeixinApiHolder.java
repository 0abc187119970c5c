/*
 * Creates and registers the WeChat API object for one app id, keeping only the application
 * context, and stores it in ShareManager; ShareManager has no WeChat config until register() runs.
 */
package com.norvilia.social.share.weixin;

import android.content.Context;

import com.norvilia.social.ShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinApiHolder {

    private Context context;
    private String appId;
    private IWXAPI api;

    public WeixinApiHolder(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public void register() {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        ShareManager.getInstance().setWxConfig(api, appId);
    }
}
