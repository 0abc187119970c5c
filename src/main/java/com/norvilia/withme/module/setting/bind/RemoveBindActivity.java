/*
 * Confirms the account password before unbinding a third-party account of the type passed by
 * start(). The confirm menu enables at six characters. Pressing it verifies the stored mobile with
 * the typed password, and only on success looks up the stored account and sends the unbind
 * request. A successful unbind updates the local record and broadcasts ACTION_REMOVE_BIND, which
 * this screen also registers for, instead of calling finish directly.
 */
package com.norvilia.withme.module.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.dblib.android.ThirdAccount;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.db.ThirdAccountDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class RemoveBindActivity extends BaseBarActivity {

    /**
     * Login type from the "type" extra. Types 2 and 3 pick an icon, and any other value closes the
     * screen.
     */
    int bindType = 0;

    View passwordLayout;
    WMEditText passwordInput;
    TextView confirmButton;
    ImageView thirdIcon;

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, RemoveBindActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remove_bind);
        setIconsVisible(R.id.action_back, R.id.action_text_menu);

        setLeftTitleRes(R.string.setting_remove_bind);
        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});

        confirmButton = findTextView(R.id.action_text_menu);

        bindType = getIntent().getIntExtra("type", 0);

        thirdIcon = (ImageView) findViewTyped(R.id.third_icon);
        passwordInput = (WMEditText) findViewTyped(R.id.user_password);
        passwordLayout = findViewTyped(R.id.password_layout);

        // Disabled at first because the field starts empty, until the text watcher sees enough
        // input.
        confirmButton.setEnabled(false);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors focus onto the selected state of the surrounding layout.
                passwordLayout.setSelected(hasFocus);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables at a length of 6 or more. Five typed characters leave it disabled, the
                // sixth enables it, and deleting back to five disables it again.
                confirmButton.setEnabled(s.length() >= 6);
            }
        });

        // The hint is formatted with the stored mobile, the same number that is sent with the
        // password for verification.
        passwordInput.setHint(String.format(getString(R.string.setting_confirm_password_hint), UserStore.getMobile()));

        switch (bindType) {
            case 2:
                thirdIcon.setImageResource(R.drawable.ic_logo_weixin);
                break;
            case 3:
                thirdIcon.setImageResource(R.drawable.ic_logo_qq);
                break;
            default:
                ToastUtil.showText("error");
                finish();
                return;
        }

        setMenuText(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPasswordAndUnbind();
            }
        });
    }

    /**
     * The loading dialog opened here spans both requests. onFinish is left empty, so the dialog
     * stays up after a successful check, and it is closed either by onError or by unbindThird.
     */
    private void verifyPasswordAndUnbind() {
        LoadingDialog.showLoading(this, getString(R.string.loading), true);
        AccountApi.verifyPassword(UserStore.getMobile(), passwordInput.getText().toString(), (ResponseCallback) new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                unbindThird();
            }

            @Override
            public void onFinish() {
            }

            // After the superclass error handling runs, the dialog is dismissed here, because
            // onFinish does not dismiss it.
            @Override
            public void onError(int requestId, String appErrorMessage) {
                super.onError(requestId, appErrorMessage);
                LoadingDialog.dismissLoading();
            }
        });
    }


    /**
     * Runs only after the password is verified. When no stored account matches bindType, the
     * dialog is closed and nothing is sent.
     */
    private void unbindThird() {
        final ThirdAccount account = ThirdAccountDbHelper.getInstance(this).findByLoginType(bindType);
        if (account != null) {
            Params params = new Params();
            params.put("open_id", account.getOpenId());
            params.put("login_type", account.getLoginType().intValue());
            params.put("union_id", account.getUnionId());
            HTTP_REQUEST.UNBIND_THIRD.execute(params, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject body) {
                    switch (bindType) {
                        case 2:
                            EventAgent.logEvent("SETTING_UNBIND_WEIXIN");
                            break;
                        case 3:
                            EventAgent.logEvent("SETTING_UNBIND_QQ");
                            break;
                    }
                    // mark the account as unbound
                    account.setStatus(99);
                    ThirdAccountDbHelper.getInstance(getBaseActivity()).saveThirdAccount(account);
                    // This activity's own receiver, registered in onCreate, gets this broadcast
                    // too, as do the other bind screens listening for it.
                    sendBroadcast(new Intent("ACTION_REMOVE_BIND"));
                }

                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }
            });
        } else {
            LoadingDialog.dismissLoading();
        }
    }


}
