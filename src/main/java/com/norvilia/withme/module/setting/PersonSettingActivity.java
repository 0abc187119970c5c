/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birthday, sex, mobile, password,
 * identify code, a cloud storage web page and two third-party account bindings. onCreate fills the
 * rows from UserStore and asks the server for linked third-party accounts, which it caches through
 * ThirdAccountDbHelper before redrawing the binding rows. onResume redraws the rows that other
 * screens can change. onClick sends each row tap to a child activity, a popup or a network call.
 * Results come back through onActivityResult, or through callbacks that write UserStore first and
 * then redraw the row from it.
 */
package com.norvilia.withme.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvilia.dblib.android.ThirdAccount;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.ThirdAccountDbHelper;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.model.WMThirdAccount;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.login.BindMobileActivity;
import com.norvilia.withme.module.login.ChangeMobileActivity;
import com.norvilia.withme.module.login.NewPasswordActivity;
import com.norvilia.withme.module.login.ThirdPartyLogin;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.setting.helper.UserInfoUpdater;
import com.norvilia.withme.module.setting.bind.BindSuccessActivity;
import com.norvilia.withme.module.timeline.common.dialog.SharePromptDialog;
import com.norvilia.withme.module.common.WebViewActivity;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UriUtils;
import com.norvilia.withme.utils.UserConfigUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * The activity is itself the click listener for every row bound in bindClickListeners, so onClick
 * tells the rows apart by view id.
 */
public class PersonSettingActivity extends BaseBarActivity implements View.OnClickListener {


    /**
     * Created on the first tap of the sex row by initSexDialog and reused afterwards, so its OK
     * listener is attached once.
     */
    private SexPopup sexDialog;
    /**
     * Created on the first tap of the birthday row by initBirthdayDialog and reused afterwards,
     * like sexDialog.
     */
    private BirthDayPopup birthdayDialog;
    /**
     * Created in onCreate and used by the setting_qq and setting_weixin rows to get open_id and
     * union_id before the bind request is sent.
     */
    private ThirdPartyLogin loginHelper;

    /**
     * The two request codes tell the activities started for a result apart; onActivityResult
     * checks the avatar code first and the nickname code in its switch.
     */
    private final int REQUEST_PICK_AVATAR = 0x11;
    private final int REQUEST_NICKNAME = 0x21;

    /**
     * Needs no extras, because every row reads its values from UserStore.
     */
    public static void start(Activity activity) {

        activity.startActivity(new Intent(activity, PersonSettingActivity.class));
    }


    /**
     * Sets a row's title and right-hand message; a null message is replaced by an empty string.
     * Each child lookup is null-checked, so a row layout lacking one of the two views still gets
     * the other.
     */
    private void setItemText(int vid, String title, String msg) {
        if (msg == null) {
            msg = "";
        }
        TextView textView = (TextView) findChildView(findViewById(vid), R.id.item_name);
        if (textView != null) textView.setText(title);
        TextView rightText = (TextView) findChildView(findViewById(vid), R.id.item_message);
        if (rightText != null) rightText.setText(msg);

    }

    private void setItemAvatar(int vid, String title, String url) {
        TextView textView = (TextView) findChildView(findViewById(vid), R.id.item_name);
        if (textView != null) textView.setText(title);
        CircleImageView icon = (CircleImageView) findViewById(vid).findViewById(R.id.item_icon);
        ImageLoadManager.getInstance().display(icon, ImageSize.SIZE_SSS, url, R.drawable.ic_default_icon);
    }

    /**
     * For rows that show only a title, such as password and storage space; the right-hand side is
     * left as the layout has it.
     */
    private void setItemName(int vid, String title) {
        TextView textView = (TextView) findChildView(findViewById(vid), R.id.item_name);
        if (textView != null) textView.setText(title);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_person_view);
        setIconsVisible(R.id.action_back);
        setTitle(getString(R.string.setting_person_message));
        // These rows are filled once here, because they change only through this screen. Mobile,
        // identify code and bindings are filled in onResume instead.
        setItemAvatar(R.id.setting_avatar, getString(R.string.setting_avatar), UserStore.getAvatar());
        setItemText(R.id.setting_nickname, getString(R.string.setting_nickname), UserStore.getNickName());
        setItemText(R.id.setting_birth, getString(R.string.setting_birthday), UserStore.getBirthDay());
        setItemText(R.id.setting_sex, getString(R.string.setting_sex), UserStore.getSexText());
        setItemName(R.id.setting_password, getString(R.string.setting_modify_password));
        setItemName(R.id.setting_yun_store_space, getString(R.string.setting_store_space));
        bindClickListeners();
        // Must exist before a binding row can be tapped, since onClick calls it without a null
        // check.
        loginHelper = ThirdPartyLogin.create(this);

