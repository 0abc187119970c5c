/*
 * Binds a mobile number to the current user after a third-party login. The base class handles the
 * phone check and the code, while this class adds a password of at least six characters and sends
 * everything in one request. The confirm menu stays disabled until updateSubmitState sees a
 * passing phone check, a six-character code and a valid password. On success the number is stored
 * and the activity finishes with RESULT_OK.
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

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.utils.KeyboardUtils;

import org.json.JSONObject;

public class BindMobileActivity extends BaseVerifyCodeActivity {

    private EditText passwordEdit;
    private WMImageView passwordToggle;
    private RelativeLayout passwordLayout;
    private boolean passwordValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the base setContentView, which binds the phone and code views, so they
        // exist before this class sets its listeners.
        setContentView(R.layout.activity_mobile_bind_view);
        setLeftTitleRes(R.string.bind_mobile);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        // Starts disabled; updateSubmitState turns it on once every condition holds.
        findViewTyped(R.id.action_text_menu).setEnabled(false);
        passwordLayout = findViewTyped(R.id.password_layout);
        passwordEdit = findViewTyped(R.id.register_password);
        passwordToggle = findViewTyped(R.id.show_password);
        // Calls this class's own private bindListeners; the base class's private one has already
        // run inside setContentView.
        bindListeners();
    }

    @Override
    public boolean checkExistStatus(int status) {
        // existStatus 0 is the only passing value; any other value shows getExistMessage under the
        // phone field.
        return status == 0;
    }

    @Override
    public String getExistMessage() {
        return "该号码已注册";
    }

    @Override
    public void updateSubmitState() {
        findViewTyped(R.id.action_text_menu).setEnabled(isReadyToSubmit() && passwordValid);
    }

    private void bindListeners() {
        //切换密码可见
        bindClick(R.id.show_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is empty the toggle does nothing.
                if (!passwordEdit.getText().toString().isEmpty()) {
                    // The identity comparison works because both transformation methods come from
                    // getInstance singletons.
                    if (PasswordTransformationMethod.getInstance() == passwordEdit.getTransformationMethod()) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordToggle.setImageResource(R.drawable.password_close);
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordToggle.setImageResource(R.drawable.password_open);
                    }
                    // Moves the cursor back to the end after the swap.
                    passwordEdit.setSelection(passwordEdit.length());
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six or more characters is valid: "abcde" gives false, "abcdef" gives true.
                passwordValid = s.toString().length() >= 6;
                updateSubmitState();
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
            }
        });

        setMenuText(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the private checkPhoneExists below, which submits the bind; the base
                // class's private method of the same name is not reached from here.
                checkPhoneExists();
                KeyboardUtils.hideKeyboard(phoneEdit);
            }
        });

        bindClick(R.id.tip_bind_mobile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(phoneEdit);
            }
        });
    }

    private void checkPhoneExists() {
        Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("open_id", UserStore.getLastExportedPath());
        params.put("login_type", UserStore.getLoginType());
        params.put("nation_code", UserStore.getCountryCodeDisplay());
        params.put("mobile", phoneEdit.getText().toString());
        // The password is sent as its MD5 digest from RequestSigner, not as typed.
        params.put("password", RequestSigner.md5(passwordEdit.getText().toString()));
        params.put("code", codeEdit.getText().toString());
        HTTP_REQUEST.THIRD_PARTY_BIND_MOBILE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Stores the number as the user's mobile before returning RESULT_OK to the caller.
                UserStore.setMobile(phoneEdit.getText().toString());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
