/*
 * Holds process-wide handles for the QQ (Tencent), WeChat and Weibo SDKs, together with the
 * current share content and the pending QQ listeners, and dispatches share and login requests to
 * the right SDK. The SDK objects arrive through the set methods. LoginHelper and ShareHelper then
 * call login, or setShareData followed by share. QQ results come back through onActivityResult and
 * go to the stored ShareUiListener, while WeChat and Weibo listeners are registered with
 * ShareCallbackManager. Because the instance is shared, a new share or login replaces the previous
 * pending listener and share data.
 */
package com.norvilia.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norvilia.social.listener.ShareCallbackManager;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.ShareContent;
import com.norvilia.social.share.weibo.WBTokenStore;
import com.norvilia.social.util.HandlerProvider;
import com.norvilia.social.util.ShareIntentUtil;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareManager {
    /**
     * Created lazily by getInstance and never reset here, so SDK handles and listeners outlive any
     * single Activity.
     */
    private static ShareManager instance;
    Tencent tencent;
    IWXAPI wxApi;
    IWeiboShareAPI weiboApi;
    String weixinAppId;
    String weiboRedirectUrl;
    /**
     * Kept so onActivityResult can hand a QQ result to the request that started it; each new QQ
     * share replaces this one, and each QQ login replaces qqLoginListener.
     */
    ShareUiListener qqShareListener;
    ShareUiListener qqLoginListener;
    /**
     * Current share content; it must be set with setShareData before share, and
     * clearQqShareListener sets it back to null.
     */
    ShareContent shareData;
    /**
     * Last Weibo token loaded from or saved to WBTokenStore during a Weibo share.
     */
    private Oauth2AccessToken weiboToken = null;

    private ShareManager() {
    }

    /**
     * Returns the single shared instance, creating it on the first call; because the method is
     * synchronized, concurrent first calls still create only one.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public void setTencent(Tencent tencent) {
        this.tencent = tencent;
    }

    public Tencent getTencent() {
        return tencent;
    }

    public void setWxConfig(IWXAPI wxApi, String appId) {
        this.wxApi = wxApi;
        this.weixinAppId = appId;
    }

    public void setWeiboConfig(IWeiboShareAPI weiboApi, String redirectUrl) {
        this.weiboApi = weiboApi;
        this.weiboRedirectUrl = redirectUrl;
    }

    public IWeiboShareAPI getWeiboApi(){
        return weiboApi;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public void setShareData(ShareContent shareData) {
        this.shareData = shareData;
    }

    /**
     * False when no WeChat API has been configured as well as when the app is not installed.
     */
    public boolean isWeixinInstalled() {
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    public boolean isTencentReady() {
        return tencent != null;
    }

    /**
     * Stricter than isWeixinInstalled, since the installed app must also support the API; login
     * uses this check.
     */
    public boolean isWeixinSupportApi() {
        return wxApi != null && wxApi.isWXAppSupportAPI() && wxApi.isWXAppInstalled();
    }

    public boolean isWeiboReady(){
        return weiboApi != null && weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI();
    }

    public ShareContent getShareData() {
        return shareData;
    }

    /**
     * Sends the current share data. getExtras()[0] holds the platform request, whose type depends
     * on the media: a Bundle for QQ and for WeChat image shares, a BaseRequest for Weibo, and a
     * SendMessageToWX.Req for WeChat. Null extras end with a toast and no callback.
     */
    protected final void share(final Activity activity, ShareListener listener) {
        if (shareData.getExtras() == null) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (shareData.getShareMedia()) {
            case QQ:
            case QQ_IMAGE:
            case QQ_ZONE:
                // Stored in a field because the QQ result arrives later through onActivityResult;
                // the SDK call itself is posted to the HandlerProvider handler rather than made
                // inline.
                qqShareListener = new ShareUiListener(shareData.getShareMedia(), listener);
                HandlerProvider.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        tencent.shareToQQ(activity, (Bundle) shareData.getExtras()[0], qqShareListener);
                    }
                });
                break;
            case WEIBO: {
                // A saved token is reused only while its session is valid; otherwise an empty
                // token is passed, and the auth listener stores whatever credentials authorisation
                // returns.
                weiboToken = WBTokenStore.loadToken(activity);
                String token = weiboToken != null && weiboToken.isSessionValid() ? weiboToken.getToken() : "";

                // Registered under WEIBO for both Weibo cases, so the share result reaches the
                // caller through ShareCallbackManager; the auth listener only stores the token or
                // shows a toast.
                ShareCallbackManager.getInstance().register(SHARE_MEDIA.WEIBO, listener);
                weiboApi.sendRequest(activity, (BaseRequest) shareData.getExtras()[0],
                        new AuthInfo(activity, weiboRedirectUrl, "", ""), token, new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        // Parses the token returned by authorisation and stores it for the next
                        // share; when the session is not valid, the returned code is shown in a
                        // toast.
                        weiboToken = Oauth2AccessToken.parseAccessToken(values);
                        WBTokenStore.saveToken(activity,weiboToken);
                        if (weiboToken.isSessionValid()) {
                            WBTokenStore.saveToken(activity, weiboToken);
                        }else{
                            String errorCode = values.getString("code");
                            Toast.makeText(activity, "fail code=" + errorCode , Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case WEIBO_IMAGE: {
                weiboToken = WBTokenStore.loadToken(activity);
                String token = weiboToken != null && weiboToken.isSessionValid() ? weiboToken.getToken() : "";

                // Same token handling and listener key as the WEIBO case.
                ShareCallbackManager.getInstance().register(SHARE_MEDIA.WEIBO, listener);
                weiboApi.sendRequest(activity, (BaseRequest) shareData.getExtras()[0],
                        new AuthInfo(activity, weiboRedirectUrl, "", ""), token, new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        weiboToken = Oauth2AccessToken.parseAccessToken(values);
                        WBTokenStore.saveToken(activity,weiboToken);
                        if (weiboToken.isSessionValid()) {
                            WBTokenStore.saveToken(activity, weiboToken);
                        }else{
                            String errorCode = values.getString("code");
                            Toast.makeText(activity, "fail code=" + errorCode , Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case WEIXIN: {
                // The listener is registered before sendReq because WeChat replies asynchronously
                // through ShareCallbackManager under the matching media key.
                ShareCallbackManager.getInstance().register(SHARE_MEDIA.WEIXIN, listener);
                wxApi.sendReq((SendMessageToWX.Req) shareData.getExtras()[0]);
                break;
            }
            case WEIXIN_CIRCLE: {
                ShareCallbackManager.getInstance().register(SHARE_MEDIA.WEIXIN_CIRCLE, listener);
                wxApi.sendReq((SendMessageToWX.Req) shareData.getExtras()[0]);
                break;
            }
            // WeChat image shares go through ShareIntentUtil with the file path stored under
            // "file" in the Bundle, and no listener is registered for them.
            case WEIXIN_IMAGE:
                ShareIntentUtil.shareImageFile(activity, 8, ((Bundle) shareData.getExtras()[0]).getString("file"));
                break;
            case WEIXIN_CIRCLE_IMAGE:
                ShareIntentUtil.shareImageFile(activity, 9, ((Bundle) shareData.getExtras()[0]).getString("file"));
                break;
        }
    }

    /**
     * Starts a QQ or WeChat login and ignores any other media without calling the callback. A
     * missing Tencent instance, or WeChat failing isWeixinSupportApi, reports -1 at once.
     */
    protected void login(Activity activity, SHARE_MEDIA media, ShareListener callback) {
        switch (media) {
            case QQ:
                if (tencent != null) {
                    // An existing valid QQ session is logged out first, so login always starts
                    // from a signed-out state.
                    if (tencent.isSessionValid()) {
                        tencent.logout(activity);
                    }
                    qqLoginListener = new ShareUiListener(SHARE_MEDIA.QQ, callback);
                    tencent.login(activity, "get_simple_userinfo", qqLoginListener);
                } else {
                    if (callback != null) {
                        callback.onResult(SHARE_MEDIA.QQ, null, -1);
                    }
                }
                break;
            case WEIXIN:
                if (isWeixinSupportApi()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    wxApi.sendReq(req);
                    // Registered right after sendReq; the WeChat reply reaches the callback
                    // through ShareCallbackManager.
                    ShareCallbackManager.getInstance().register(SHARE_MEDIA.WEIXIN, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(SHARE_MEDIA.WEIXIN, null, -1);
                    }
                }
                break;
        }
    }

    /**
     * Routes QQ activity results to whichever stored listener matches the code; a result that
     * arrives while that listener is null is dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ分享与QQ空间分享的请求码
        if (requestCode == 10103 || requestCode == 10104) {
            if (qqShareListener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            }
        }
        // QQ登录的请求码
        if (requestCode == 11101 || requestCode == 10102 ||
                resultCode == 11101 || resultCode == 10102) {
            if (qqLoginListener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
            }
        }
    }

    /**
     * Also drops the current share data, so setShareData must be called again before the next
     * share.
     */
    public void clearQqShareListener() {
        qqShareListener = null;
        shareData = null;
    }

    public void clearQqLoginListener() {
        qqLoginListener = null;
    }

    /**
     * Adapts the Tencent IUiListener to ShareListener with fixed codes: 200 on completion with the
     * SDK's raw object, -1 on error with a "code:...;msg:..." string (null when no UiError is
     * given), and 0 on cancel. LoginHelper relies on these codes, and a null callback makes all
     * three do nothing.
     */
    static class ShareUiListener implements IUiListener {

        ShareListener callback;
        SHARE_MEDIA media;

        public ShareUiListener(SHARE_MEDIA media, ShareListener callback) {
            this.callback = callback;
            this.media = media;
        }

        @Override
        public void onComplete(Object o) {
            if (callback != null) {
                callback.onResult(media, o, 200);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (callback != null) {
                String msg = null;
                if (uiError != null) {
                    msg = "code:" + uiError.errorCode + ";msg:" + uiError.errorMessage;
                }
                callback.onResult(media, msg, -1);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onResult(media, null, 0);
            }
        }
    }


}
