/*
 * Receives the result of a WeChat share and passes it to the listener registered for it. The SDK's
 * handleIntent reads the launching intent, in onCreate or in onNewIntent, and calls back onResp.
 * onResp takes the WEIXIN listener, or else the WEIXIN_CIRCLE one, maps errCode to a status,
 * clears all listeners and closes the activity.
 */
package com.norvilia.social.share.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalriria.uikit.log.Logger;
import com.norvilia.social.ShareManager;
import com.norvilia.social.listener.ShareCallbackManager;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXCallBackActivity extends Activity implements IWXAPIEventHandler {
    IWXAPI wxApi;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built with the app id that ShareManager holds and with signature checking off;
        // onNewIntent reuses this instance, so onCreate must have run first.
        wxApi = WXAPIFactory.createWXAPI(this, ShareManager.getInstance().getWeixinAppId(), false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        ShareListener shareListener = ShareCallbackManager.getInstance().getListener(SHARE_MEDIA.WEIXIN);
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        // Only one listener is used per response, so a WEIXIN listener wins when both are
        // registered.
        if (shareListener == null) {
            shareListener = ShareCallbackManager.getInstance().getListener(SHARE_MEDIA.WEIXIN_CIRCLE);
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        Logger.log("WXCallBackActivity", "WEIXIN onResp: errStr:" + baseResp.errStr + ",errCode:" + baseResp.errCode);
        if (shareListener != null) {
            switch (baseResp.errCode) {
                case 0:// 返回成功，分享成功或鉴权信息获取成功
                    shareListener.onResult(share_media, baseResp, 200);
                    break;
                case -2:// 用户取消
                    shareListener.onResult(share_media, baseResp.errStr, 0);
                    break;
                default:
                    // Any other code, such as errCode -3 with errStr "x", reports "code:-3;msg:x"
                    // with status -1.
                    shareListener.onResult(share_media, "code:" + baseResp.errCode + ";msg:" + baseResp.errStr, -1);
                    break;
            }
        }
        // Runs even when no listener was found, so every response ends the pending share and this
        // screen.
        ShareCallbackManager.getInstance().clear();
        finish();
    }
}
