/*
 * Signs a user in through QQ or WeChat and reports the outcome to a LoginCallback as a Bundle with
 * the same keys on both successful paths: open_id, login_type, photo, nick_name and union_id. The
 * constructor sets up a LoginHelper and registers an activity-result listener on the BaseActivity,
 * so results delivered to that activity reach the helper. For QQ, the Bundle the helper returns is
 * remapped directly. For WeChat, the returned authorization code is exchanged over HTTP for an
 * access token and openid. Those are then used to fetch the user's profile, and the result Bundle
 * is built only after that second request succeeds. release hands cleanup to the helper.
 */
package com.norvilia.withme.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.social.LoginHelper;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

public class ThirdPartyLogin {

    /**
     * Receives the outcome of login; onSuccess gets the remapped Bundle described above.
     */
    public interface LoginCallback {

        public void onSuccess(Bundle bundle);

        public void onFailure();
    }

    /**
     * Private so that instances come only from create; the application context is kept rather than
     * the activity itself.
     */
    private ThirdPartyLogin(BaseActivity activity) {
        this.appContext = activity.getApplicationContext();
        this.shareManager = new LoginHelper(activity);
        // Platforms are initialised here, before any call to login can reach the helper.
        this.shareManager.initPlatforms();

        // Without this forwarding, results that come back to the activity would never reach the
        // helper.
        activity.addActivityResultListener(new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (null != shareManager) {
                    shareManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * Each call registers another result listener on the activity, so creating twice for one
     * activity forwards every result to two helpers.
     */
    public static ThirdPartyLogin create(BaseActivity activity) {

        return new ThirdPartyLogin(activity);

    }

    /* 0 qq, 1 wechat */
    public void login(int type, final LoginCallback callback) {

        // Type 0 is QQ and type 1 is WeChat; any other value starts nothing and the callback is
        // never called.
        switch (type) {
            case 0: {
                shareManager.login(SHARE_MEDIA.QQ, new ShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform, Object data, int errorCode) {

                        // A code of 200 counts as success; every other code goes to onFailure.
                        if (errorCode == 200) {

                            // On the QQ path the helper's data is a Bundle holding nickname,
                            // avatar and openid.
                            String nickname = ((Bundle) data).getString("nickname");
                            String headimg = ((Bundle) data).getString("avatar");
                            String openid = ((Bundle) data).getString("openid");

                            Bundle result = new Bundle();
                            result.putString("open_id", openid);
                            // login_type is 3 for QQ and 2 for WeChat, so the receiver can tell
                            // the two sources apart.
                            result.putInt("login_type", 3);
                            result.putString("photo", headimg);
                            result.putString("nick_name", nickname);
                            // No separate union id is read for QQ, so union_id repeats the openid.
                            result.putString("union_id", openid);

                            if (callback != null)
                                callback.onSuccess(result);
                        } else {
                            if (callback != null)
                                callback.onFailure();
                        }
                    }
                });
                break;
            }
            case 1: {
                shareManager.login(SHARE_MEDIA.WEIXIN, new ShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform, Object data, int errorCode) {
                        if (errorCode == 200) {

                            // On the WeChat path the data is a SendAuth.Resp, whose code is the
                            // authorization code exchanged in the request below.
                            String code = ((SendAuth.Resp) data).code;
                            Params params = new Params();
                            params.put("appid", "YOUR_WEIXIN_APP_ID");
                            params.put("secret", "YOUR_WEIXIN_APP_SECRET");
                            params.put("code", code);
                            // These four parameters form an OAuth2 authorization_code token
                            // exchange.
                            params.put("grant_type", "authorization_code");
                            HTTP_REQUEST.WEIXIN_GET_TOKEN.execute(params, new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    if (response != null) {
                                        Params params = new Params();
                                        // The access_token and openid from the token response are
                                        // exactly the two parameters the user-info request needs.
                                        params.put("access_token", new JsonObjectWrapper(response.toString()).getString("access_token"));
                                        params.put("openid", new JsonObjectWrapper(response.toString()).getString("openid"));
                                        HTTP_REQUEST.WEIXIN_GET_USERINFO.execute(params, new ResponseCallback() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                if (response != null) {
                                                    Bundle result = new Bundle();
                                                    // Each field is parsed from a fresh wrapper of the
                                                    // same response text; headimgurl becomes photo and
                                                    // unionid becomes union_id.
                                                    result.putString("open_id", new JsonObjectWrapper(response.toString()).getString("openid"));
                                                    result.putInt("login_type", 2);
                                                    result.putString("photo", new JsonObjectWrapper(response.toString()).getString("headimgurl"));
                                                    result.putString("nick_name", new JsonObjectWrapper(response.toString()).getString("nickname"));
                                                    result.putString("union_id", new JsonObjectWrapper(response.toString()).getString("unionid"));

                                                    callback.onSuccess(result);
                                                }
                                            }

                                            @Override
                                            public void onFinish() {

                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                // A failed profile request shows the server message,
                                                // closes any loading dialog and reports failure.
                                                ToastUtil.showText(errorMsg);
                                                LoadingDialog.dismissLoading();
                                                callback.onFailure();
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    // A failed token exchange is handled the same way as a failed
                                    // profile request.
                                    ToastUtil.showText(errorMsg);
                                    LoadingDialog.dismissLoading();
                                    callback.onFailure();
                                }
                            });
                        } else {
                            // An unsuccessful WeChat authorization reports failure first and then
                            // closes the loading dialog.
                            callback.onFailure();
                            LoadingDialog.dismissLoading();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * The null check allows release to be called even if construction did not finish setting the
     * helper.
     */
    public void release() {
        if (shareManager != null)
            shareManager.release();
    }

    /**
     * Created once per instance in the constructor and used by login, the result listener and
     * release.
     */
    private LoginHelper shareManager;
    private Context appContext;
}
