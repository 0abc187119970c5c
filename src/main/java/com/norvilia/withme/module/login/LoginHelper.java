/*
 * Logs in by mobile or third-party account and routes the held activity to the next screen. Each
 * path sends no request when UserStore already holds a login type of at least 1, a token and a
 * user id; it then only registers the device and may open HistoryLoadActivity. Otherwise a
 * successful response is parsed into UserInfo, saved to the user database and UserStore, the
 * device is registered, and the local Account row is created or has its last timestamp refreshed.
 * Navigation then goes to HistoryLoadActivity, or through the contacts import to HomePageActivity,
 * unless listener is set. With listener set, the response and the finish are forwarded to it and
 * error toasts are suppressed.
 */
package com.norvilia.withme.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norvilia.dblib.android.Account;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.AccountDbHelper;
import com.norvilia.withme.db.UserDbHelper;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.UserInfo;
import com.norvilia.withme.module.app.support.LeanCloudManager;
import com.norvilia.withme.module.dataloading.ContactsImporter;
import com.norvilia.withme.module.dataloading.HistoryLoadActivity;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONObject;

public class LoginHelper {
    /**
     * Set to null once navigation away from it has started, or once it is found destroyed or
     * finishing, so later callbacks stop using it.
     */
    BaseActivity activity;
    /**
     * When non-null, it replaces the built-in navigation on success and suppresses error toasts.
     * Nothing in this class assigns it, so callers in the package set the field directly.
     */
    EmptyHttpCallback listener;

    public LoginHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * psw is sent unchanged, so callers must pass it already hashed; NewPasswordActivity passes an
     * MD5 digest.
     */
    public void loginByMobile(final String mobile, final String psw, String nation_code, final boolean showLoading) {
        // Counts as logged in only when login type, token and user id are all present; if any one
        // is missing, a fresh login request is sent.
        if (UserStore.getLoginType() < 1 || StringUtil.isBlank(UserStore.getUserToken()) || StringUtil.isBlank
                (UserStore.getUserId())) {
            // The dialog is shown only when asked for and only for a live activity.
            if (showLoading && activity != null && !activity.isDestroyedOrFinishing()) LoadingDialog.showLoading
                (activity, activity.getString(R.string.logining), false);
            Params params = new Params();
            params.put("mobile", mobile);
            params.put("password", psw);
            params.put("nation_code", nation_code);
            HTTP_REQUEST.USER_LOGIN.execute(params, new ToastResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject resp) {
                            // A null UserInfo means the body did not parse into a user; that case
                            // goes to onError with code -1.
                            UserInfo userInfo = ResponseParser.parseUserInfo(resp.toString());
                            if (userInfo != null) {
                                //保存用户数据
                                UserDbHelper.getInstance(AppInitializer.appContext).saveUser(userInfo.toUser());
                                UserStore.saveUserInfo(userInfo);

                                LeanCloudManager.getInstance().registerDevice();

                                // Keeps one Account row per uid: a new row gets the mobile and
                                // uid, while an existing row only has its last timestamp moved to
                                // now.
                                Account account = AccountDbHelper.getInstance(AppInitializer.appContext).findByAccount(userInfo.getUid
                                        ());
                                if(account == null){
                                    account = new Account();
                                    account.setMobile(userInfo.mobile);
                                    account.setAccount(userInfo.getUid());
                                }else{
                                    account.setLastTimestamp(System.currentTimeMillis());
                                }
                                AccountDbHelper.getInstance(AppInitializer.appContext).saveAccount(account);


                                // If the activity is gone, the user data is still saved but no
                                // navigation happens.
                                if (activity != null && !activity.isDestroyedOrFinishing()) {
                                    // With a login type of at least 1 and the DB update flag set,
                                    // HistoryLoadActivity takes precedence over the event log and
                                    // the listener.
                                    if (userInfo.loginType >= 1 && PublicPrefs.isDbUpdate()) {
                                        activity.startActivity(new Intent(activity, HistoryLoadActivity.class));
                                        activity.finish();
                                        activity = null;
                                        return;
                                    }

                                    EventAgent.logEvent("LOGIN_BY_MOBILE");
                                    //登录成功后，开始跳转HomePageActivity
                                    if(listener == null){
                                        Account account1 = AccountDbHelper.getInstance(activity).findByAccount(UserStore
                                                    .getUserId());
                                        // Reads back the row just saved for UserStore's user id.
                                        // An existing row has just had its last timestamp moved,
                                        // so a row whose first and last timestamps still match
                                        // leads to HistoryLoadActivity.
                                        if(account1 != null && account1.getLastTimestamp().equals(account1
                                                    .getFirstTimestamp())){
                                            //第一次登录
                                            activity.startActivity(new Intent(activity, HistoryLoadActivity.class));
                                            activity = null;
                                        }else{
                                            // HomePageActivity opens only after the contacts
                                            // import reports back, whatever its result code. The
                                            // broadcast reaches receivers of ACTION_LOGIN_SUCCESS,
                                            // which OldConfirmActivity registers through
                                            // registerFinishReceiver.
                                            ContactsImporter.importContacts(activity, new ResultCallback() {
                                                @Override
                                                public void onResult(int resultCode, Object... data) {
                                                    Intent intent = new Intent(activity, HomePageActivity.class);
                                                    activity.startActivity(intent);
                                                    activity.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                                                    activity.finish();
                                                    activity = null;
                                                }
                                            });
                                        }
                                    }else {
                                        listener.onSuccess(resp);
                                    }
                                }else{
                                    activity = null;
                                }
                            } else {
                                // Sends a parse failure through the same error path, so the
                                // listener rule for toasts still applies.
                                onError(-1, "登录失败");
                            }
                        }

                        @Override
                        public void onError(int statusCode, String resp) {
                            // Errors are toasted only when no listener owns the flow.
                            if(listener == null)
                                ToastUtil.showLayoutToast(R.layout.toast_red, resp,
                                        Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFinish() {
                            // Dismisses the dialog only when this call asked to show it; with
                            // showLoading false, closing any dialog is left to the caller.
                            if (showLoading) {
                                LoadingDialog.dismissLoading();
                            }
                            if(listener != null) listener.onFinish();
                        }
                    });
        } else {
            // Already logged in: no request is sent, and without the DB update flag the activity
            // stays where it is.
            LeanCloudManager.getInstance().registerDevice();
            if (PublicPrefs.isDbUpdate()) {
                activity.startActivity(new Intent(activity, HistoryLoadActivity.class));
                activity.finish();
                activity = null;
            }
        }

    }

