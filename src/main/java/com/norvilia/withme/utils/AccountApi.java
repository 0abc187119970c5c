/*
 * Wraps the account HTTP calls for password-setting status, password checks, sending a mobile
 * verification request and checking a code. User id, nation code and login type come from
 * UserStore. Three of the calls wrap the caller's callback: the wrapper reads a numeric flag from
 * the response data and turns it into onSuccess or onError, so a reply the server accepted can
 * still reach the caller as an error. onFinish and transport errors are passed straight through,
 * and every forward checks the caller's callback for null.
 */
package com.norvilia.withme.utils;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ToastResponseCallback;

import org.json.JSONObject;

public class AccountApi {

    /**
     * A login type above 1 asks the server, while login type 1 reports onError(0, fixed message)
     * at once with no request. A passwordSettingStatus of 1 becomes onError(0, fixed message), and
     * any other value passes the raw response to onSuccess, so success here means no password has
     * been set yet.
     */
    public static void checkMobilePasswordSetting(String mobile, final ResponseCallback responseCallback) {
        if (UserStore.getLoginType() > 1) {
            Params params = new Params();
            params.put("uid", UserStore.getUserId());
            params.put("mobile", mobile);
            params.put("nation_code", UserStore.getCountryCodeDisplay());
            HTTP_REQUEST.MOBILE_PASSWORD_SETTING_STATUS.execute(params, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The wrapper is built from the response's JSON text, which parses the object
                    // again instead of reusing it.
                    JsonObjectWrapper jsonObject = new JsonObjectWrapper(response.toString());
                    int status = jsonObject.getData().getInt("passwordSettingStatus");
                    if (status == 1) {
                        if (responseCallback != null) {
                            responseCallback.onError(0, "手机设置过密码");
                        }
                    } else {
                        if (responseCallback != null) {
                            responseCallback.onSuccess(response);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (responseCallback != null) {
                        responseCallback.onFinish();
                    }
                }

                @Override
                public void onError(int errCode, String errorMsg) {
                    if (responseCallback != null) {
                        responseCallback.onError(errCode, errorMsg);
                    }
                }
            });
        } else if (UserStore.getLoginType() == 1) {
            responseCallback.onError(0, "手机设置过密码");
        }
    }

    /**
     * The plain password is never sent, because it is hashed with RequestSigner.md5 first. A
     * verifyResult of 1 is success and any other value becomes onError(0, fixed message).
     */
    public static void verifyPassword(String mobile, String password, final ResponseCallback responseCallback) {
        if (!StringUtil.isBlank(password) && !StringUtil.isBlank(mobile)) {
            Params params = new Params();
            params.put("uid", UserStore.getUserId());
            params.put("mobile", mobile);
            params.put("nation_code", UserStore.getCountryCodeDisplay());
            params.put("password", RequestSigner.md5(password));
            HTTP_REQUEST.PASSWORD_VERIFY.execute(params, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JsonObjectWrapper jsonObject = new JsonObjectWrapper(response.toString());
                    int verifyResult = jsonObject.getData().getInt("verifyResult");
                    if (verifyResult == 1) {
                        if (responseCallback != null) {
                            responseCallback.onSuccess(response);
                        }
                    } else {
                        if (responseCallback != null) {
                            responseCallback.onError(0, "验证密码不正确");
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (responseCallback != null) {
                        responseCallback.onFinish();
                    }
                }

                @Override
                public void onError(int errCode, String errorMsg) {
                    if (responseCallback != null) {
                        responseCallback.onError(errCode, errorMsg);
                    }
                }
            });
        } else {
            if (responseCallback != null) {
                responseCallback.onFinish();
            }
        }
    }

    /**
     * A blank mobile is reported as onError(-1, ...). Otherwise the caller's callback goes
     * straight to the request, so its own toast handling runs unchanged.
     */
    public static void sendMobileVerify(final String mobile, final ToastResponseCallback responseCallBack) {
        if (StringUtil.isBlank(mobile)) {
            if (responseCallBack != null) {
                responseCallBack.onError(-1, "openId为空");
            }
        } else {
            Params params = new Params();
            params.put("mobile", mobile);
            params.put("nation_code", UserStore.getCountryCodeDisplay());
            HTTP_REQUEST.MOBILE_VERIFY.execute(params, responseCallBack);
        }

    }

    /**
     * Both inputs must be non-blank, or onError(-2, "param is empty") fires with no toast. A
     * verifyResult of 1 forwards the response. Other results and transport errors show a toast and
     * dismiss the LoadingDialog before forwarding, so callers need not do either.
     */
    public static void verifyCode(final String mobile, String code, final ToastResponseCallback responseCallBack) {
        if (!StringUtil.isBlank(mobile) && !StringUtil.isBlank(code)) {
            Params params = new Params();
            params.put("mobile", mobile);
            params.put("code", code);
            HTTP_REQUEST.CODE_VERIFY.execute(params, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The wrapper is built here from the JSONObject itself, not from its text as
                    // the other calls do.
                    JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);
                    int verifyResult = jsonObject.getData().getInt("verifyResult");
                    if (verifyResult == 1) {
                        if (responseCallBack != null) {
                            responseCallBack.onSuccess(response);
                        }
                    } else {
                        ToastUtil.showRes(R.string.validate_error);
                        LoadingDialog.dismissLoading();
                        if (responseCallBack != null) {
                            responseCallBack.onError(-1, ResourceUtils.getString(R.string.validate_error));
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (responseCallBack != null) {
                        responseCallBack.onFinish();
                    }
                }

                @Override
                public void onError(int errCode, String errorMsg) {
                    ToastUtil.showText(errorMsg);
                    LoadingDialog.dismissLoading();
                    if (responseCallBack != null) {
                        responseCallBack.onError(errCode, errorMsg);
                    }
                }
            });
        } else {
            if (responseCallBack != null) {
                responseCallBack.onError(-2, "param is empty");
            }
        }

    }

}
