/*
 * Creates and registers the Weibo share API for an app key and stores both in ShareManager, where
 * WBCallBackActivity reads the API. That activity calls register itself when it finds no API
 * there.
 */
package com.norvilia.social.share.weibo;

import android.content.Context;

import com.norvilia.social.ShareManager;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WBSdkInitializer {

    private Context context;

    private String appKey;

    IWeiboShareAPI api;


    public WBSdkInitializer(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public void register() {
        api = WeiboShareSDK.createWeiboAPI(context, appKey);
        api.registerApp();

        ShareManager.getInstance().setWeiboConfig(api, appKey);
    }

}
