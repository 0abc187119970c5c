/*
 * Receives the Weibo SDK's share result. onCreate takes the shared IWeiboShareAPI from
 * ShareManager and passes the launch intent to it, and onNewIntent does the same for later
 * intents, with this activity as the response handler. onResponse records the response, reports it
 * to the listener registered for WEIBO, clears ShareCallbackManager and finishes. onResume
 * schedules a check that finishes the activity if no response has arrived 200 ms later.
 */
package com.norvilia.social.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalriria.uikit.log.Logger;
import com.norvilia.social.ShareManager;
import com.norvilia.social.listener.ShareCallbackManager;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.account.SocialAccountHolder;
import com.norvilia.social.share.SHARE_MEDIA;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class WBCallBackActivity extends Activity implements IWeiboHandler.Response {

    IWeiboShareAPI api;

    /**
     * Set only in onResponse and read by the delayed check in onResume; while it is null, that
     * check closes the activity.
     */
    BaseResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ShareManager.getInstance().getWeiboApi();

        // When no API is registered yet, one is created from the stored account's Weibo key
        // (getAppSecret, as in ShareHelper and LoginHelper) before the intent is handled.
        if (api == null && SocialAccountHolder.getAccount() != null) {
            new WBSdkInitializer(this, SocialAccountHolder.getAccount().getAppSecret()).register();
            api = ShareManager.getInstance().getWeiboApi();
        }

        if (api != null && getIntent() != null) {
            api.handleWeiboResponse(getIntent(), this);
        }

        Logger.log("WBCallBackActivity", "WBCallBackActivity onCreate " + savedInstanceState + " ; " + getIntent().getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("WBCallBackActivity", "WBCallBackActivity onResume");
        // new Handler() binds to the main looper because onResume runs there. The runnable
        // finishes only when response is still null, so a response delivered within 200 ms leaves
        // finishing to onResponse.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    finish();
                }
            }
        }, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("WBCallBackActivity", "WBCallBackActivity onNewIntent");
        api.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        Logger.log("WBCallBackActivity", "WBCallBackActivity onResponse");
        this.response = baseResponse;

        ShareListener listener = ShareCallbackManager.getInstance().getListener(SHARE_MEDIA.WEIBO);
        if (listener != null) {
            // Codes 0, 1 and 2 map to result codes 200, 0 and -1. For code 2, the message combines
            // the code and errMsg, and any other code notifies nothing.
            switch (baseResponse.errCode) {
                case 0:
                    listener.onResult(SHARE_MEDIA.WEIBO, baseResponse.errMsg, 200);
                    break;

                case 1:
                    listener.onResult(SHARE_MEDIA.WEIBO, baseResponse.errMsg, 0);
                    break;

                case 2:
                    listener.onResult(SHARE_MEDIA.WEIBO, "code:" + baseResponse.errCode + ";msg:" + baseResponse.errMsg, -1);
                    break;
            }
        }
        // Runs whether or not a listener was found or a code matched.
        ShareCallbackManager.getInstance().clear();
        finish();

    }
}
