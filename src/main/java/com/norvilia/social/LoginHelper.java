/*
 * Drives third-party sign-in for QQ and WeChat through the shared ShareManager singleton.
 * initPlatforms sets up the QQ, WeChat and Weibo SDKs from the configured account. login then
 * starts the platform flow. For QQ, it stores the returned token and openid on the Tencent object
 * before using them to fetch the profile, so the caller's ShareListener finally gets a Bundle with
 * nickname, avatar, openid and access_token and code 200. The hosting Activity must forward
 * onActivityResult here for QQ results to arrive, and call release when done.
 */
package com.norvilia.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalriria.uikit.log.Logger;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.account.SocialAccountHolder;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.qq.QQSdkInitializer;
import com.norvilia.social.share.weibo.WBSdkInitializer;
import com.norvilia.social.share.weixin.WeixinApiHolder;
import com.norvilia.withme.R;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginHelper {
    /**
     * Process-wide singleton that holds the SDK handles and pending listeners, so this helper
     * keeps no platform state besides the Activity.
     */
    private ShareManager shareManager;


    private Activity activity;

    public LoginHelper(Activity activity) {
        shareManager = ShareManager.getInstance();
        this.activity = activity;
    }

    /**
     * 初始化QQ、微信和微博sdk.
     *
     */
    public void initPlatforms() {
        // Each SDK is set up only when an account is configured, ShareManager does not already
        // report it ready, and the matching credential is non-empty: appId for QQ, appKey for
        // WeChat, appSecret for Weibo. The WeChat and Weibo readiness checks also require the app
        // to be installed, so while the app is absent those two are registered again on every
        // call.
        if (SocialAccountHolder.getAccount() != null) {
            if (!shareManager.isTencentReady() && !TextUtils.isEmpty(SocialAccountHolder.getAccount().getAppId())) {
                new QQSdkInitializer(activity, SocialAccountHolder.getAccount().getAppId()).initTencent();
            }
            if (!shareManager.isWeixinSupportApi() && !TextUtils.isEmpty(SocialAccountHolder.getAccount().getAppKey())) {
                new WeixinApiHolder(activity, SocialAccountHolder.getAccount().getAppKey()).register();
            }
            if (!shareManager.isWeiboReady() && !TextUtils.isEmpty(SocialAccountHolder.getAccount().getAppSecret())) {
                new WBSdkInitializer(activity,SocialAccountHolder.getAccount().getAppSecret()).register();
            }
        }
    }

    /**
     * 客户端登录
     *
     * @param media    qq或者微信
     * @param callback 登录回调
     */
    public void login(SHARE_MEDIA media, final ShareListener callback) {
        // Only QQ and WEIXIN are handled; any other media falls out of the switch and the callback
        // is never called.
        switch (media) {
            case QQ:
                shareManager.login(activity, SHARE_MEDIA.QQ, new ShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform, Object result, int eCode) {
                        Logger.log("SocialLoginAPI", "eCode:" + eCode);
                        // 200 is the success code produced by ShareManager.ShareUiListener; the
                        // error (-1) and cancel (0) codes are passed on unchanged in the else
                        // branch.
                        if (eCode == 200) {
                            JSONObject object = (JSONObject) result;
                            // A result whose JSON text is shorter than five characters, such as
                            // the empty object "{}" of length 2, is treated as a failed login and
                            // reported as -1.
                            if (object == null || String.valueOf(object).length() < 5) {
                                if (callback != null) {
                                    callback.onResult(platform, null, -1);
                                }
                            } else {
                                String token = object.optString("access_token");
                                String expires = object.optString("expires_in");
                                String openId = object.optString("openid");
                                // The token is stored on the Tencent instance only when all three
                                // fields are present, because fetchQqUserInfo builds its request
                                // from that instance's QQToken; the profile fetch still runs when
                                // any field is missing.
                                if (!TextUtils.isEmpty(token)
                                        && !TextUtils.isEmpty(expires)
                                        && !TextUtils.isEmpty(openId)) {
                                    shareManager.getTencent().
                                            setAccessToken(token, expires);
                                    shareManager.getTencent().setOpenId(openId);
                                }
                                fetchQqUserInfo(activity, openId, token, callback);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(platform, null, eCode);
                            }
                        }
                    }
                });
                break;
            case WEIXIN:
                // WeChat sign-in finishes outside this method: ShareManager registers the callback
                // with ShareCallbackManager, which delivers the result later.
                if (shareManager.isWeixinInstalled()) {
                    shareManager.login(activity, SHARE_MEDIA.WEIXIN, callback);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onResult(SHARE_MEDIA.WEIXIN, null, -1);
                    }
                }
                break;
        }


    }

    /**
     * Requests the signed-in user's QQ profile with the token held by the Tencent instance and
     * turns the response into a Bundle for the caller; it reports -1 on a near-empty response or
     * SDK error and 0 on cancel.
     */
    private void fetchQqUserInfo(final Activity activity, final String openId, final String token, final ShareListener callback) {
        QQToken qqToken = shareManager.getTencent().getQQToken();
        UserInfo info = new UserInfo(activity, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.i("SocialLoginAPI", "getQQUserInfo:" + o);
                JSONObject object = (JSONObject) o;
                // Same near-empty check as for the login result: JSON text under five characters
                // counts as failure.
                if (object == null || String.valueOf(object).length() < 5) {
                    if (callback != null) {
                        callback.onResult(SHARE_MEDIA.QQ, null, -1);
                    }
                } else {
                    String avatar = object.optString("figureurl_qq_2");
                    String cameName = object.optString("nickname");
                    String gender = object.optString("gender");

                    int sex = 0;
                    if ("".equals(gender)) {
                        sex = 1;
                    } else if ("".equals(gender)) {
                        sex = 2;
                    }
                    // openid and access_token come from the login response rather than the profile
                    // response, so the caller gets identity and profile together in one Bundle.
                    Bundle userInfo = new Bundle();
                    userInfo.putString("nickname", cameName);
                    userInfo.putInt("", sex);
                    userInfo.putString("avatar", avatar);
                    userInfo.putString("openid", openId);
                    userInfo.putString("access_token", token);

                    if (callback != null) {
                        callback.onResult(SHARE_MEDIA.QQ, userInfo, 200);
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (callback != null) {
                    callback.onResult(SHARE_MEDIA.QQ, null, -1);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(SHARE_MEDIA.QQ, null, 0);
                }
            }
        });
    }

    /**
     * Must be called from the hosting Activity's onActivityResult; ShareManager routes QQ login
     * results from here to the stored listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After this, a QQ login result that still arrives through onActivityResult is dropped,
     * because no listener is left to receive it.
     */
    public void release() {
        shareManager.clearQqLoginListener();
    }


}
