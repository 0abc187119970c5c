/*
 * Sets a new password after the SMS code has been verified, then logs in with it. The phone number
 * shown and sent comes from UserStore, and the code comes from the code intent extra;
 * ForgetActivity supplies both. Next is enabled once the password has at least six characters.
 * Submitting sends the MD5 of the password to the update request and, on success, passes the same
 * digest to LoginHelper.loginByMobile without its own dialog, so only the update's dialog is
 * shown.
 */
package com.norvilia.withme.module.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;

import org.json.JSONObject;

public class NewPasswordActivity extends BaseBarActivity{
    private EditText passwordInput;
    private WMImageView switchIcon;
    private RelativeLayout passwordLayout;
    private TextView nextView;
    private WMTextView phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpwd_view);
        setIconsVisible(new Integer[]{R.id.action_back});
        setLeftTitleRes(R.string.new_password);
        
        phoneView = (WMTextView) findViewTyped(R.id.newpwd_phone);
        // Shows the country code from UserStore, passed through ensurePlusPrefix, then a space and
        // the stored mobile.
        phoneView.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCode()) + " " + UserStore.getMobile());
        passwordInput = (EditText) findViewTyped(R.id.newpwd_input_password);
        switchIcon = (WMImageView) findViewTyped(R.id.switch_password);
        passwordLayout = (RelativeLayout) findViewTyped(R.id.password_layout);
        passwordLayout.setSelected(true);
        bindClick(R.id.switch_password, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        
        nextView = (TextView) bindClick(R.id.next, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        // No initial disabled state is set here, so Next keeps its layout state until the first
        // text change.
        addPasswordWatcher();
    }

    private void addPasswordWatcher() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Six characters is the minimum; deleting below it disables Next again.
                nextView.setEnabled(length >= 6);
            }
        });
    }

    public void togglePasswordVisibility() {
        // The identity comparison works because both transformation methods come from getInstance
        // as shared instances.
        if (PasswordTransformationMethod.getInstance()
                == passwordInput.getTransformationMethod()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            switchIcon.setImageResource(R.drawable.password_close);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            switchIcon.setImageResource(R.drawable.password_open);
        }
        // Changing the transformation method moves the cursor, so it is put back at the end.
        passwordInput.setSelection(passwordInput.length());
    }

    private void submitNewPassword() {
        updatePassword(new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        loginAfterReset();
                    }

                    @Override
                    public void onFinish() {
                        // Closes the dialog opened in updatePassword; the follow-up login shows
                        // none of its own.
                        LoadingDialog.dismissLoading();
                    }
                });
    }

    private void updatePassword(ToastResponseCallback callBack) {
        LoadingDialog.showLoading(this, getString(R.string.modifying), false);
        Params params = new Params();
        params.put("mobile", UserStore.getMobile());
        // Only the digest of the typed password is sent.
        params.put("password", RequestSigner.md5(passwordInput.getText().toString()));
        params.put("nation_code", UserStore.getCountryCodeDisplay());
        params.put("code", getIntent().getStringExtra("code"));
        HTTP_REQUEST.PSW_UPDATE.execute(params, callBack);
    }

    private void loginAfterReset() {
        // The digest goes in as psw, which loginByMobile sends unchanged as the login password.
        new LoginHelper(this).loginByMobile(UserStore.getMobile(),
                RequestSigner.md5(passwordInput.getText().toString()), UserStore.getCountryCodeDisplay(), false);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard attached to the password field before the activity is destroyed.
        KeyboardUtils.hideKeyboard((View) passwordInput);
        super.onDestroy();
    }
}