        // Syncs the server's list of linked accounts into the local database, then redraws the
        // binding rows. onResume has already drawn them from the local cache, so this reply
        // corrects them once it arrives.
        HTTP_REQUEST.QUERY_THIRDS.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null parse result saves nothing, but the rows are still redrawn from whatever
                // the database holds.
                List<WMThirdAccount> accounts = ResponseParser.parseThirdAccounts(res.toString());
                if (accounts != null) {
                    for (int i = 0; i < accounts.size(); i++) {
                        ThirdAccountDbHelper.getInstance(getBaseActivity()).saveThirdAccount(accounts.get(i).toThirdAccount());
                    }
                }
                refreshThirdBindings();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


        // A blank identify code shows the snatch prompt text in place of the code.
        setItemText(R.id.setting_identify_code, getString(R.string.identify_code), !StringUtil.isBlank(UserStore.getIdentifyCode()) ? UserStore.getIdentifyCode() : getString(R.string.snatch));

        // Without a mobile number, the row offers binding and the password row and its divider are
        // hidden. They are shown again on a later resume once a number is stored.
        if (StringUtil.isBlank(UserStore.getMobile())) {
            setItemText(R.id.setting_mobile, getString(R.string.bind_mobile), " ");
            setViewVisible(R.id.last_line, false);
            setViewVisible(R.id.setting_password, false);
        } else {
            // The title joins the label with the masked number, and the right side shows the
            // change prompt.
            setItemText(R.id.setting_mobile, getString(R.string.setting_mobile) + StringUtil.maskPhone(UserStore.getMobile()), getString(R.string.setting_change));
            setViewVisible(R.id.last_line, true);
            setViewVisible(R.id.setting_password, true);
        }

