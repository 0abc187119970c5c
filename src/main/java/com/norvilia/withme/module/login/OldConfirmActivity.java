/*
 * Binds a third-party login to an existing phone account. The menu confirm button is enabled only
 * for a valid phone and a password of six or more characters. Confirming runs two checks in
 * sequence: first the phone, then the open_id from the data bundle. existStatus 0 on the phone
 * check shows the not-registered tip. Otherwise a successful open_id check puts mobile and
 * password into the bundle and passes it to LoginHelper.thirdPartyLogin. The loading dialog stays
 * up across both checks. The screen registers for the ACTION_LOGIN_SUCCESS broadcast that
 * LoginHelper sends after login.
 */
package com.norvilia.withme.module.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ValidateUtil;

import org.json.JSONObject;

public class OldConfirmActivity extends BaseBarActivity {
    private WMEditText passwordInput;

    private RightClearEditText phoneInput;
    private TextView confirmButton;
    private WMTextView countryCodeView;
    private LinearLayout phoneLayout;
    private RelativeLayout passwordLayout;

    /**
     * Taken from the launching intent's data extra. It must be non-null, because
     * checkOpenIdAccount and saveAndLogin both read it.
     */
    private Bundle dataBundle;

    /**
     * Set when the country picker is opened; while it is true, onDestroy resets the display code
     * to the stored code.
     */
    private boolean countryPickerShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_bind_confirm_view);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setMenuText(getString(R.string.sure));
        registerFinishReceiver(new String[]{"ACTION_LOGIN_SUCCESS"});

        confirmButton = findTextView(R.id.action_text_menu);
        countryCodeView = (WMTextView) findViewTyped(R.id.country_code);
        phoneLayout = (LinearLayout) findViewTyped(R.id.phone_layout);
        phoneInput = (RightClearEditText) findViewTyped(R.id.user_phone);
        passwordInput = (WMEditText) findViewTyped(R.id.user_password);
        passwordLayout = (RelativeLayout) findViewTyped(R.id.password_layout);
        countryCodeView.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCode()));
        confirmButton.setEnabled(false);

        dataBundle = getIntent().getParcelableExtra("data");

        bindListeners();
    }

    public void setCountryPickerShowing(boolean countryPickerShowing) {
        // Ignores a repeated value, so the display code is reset only on the first change to true.
        if (countryPickerShowing == this.countryPickerShowing) return;
        if (countryPickerShowing) {
            // Resets the display code to the stored code as the picker opens.
            UserStore.setCountryCodeDisplay(UserStore.getCountryCode());
        }
        this.countryPickerShowing = countryPickerShowing;
    }

    @Override
    protected void onDestroy() {
        if (countryPickerShowing) {
            // Sets the display code back to the stored code when leaving after the picker was
            // opened.
            UserStore.setCountryCodeDisplay(UserStore.getCountryCode());
        }
        super.onDestroy();
    }

    private void bindListeners() {

        // Both watchers run the same check, so editing either field re-evaluates the button.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isValidPhone = ValidateUtil.isValidPhone(phoneInput.getText().toString());
                confirmButton.setEnabled(isValidPhone && passwordInput.getText().toString().length() >= 6);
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
                boolean isValidPhone = ValidateUtil.isValidPhone(phoneInput.getText().toString());
                confirmButton.setEnabled(isValidPhone && passwordInput.getText().toString().length() >= 6);
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The surrounding layout's selected state follows focus, marking the active field.
                phoneLayout.setSelected(hasFocus);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
            }
        });

        findViewTyped(R.id.show_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        findViewTyped(R.id.country_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCountryPickerShowing(true);
                // Request code 0; onResume reads the chosen code back from UserStore's display
                // code.
                CountryCodeActivity.launch(getBaseActivity(), 0);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard((View) phoneInput);
                // The password is passed as typed; thirdPartyLogin hashes it.
                verifyAndBind(phoneInput.getText().toString(), passwordInput.getText().toString());
            }
        });
    }

    private void togglePasswordVisibility() {
        WMImageView view = (WMImageView) findViewTyped(R.id.show_password);
        if (PasswordTransformationMethod.getInstance()
                == passwordInput.getTransformationMethod()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            view.setImageResource(R.drawable.password_close);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            view.setImageResource(R.drawable.password_open);
        }

        // Skips setSelection on an empty field; otherwise it moves the cursor back to the end.
        if (passwordInput.length() > 0) passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countryCodeView != null) {
            // Refreshes the shown code from the display code, including after a return from the
            // picker.
            countryCodeView.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCodeDisplay()));
        }
    }

    private void saveAndLogin(final String mobile, final String psw) {
        // Writes into the same bundle that thirdPartyLogin reads, which then hashes the password.
        // existStatus is whatever value the bundle already holds.
        dataBundle.putString("mobile", mobile);
        dataBundle.putString("password", psw);
        new LoginHelper(getBaseActivity()).thirdPartyLogin(dataBundle);
    }

    private void checkAccountByMobile(String mobile, ToastResponseCallback callBack) {
        // Both checks call sendMobileVerify, once with the phone number and once with the open_id.
        AccountApi.sendMobileVerify(mobile, callBack);
    }

    private void checkOpenIdAccount(ToastResponseCallback callBack) {
        AccountApi.sendMobileVerify(dataBundle.getString("open_id"), callBack);
    }

    private void verifyAndBind(final String mobile, final String psw) {
        // The onFinish overrides below are empty, so the dialog is closed only by the
        // not-registered branch, onError, or thirdPartyLogin.
        LoadingDialog.showLoading(this, getString(R.string.loading), true);
        checkAccountByMobile(mobile, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                int existStatus = new JsonObjectWrapper(resp).getData().getInt("existStatus");
                // existStatus 0 stops the flow with an inline tip on the phone field.
                if (existStatus == 0) {
                    phoneInput.showTip("该号码未被注册");
                    LoadingDialog.dismissLoading();
                } else {
                    checkOpenIdAccount(new ToastResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject resp) {
                            // The open_id check's response body is not read; any success proceeds
                            // to login.
                            saveAndLogin(mobile, psw);
                        }
                        
                        @Override
                        public void onFinish() {
                        }
                        @Override
                        public void onError(int statusCode, String resp) {
                            // Errors show as plain toasts and close the dialog, unlike
                            // LoginHelper's red layout toast.
                            ToastUtil.showText(resp);
                            LoadingDialog.dismissLoading();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
            }
            
            @Override
            public void onError(int statusCode, String resp) {
                ToastUtil.showText(resp);
                LoadingDialog.dismissLoading();
            }
        });
    }
}
