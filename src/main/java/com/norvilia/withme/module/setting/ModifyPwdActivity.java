/*
 * Changes the login password. A submit button is enabled only when two flags hold: the old
 * password has been confirmed by the server, and the new one is at least six characters. The old
 * password is verified when its field loses focus, and any edit to it clears that confirmation. On
 * submit, the old password is verified again, then the hashed new password is sent with the user's
 * mobile number and nation code, and the screen closes on success.
 */
package com.norvilia.withme.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseBarActivity {


    private RightClearEditText oldPasswordEdit;
    private WMEditText newPasswordEdit;
    private LinearLayout oldPasswordLayout;
    private RelativeLayout newPasswordLayout;
    private WMTextView submitButton;
    /**
     * Set true only by a successful server check of the old password; reset on every change to the
     * old-password text, so an edited value must be checked again.
     */
    private boolean isOldPasswordVerified = false;
    /**
     * True when the new password has at least 6 characters; it is never compared against the old
     * one until submit.
     */
    private boolean isNewPasswordValid = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_modify_password);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setLeftTitleRes(R.string.modify_login_password);
        onScreenLockChanged(true);

        oldPasswordEdit = (RightClearEditText) findViewTyped(R.id.modify_old_password);
        newPasswordEdit = (WMEditText) findViewTyped(R.id.modify_new_password);
        oldPasswordLayout = (LinearLayout) findViewTyped(R.id.old_password_layout);
        newPasswordLayout = (RelativeLayout) findViewTyped(R.id.new_password_layout);
        submitButton = (WMTextView) findViewTyped(R.id.action_text_menu);
        // Disabled at start because neither condition can hold before input.
        submitButton.setEnabled(false);

        bindListeners();
    }

    private void bindListeners() {
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit invalidates an earlier verification, but the button is not disabled
                // here; it updates on the next verify result or new-password edit.
                isOldPasswordVerified = false;
            }
        });

        oldPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                oldPasswordLayout.setSelected(hasFocus);
                // Verification runs only when focus leaves the field and this activity is on top,
                // which skips checks triggered while the screen is being covered or closed.
                if (!hasFocus) {
                    if (!AppUtils.isActivityOnTop(ModifyPwdActivity.this)) {
                        return;
                    }
                    oldPasswordEdit.dismissTip();
                    AccountApi.verifyPassword(UserStore.getMobile(), oldPasswordEdit.getText().toString(), new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            oldPasswordEdit.init();
                            isOldPasswordVerified = true;
                            // Enables submit only if the new password already qualifies; otherwise
                            // the new-password watcher enables it later.
                            if (isNewPasswordValid) {
                                submitButton.setEnabled(true);
                            } else {
                                submitButton.setEnabled(false);
                            }
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onError(int errorCode, String errorDesc) {
                            isOldPasswordVerified = false;
                            submitButton.setEnabled(false);
                            // Error code 0 is treated as a wrong password and shown as an inline
                            // tip. Any other code shows the server's message as a toast.
                            if (errorCode == 0) {
                                if (AppUtils.isActivityOnTop(ModifyPwdActivity.this))
                                    oldPasswordEdit.showTipResource(R.string.password_error);
                            } else {
                                ToastUtil.showText(errorDesc);
                            }
                        }
                    });
                }
            }
        });

        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newPasswordLayout.setSelected(hasFocus);
            }
        });


        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length-only rule: "abc12" (5 characters) keeps submit disabled, and "abc123" (6)
                // enables it if the old password is verified.
                isNewPasswordValid = (s.toString().length() >= 6);
                if (isOldPasswordVerified && isNewPasswordValid) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        setMenuText(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitNewPassword();
            }
        });
    }

    /**
     * Rejects a new password equal to the old one and checks connectivity before showing the
     * loading dialog. It re-verifies the old password because the field may have changed since the
     * focus check, then calls PSW_UPDATE.
     */
    private void submitNewPassword() {
        //收起键盘
        KeyboardUtils.hideKeyboard(newPasswordEdit);
        if (newPasswordEdit.getText().toString().equals(oldPasswordEdit.getText().toString())) {
            ToastUtil.showRes(R.string.password_repeat);
            return;
        }
        if (!NetWorkUtil.isNetworkConnected(this)) {
            ToastUtil.showRes(R.string.request_net_error);
            return;
        }
        LoadingDialog.showLoading(this, getString(R.string.modifying), false);
        oldPasswordEdit.dismissTip();
        AccountApi.verifyPassword(UserStore.getMobile(), oldPasswordEdit.getText().toString(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Params params = new Params();
                params.put("mobile", UserStore.getMobile());
                // The password is sent as an MD5 hash of the new text, never as plain text.
                params.put("password", RequestSigner.md5(newPasswordEdit.getText().toString()));
                params.put("nation_code", UserStore.getCountryCodeDisplay());
                HTTP_REQUEST.PSW_UPDATE.execute(params, new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Closing only on success leaves the user on the form after a failed
                        // update.
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the loading dialog after the update request ends, whether it
                        // succeeded or failed.
                        LoadingDialog.dismissLoading();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                if (errorCode == 0) {
                    // The tip is shown 200 ms later, and only if the activity is still on top at
                    // that moment.
                    postDelayedIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtils.isActivityOnTop(ModifyPwdActivity.this)) {
                                oldPasswordEdit.showTipResource(R.string.password_error);
                            }
                        }
                    }, 200);
                } else {
                    ToastUtil.showText(errorDesc);
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the loading dialog after verification fails; on success the update
                // request's own onFinish also dismisses it.
                LoadingDialog.dismissLoading();
            }
        });
    }

}