        // Re-read on every resume, so binding changes made in other screens appear when the user
        // returns.
        refreshThirdBindings();

    }

    /**
     * Reads only the local database; a missing record for a login type is shown as unbound.
     */
    private void refreshThirdBindings() {
        // login type 3 is QQ, 2 is WeChat
        ThirdAccount account_qq = ThirdAccountDbHelper.getInstance(this).findByLoginType(3);
        ThirdAccount account_weixin = ThirdAccountDbHelper.getInstance(this).findByLoginType(2);
        setItemText(R.id.setting_qq, getString(R.string.setting_bind_qq), account_qq == null ? getString(R.string.setting_unbind) : getString(R.string.setting_bind));
        setItemText(R.id.setting_weixin, getString(R.string.setting_bind_weixin), account_weixin == null ? getString(R.string.setting_unbind) : getString(R.string.setting_bind));
    }


    /**
     * Binds all ten rows to this activity and also forces the storage space row visible.
     */
    private void bindClickListeners() {
        bindClick(R.id.setting_avatar, this);
        bindClick(R.id.setting_nickname, this);
        bindClick(R.id.setting_sex, this);
        bindClick(R.id.setting_birth, this);
        bindClick(R.id.setting_password, this);
        bindClick(R.id.setting_mobile, this);
        bindClick(R.id.setting_identify_code, this);
        bindClick(R.id.setting_yun_store_space, this);
        bindClick(R.id.setting_qq, this);
        bindClick(R.id.setting_weixin, this);
        setViewVisible(R.id.setting_yun_store_space, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_avatar:
                pickAvatar();
                break;
            case R.id.setting_nickname:
                // The current nickname is passed so the editor can start from it. The new name is
                // read back from UserStore in onActivityResult, not from the result intent.
                Intent intent = new Intent(this, ModifyNickNameActivity.class);
                intent.putExtra("origin_nickname", UserStore.getNickName());
                startActivityForResult(intent, REQUEST_NICKNAME);
                break;
            case R.id.setting_sex:
                // selectSex runs on every open, so the popup shows the stored value even after an
                // earlier edit was cancelled.
                if (sexDialog == null) initSexDialog();
                sexDialog.selectSex(UserStore.getSex());
                if (!sexDialog.isShowing()) sexDialog.showCenter();
                break;
            case R.id.setting_birth:
                if (birthdayDialog == null) initBirthdayDialog();
                // A stored birthday in year-month-day form presets the picker: 1990-05-12 splits
                // into 1990, 5 and 12. Any other number of parts leaves the picker as it was.
                if (!TextUtils.isEmpty(UserStore.getBirthDay())) {
                    String[] ss = UserStore.getBirthDay().split("-");
                    if (ss.length == 3) {
                        birthdayDialog.setDate(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]), Integer.parseInt(ss[2]));
                    }
                }
                // The isShowing check keeps a repeated tap from showing the popup a second time.
                if (!birthdayDialog.isShowing()) {
                    birthdayDialog.showCenter();
                }
                break;
            case R.id.setting_identify_code:
                // Without an identify code, the tap opens the screen to claim one; with a code, it
                // opens a share prompt.
                if (StringUtil.isBlank(UserStore.getIdentifyCode())) {
                    startActivity(new Intent(this, SnatchIdentifyCodeActivity.class));
                } else {
                    new SharePromptDialog(getBaseActivity()).show();
                }
                break;
            case R.id.setting_yun_store_space:
                EventAgent.logEvent("SETTING_CLICK_YUN_STORE");
                Intent yun_store_intent = new Intent(getBaseActivity(), WebViewActivity.class);
                yun_store_intent.putExtra("title", "云相册存储空间");
                // The web view gets the API root as the cookie's domain and the user info page as
                // the url to load.
                yun_store_intent.putExtra("cookie_domain", UrlConfig.getApiRoot());
                yun_store_intent.putExtra("url", UrlConfig.getUserInfoUrl());
                // session cookie handed to the web page
                String cookie = String.format("_cl_token_=%s", UserStore.getUserToken()) + String.format(";_cl_uid_=%s", UserStore.getUserId()) + String.format(";_cl_params_='channel=%s&version_code=%d'", AppInitializer.channel, AppInitializer.versionCode);
                yun_store_intent.putExtra("cookie", cookie);
                startActivity(yun_store_intent);
                break;
            case R.id.setting_mobile:
                // With no number, the tap goes straight to binding. With a number, the server
                // check picks the target: success opens BindMobileActivity, error code 0 opens
                // ChangeMobileActivity, and any other error shows the server message.
                if (StringUtil.isBlank(UserStore.getMobile()))
                    startActivity(new Intent(this, BindMobileActivity.class));
                else {
                    LoadingDialog.showLoading(this, getString(R.string.entrying));
                    AccountApi.checkMobilePasswordSetting(UserStore.getMobile(), new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {

                            // The loading dialog is closed in onSuccess and onError, because
                            // onFinish here does nothing.
                            LoadingDialog.dismissLoading();
                            Intent intent = new Intent(PersonSettingActivity.this, BindMobileActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LoadingDialog.dismissLoading();
                            if (code == 0) {
                                Intent intent = new Intent(getBaseActivity(), ChangeMobileActivity.class);
                                startActivity(intent);
                            } else {
                                ToastUtil.showText(msg);
                            }
                        }
                    });
                }
                break;


            case R.id.setting_qq:
                // Binding starts only when no local record exists for type 3; otherwise the tap
                // opens BindSuccessActivity for that type.
                if (ThirdAccountDbHelper.getInstance(this).findByLoginType(3) == null) {
                    LoadingDialog.showLoading(this, getString(R.string.binding), true);
                    loginHelper.login(0, new ThirdPartyLogin.LoginCallback() {
                        @Override
                        public void onSuccess(Bundle response) {
                            // Declared final so the inner success callback can read back the same
                            // open_id and union_id when it writes the local record.
                            final Params params = new Params();
                            params.put("login_type", 3);
                            params.put("open_id", response.getString("open_id"));
                            params.put("union_id", response.getString("union_id"));
                            HTTP_REQUEST.BIND_THIRD.execute(params, new ToastResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    EventAgent.logEvent("SETTING_BIND_QQ");
                                    // A local ThirdAccount is saved with status 1 only after the
                                    // server accepts the bind. The rows are then redrawn so this
                                    // one reads as bound.
                                    ThirdAccount account = new ThirdAccount();
                                    account.setLoginType(3);
                                    account.setOpenId((String) params.get("open_id"));
                                    account.setUnionId((String) params.get("union_id"));
                                    account.setStatus(1);
                                    ThirdAccountDbHelper.getInstance(getBaseActivity()).saveThirdAccount(account);
                                    refreshThirdBindings();
                                }

                                @Override
                                public void onFinish() {
                                    // Closing the dialog in onFinish covers both outcomes of the
                                    // bind request. onFailure covers the case where the
                                    // third-party login never reaches the request.
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                } else {
                    BindSuccessActivity.start(this, 3);
                }
                break;
            case R.id.setting_weixin:
                // Same flow as the QQ row, but with login type 2, the call login(1, ...) and its
                // own analytics event.
                if (ThirdAccountDbHelper.getInstance(this).findByLoginType(2) == null) {
                    LoadingDialog.showLoading(this, getString(R.string.binding), true);
                    loginHelper.login(1, new ThirdPartyLogin.LoginCallback() {
                        @Override
                        public void onSuccess(Bundle response) {
                            final Params params = new Params();
                            params.put("login_type", 2);
                            params.put("open_id", response.getString("open_id"));
                            params.put("union_id", response.getString("union_id"));
                            HTTP_REQUEST.BIND_THIRD.execute(params, new ToastResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    EventAgent.logEvent("SETTING_BIND_WEIXIN");
                                    ThirdAccount account = new ThirdAccount();
                                    account.setLoginType(2);
                                    account.setOpenId((String) params.get("open_id"));
                                    account.setUnionId((String) params.get("union_id"));
                                    account.setStatus(1);
                                    ThirdAccountDbHelper.getInstance(getBaseActivity()).saveThirdAccount(account);
                                    refreshThirdBindings();
                                }

                                @Override
                                public void onFinish() {
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                } else {
                    BindSuccessActivity.start(this, 2);
                }
                break;
            case R.id.setting_password:

                // With a mobile number, the server check picks the screen: success opens
                // NewPasswordActivity flagged with third_bind_mobile_no_password, error code 0
                // opens ModifyPwdActivity, and other errors show the message. Without a number,
                // ModifyPwdActivity opens directly.
                if (!StringUtil.isBlank(UserStore.getMobile())) {
                    LoadingDialog.showLoading(this, getString(R.string.entrying));
                    AccountApi.checkMobilePasswordSetting(UserStore.getMobile(), new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            LoadingDialog.dismissLoading();
                            Intent intent = new Intent(PersonSettingActivity.this, NewPasswordActivity.class);
                            intent.putExtra("third_bind_mobile_no_password", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onFinish() {
                            // Unlike the mobile row, onFinish here also closes the dialog, as
                            // onSuccess and onError do.
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LoadingDialog.dismissLoading();
                            if (code == 0) {
                                Intent intent = new Intent(getBaseActivity(), ModifyPwdActivity.class);
                                startActivity(intent);
                            } else {
                                ToastUtil.showText(msg);
                            }

                        }
                    });

                } else
                    startActivity(new Intent(getBaseActivity(), ModifyPwdActivity.class));
                break;
        }
    }

    /**
     * Asks PhotosSelectActivity for a cropped image with crop_type 0. The chosen image's uri comes
     * back to onActivityResult under REQUEST_PICK_AVATAR.
     */
    public void pickAvatar() {
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 0);
        startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    /**
     * Builds the popup once. Its OK listener closes it, sends the chosen value as the sex field,
     * and writes UserStore only after the server accepts it.
     */
    private void initSexDialog() {
        sexDialog = new SexPopup(this);
        sexDialog.notifyShown();
        sexDialog.selectSex(UserStore.getSex());
        sexDialog.setOnSureClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                LoadingDialog.showLoading(PersonSettingActivity.this, getString(R.string.setting_modify_sex_ing));
                // The int returned by playShowAnimation is sent as text through sex + "", and the
                // same int is stored on success.
                final int sex = sexDialog.playShowAnimation();
                UserInfoUpdater.updateUserInfo("sex", sex + "", new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // Stored first, because the redraw reads the sex text back from UserStore.
                        UserStore.setSex(sex);
                        setItemText(R.id.setting_sex, getString(R.string.setting_sex), UserStore.getSexText());
                    }

                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Same pattern as initSexDialog: close the popup, show loading, send the picker's date as the
     * birthday field, then store and redraw on success.
     */
    private void initBirthdayDialog() {
        birthdayDialog = new BirthDayPopup(this);
        birthdayDialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayDialog.dismiss();
                LoadingDialog.showLoading(PersonSettingActivity.this, getString(R.string.setting_modify_birthday_ing));
                // This string is sent and stored unchanged, and it is what onClick later splits on
                // '-' to preset the picker.
                final String birthday = birthdayDialog.getDate();
                UserInfoUpdater.updateUserInfo("birthday", birthday + "", new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        UserStore.setBirthDay(birthday);
                        setItemText(R.id.setting_birth, getString(R.string.setting_birthday), UserStore.getBirthDay());
                    }

                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar result needs a data intent, whose uri is turned into a file path for upload.
        // A result other than RESULT_OK is ignored for both request codes.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_AVATAR) {
            if (data != null) {
                uploadAvatar(UriUtils.getPath(this, data.getData()));
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NICKNAME:
                    // Redrawn from UserStore; the result intent is not read for the nickname.
                    setItemText(R.id.setting_nickname, getString(R.string.setting_nickname), UserStore.getNickName());
                    break;
            }
        }
    }


    /**
     * Three chained steps: get an upload token, upload the file to QiNiu, then save the uploaded
     * key as the photo field. TOKEN_GENERATE is asked for one token (size 1), and only the first
     * token in the reply is used.
     */
    private void uploadAvatar(final String file) {

        Params params = new Params();
        params.put("size", 1);
        LoadingDialog.showLoading(getBaseActivity(), "头像上传中", true);
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // If the activity is closing when the token reply arrives, nothing more happens.
                if (!isDestroyedOrFinishing()) {
                    final List<QNToken> tokens = ResponseParser.parseQNTokens(res.toString());
                    // An empty or unparsable token list ends the flow with the avatar failure
                    // toast.
                    if (tokens != null && tokens.size() > 0) {
                        // The upload result is acted on only when responseInfo.isOK() is true. Only
                        // then is the uploaded key saved as the user's "photo"; otherwise a
                        // failure toast is shown and the loading dialog is closed here, since no
                        // later callback will close it.
                        QiNiuManager.getInstance().upload(file, tokens.get(0).photo, tokens.get(0).token, new UpCompletionHandler() {
                            @Override
                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                if (responseInfo.isOK()) {
                                    // The photo field gets the token's photo value, the same key
                                    // that the file was uploaded under.
                                    UserInfoUpdater.updateUserInfo("photo", tokens.get(0).photo, new ToastResponseCallback() {
                                        @Override
                                        public void onSuccess(JSONObject res) {
                                            if (!isDestroyedOrFinishing()) {
                                                setItemAvatar(R.id.setting_avatar, getString(R.string.setting_avatar), "file://" + file);
                                                UserConfigUtil.clearConfigValue(UrlConfig.getStaticUrl() + s);
                                                sendBroadcast(new Intent("ACTION_SELF_UPDATE"));
                                            }

                                        }

                                        @Override
                                        public void onFinish() {
                                            // Closes the dialog at the end of the success path of
                                            // all three steps.
                                            LoadingDialog.dismissLoading();

                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            // A failed save shows the generic avatar failure text,
                                            // not the server's message.
                                            if (!isDestroyedOrFinishing()) {
                                                ToastUtil.showText(getString(R.string.setting_modify_avatar_fail));
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtil.showText(getString(R.string.setting_modify_avatar_fail));
                                    LoadingDialog.dismissLoading();
                                }
                            }
                        }, null);

                    } else {
                        ToastUtil.showText(getString(R.string.setting_modify_avatar_fail));
                        LoadingDialog.dismissLoading();
                    }
                }


            }

            // Does nothing, so the dialog is closed by the later steps or by onError.
            @Override
            public void onFinish() {
            }


            @Override
            public void onError(int code, String msg) {
                // A failed token request shows the server message and closes the dialog.
                ToastUtil.showText(msg);
                LoadingDialog.dismissLoading();
            }
        });

    }
}
