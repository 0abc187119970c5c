/*
 * Asks the signed-in user to re-enter their account password before a protected group setting is
 * changed. onCreate shows the stored country code and mobile number and keeps the Finish menu item
 * disabled. bindListeners enables that item once the input holds at least six characters, and
 * opens the reset-password screen from the forgot link. Pressing Finish sends the mobile number
 * and the typed password to AccountApi.verifyPassword behind a loading dialog. Only a successful
 * response returns RESULT_OK with a "result" extra of true; errors show a toast and leave the
 * screen open.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.module.login.NewPasswordActivity;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class GroupSettingVerifyPwdActivity extends BaseBarActivity implements View.OnClickListener{

    private EditText passwordInput;
    private WMTextView phoneView;
    private WMImageView passwordToggleIcon;
    private WMTextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_verify_password);
        this.setIconsVisible(R.id.action_back, R.id.action_text_menu);
        this.setLeftTitleRes(R.string.validate_identity);
        // setMenuTextRes and bindClick both route the menu item's clicks to onClick in this class.
        this.setMenuTextRes(R.string.finish, this);
        confirmButton = (WMTextView) bindClick(R.id.action_text_menu, this);
        // Stays disabled until afterTextChanged sees six or more characters, so no verification
        // request is made from this button with a shorter password.
        confirmButton.setEnabled(false);
        phoneView = (WMTextView) findViewTyped(R.id.newpwd_phone);
        // Shows the same UserStore mobile number that onClick later sends for verification, joined
        // to the country code by a space.
        phoneView.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCode()) + " " + UserStore.getMobile());
        passwordInput = (EditText) findViewTyped(R.id.newpwd_input_password);
        passwordToggleIcon = (WMImageView) findViewTyped(R.id.switch_password);
        this.bindListeners();
    }


    private void bindListeners(){
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, deletions included, so dropping below six characters
                // disables the button again.
                confirmButton.setEnabled(s.length() >= 6);
            }
        });

        findViewTyped(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), NewPasswordActivity.class);
                // The extra is read by NewPasswordActivity; this screen starts it without waiting
                // for a result.
                intent.putExtra("reset_password_style2", true);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_text_menu:
                // The loading dialog stays up until the callback's onFinish dismisses it.
                LoadingDialog.showLoading(this,  this.getString(R.string.validating), false);
                // The text is sent without trimming, so any leading or trailing spaces count as
                // part of the password.
                AccountApi.verifyPassword(UserStore.getMobile(), passwordInput.getText().toString(), new ResponseCallback(){
                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (errCode == 0) {// password error
                            ToastUtil.showRes(R.string.password_error);
                        } else { // network error
                            ToastUtil.showRes(R.string.network_is_not_available);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The caller reads "result" from this intent; the error paths never set a
                        // result.
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                });
                break;
            case R.id.switch_password:
                this.togglePasswordVisibility();
                break;
        }
    }


    /* ********************************************************************************************* */
    /* ***********************************Functions************************************************** */
    /* ********************************************************************************************* */


    public void togglePasswordVisibility(){
        // Compares against the shared PasswordTransformationMethod instance: while masking is on
        // it switches to plain text and shows the closed icon, otherwise it masks again and shows
        // the open icon.
        if (PasswordTransformationMethod.getInstance() == passwordInput.getTransformationMethod()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggleIcon.setImageResource(R.drawable.password_close);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleIcon.setImageResource(R.drawable.password_open);
        }
        // Puts the cursor back after the last character once the transformation has changed.
        passwordInput.setSelection(passwordInput.length());
    }




    /* ********************************************************************************************* */
    /* ************************************Activity************************************************** */
    /* ********************************************************************************************* */


    @Override
    public void onDestroy() {
        // Hides the keyboard tied to passwordInput before the base class's own onDestroy runs.
        KeyboardUtils.hideKeyboard(passwordInput);
        super.onDestroy();
    }
}