    /**
     * args must carry open_id; the remaining keys are read later by thirdPartyLogin, and this
     * method adds existStatus to the bundle.
     */
    public void checkThirdPartyAccount(final Bundle args) {
        // already logged in
        if (UserStore.getLoginType() >= 1 && !StringUtil.isBlank(UserStore.getUserToken())
                && !StringUtil.isBlank(UserStore.getUserId())) {
            LeanCloudManager.getInstance().registerDevice();
            if (PublicPrefs.isDbUpdate()) {
                activity.startActivity(new Intent(activity, HistoryLoadActivity.class));
                activity.finish();
                activity = null;
            }
            return;
        }
        // existStatus 0 sends the bundle to PersonSetActivity with existStatus true; any other
        // value logs in straight away with existStatus false.
        AccountApi.sendMobileVerify(args.getString("open_id"), new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        int existStatus = new JsonObjectWrapper(resp).getData().getInt("existStatus");
                        if (existStatus == 0) {
                            Intent intent = new Intent(activity, PersonSetActivity.class);
                            args.putBoolean("existStatus", true);
                            intent.putExtra("data", args);
                            activity.startActivity(intent);
                            activity.finish();
                            activity = null;
                        } else {
                            args.putBoolean("existStatus", false);
                            thirdPartyLogin(args);
                        }
                    }

                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                    }
                });
    }

    /**
     * Reads open_id, login_type, photo, mobile, password, nick_name, union_id and sex from args,
     * with sex defaulting to 0. The password is MD5-hashed here, so args must hold the typed text.
     */
    public void thirdPartyLogin(final Bundle args) {
        Params params = new Params();
        params.put("open_id", args.getString("open_id"));
        params.put("login_type", args.getInt("login_type"));
        params.put("nation_code", UserStore.getCountryCodeDisplay());
        params.put("photo", args.getString("photo"));
        params.put("mobile", args.getString("mobile"));
        params.put("password", RequestSigner.md5(args.getString("password")));
        params.put("nick_name", args.getString("nick_name"));
        params.put("union_id", args.getString("union_id"));
        params.put("sex", args.getInt("sex", 0));

        HTTP_REQUEST.THIRD_PARTY_LOGIN.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                UserInfo userInfo = ResponseParser.parseUserInfo(resp.toString());
                if (userInfo != null) {
                    // existStatus true is set only on the PersonSetActivity route; in that case
                    // the uid is also reported as a registration to TalkingData.
                    if (args.getBoolean("existStatus", false))
                        TalkingDataAppCpa.onRegister(userInfo.getUid());
                    //保存用户数据
                    UserDbHelper.getInstance(AppInitializer.appContext).saveUser(userInfo.toUser());
                    UserStore.saveUserInfo(userInfo);
                    // Saves open_id and union_id into UserStore through these two setters.
                    UserStore.setLastExportedPath(args.getString("open_id"));
                    UserStore.setPendingPath(args.getString("union_id"));
                    LeanCloudManager.getInstance().registerDevice();


                    Account account = AccountDbHelper.getInstance(AppInitializer.appContext).findByAccount(userInfo.getUid
                            ());
                    if(account == null){
                        account = new Account();
                        account.setMobile(userInfo.mobile);
                        account.setAccount(userInfo.getUid());
                    }else{
                        account.setLastTimestamp(System.currentTimeMillis());
                    }
                    AccountDbHelper.getInstance(AppInitializer.appContext).saveAccount(account);

                    if (activity != null && !activity.isDestroyedOrFinishing()) {
                        if (userInfo.loginType >= 1 && PublicPrefs.isDbUpdate()) {
                            activity.startActivity(new Intent(activity, HistoryLoadActivity.class));
                            activity.finish();
                            activity = null;
                            return;
                        }

                        // Login types 2 and 3 each log their own event; other types log none.
                        switch (userInfo.loginType) {
                            case 2: //微信
                                EventAgent.logEvent("LOGIN_BY_WEIXIN");
                                break;
                            case 3: //QQ
                                EventAgent.logEvent("LOGIN_BY_QQ");
                                break;
                        }
                        // A non-blank mobile in args means a phone number was bound during this
                        // third-party login.
                        if (!StringUtil.isBlank(args.getString("mobile"))) {
                            EventAgent.logEvent("THIRD_REGISTER_SUCCESS_BING_MOBILE");
                        }
                        //登录成功后，开始跳转HomePageActivity
                        if (listener == null) {
                            Account account1 = AccountDbHelper.getInstance(activity).findByAccount(UserStore
                                    .getUserId());
                            if(account1 != null && account1.getLastTimestamp().equals(account1
                                    .getFirstTimestamp())){
                                //第一次登录
                                activity.startActivity(new Intent(activity, HistoryLoadActivity.class));
                                activity = null;
                            }else{
                                ContactsImporter.importContacts(activity, new ResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, Object... data) {
                                        Intent intent = new Intent(activity, HomePageActivity.class);
                                        activity.startActivity(intent);
                                        activity.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                                        activity.finish();
                                        activity = null;
                                    }
                                });
                            }
                        } else {
                            listener.onSuccess(resp);
                        }

                    } else {
                        activity = null;
                    }
                } else {
                    onError(-1, "登录失败");
                }
            }

            public void onError(int statusCode, String resp) {
                if (listener == null)
                    ToastUtil.showLayoutToast(R.layout.toast_red, resp,
                            android.widget.Toast.LENGTH_SHORT);
            }

            // Unlike loginByMobile, this always dismisses the loading dialog, whoever showed it.
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
                LoadingDialog.dismissLoading();
            }
        });
    }
}
