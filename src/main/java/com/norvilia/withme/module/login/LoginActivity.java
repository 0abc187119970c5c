/*
 * Collects a mobile number and password, keeps the login button enabled only while both look
 * valid, and hands the login to LoginHelper with the password as its RequestSigner.md5 value. The
 * country code shown and sent is UserStore's display code. Opening the picker seeds it from the
 * stored code, onResume reads it back, and closing the screen with the picker flag set resets it.
 * QQ and WeChat sign-in go through a ThirdPartyLogin that onCreate makes and onDestroy releases.
 * The screen closes itself on the ACTION_LOGIN_SUCCESS broadcast.
 */
package com.norvilia.withme.module.login;

import android.app.Activity;
import android.content.Intent;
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
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ValidateUtil;

/**
 * Mobile + password login (LoginHelper.loginByMobile), with links to the forgotten-password
 * screen, the country code list and QQ / WeChat sign-in. Started by LoginRedirect; "isOut" marks
 * a start after a logout, when the screens behind belong to the logged-out user.
 */
public class LoginActivity extends BaseBarActivity {
    private RightClearEditText phoneInput;
    private WMEditText passwordInput;
    private TextView loginButton;
    private WMTextView countryCodeView;
    private LinearLayout phoneLayout;
    private RelativeLayout passwordLayout;

    private ThirdPartyLogin thirdPartyLogin;

    /**
     * Set when the country picker is opened from here. While it is set, destroying the screen puts
     * the display code back to the stored one.
     */
    private boolean countryPickerShowing = false;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_view);
        setLeftTitleRes(R.string.login);
        // Home opens with ACTION_LOGIN_SUCCESS; the login screen then closes.
        registerFinishReceiver(new String[]{"ACTION_LOGIN_SUCCESS"});

        countryCodeView = (WMTextView) findViewTyped(R.id.country_code);
        phoneLayout = (LinearLayout) findViewTyped(R.id.phone_layout);
        phoneInput = (RightClearEditText) findViewTyped(R.id.user_phone);
        passwordInput = (WMEditText) findViewTyped(R.id.user_password);
        passwordLayout = (RelativeLayout) findViewTyped(R.id.password_layout);
        loginButton = (TextView) findViewTyped(R.id.login);
        // This is the stored code at first. onResume replaces it with the display code, which can
        // differ after the picker.
        countryCodeView.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCode()));

        // The mobile survives a logout (LoginRedirect writes it back), so it is offered again.
        if (!StringUtil.isBlank(UserStore.getMobile())) {
            phoneInput.setText(UserStore.getMobile());
            // Puts the cursor at the end so typing continues the number.
            phoneInput.setSelection(phoneInput.length());
        }
        // Sets the button state for the prefilled number, because the watchers added later only
        // react to changes.
        updateLoginState();

        // Created before bindListeners, whose QQ and WeChat clicks use it.
        thirdPartyLogin = ThirdPartyLogin.create(this);
        bindListeners();
    }

    public void setCountryPickerShowing(boolean countryPickerShowing) {
        // Only a change of the flag does anything. Opening the picker again while the flag is
        // still set does not reseed the display code, so an earlier choice stays.
        if (countryPickerShowing == this.countryPickerShowing) return;
        if (countryPickerShowing) {
            UserStore.setCountryCodeDisplay(UserStore.getCountryCode());
        }
        this.countryPickerShowing = countryPickerShowing;
    }

    @Override
    protected void onDestroy() {
        // If the picker was opened and the screen goes away, the display code is reset to the
        // stored one, so a value picked here does not outlive the screen.
        if (countryPickerShowing) {
            UserStore.setCountryCodeDisplay(UserStore.getCountryCode());
        }
        if (thirdPartyLogin != null) {
            thirdPartyLogin.release();
        }
        super.onDestroy();
    }

    private void updateLoginState() {
        // Example: a valid number with the password "abc12" (5 characters) leaves the button
        // disabled, and "abc123" enables it. ValidateUtil decides what counts as a valid number.
        boolean isValidPhone = ValidateUtil.isValidPhone(phoneInput.getText().toString());
        loginButton.setEnabled(isValidPhone && passwordInput.getText().toString().length() >= 6);
    }

    private void bindListeners() {
        // One watcher serves both fields, so any edit in either one rechecks the button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginState();
            }
        };
        phoneInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors focus into the layout's selected state, which its background can style.
                phoneLayout.setSelected(hasFocus);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
            }
        });

        bindClick(R.id.show_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        bindClick(R.id.country_code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set first, so the display code is seeded before the picker opens
                // with request code 0.
                setCountryPickerShowing(true);
                CountryCodeActivity.launch(getBaseActivity(), 0);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard((View) phoneInput);
                // Sends the typed number, the MD5 of the typed password and the display country
                // code, with true as the last argument. The request itself runs in LoginHelper.
                new LoginHelper(getBaseActivity()).loginByMobile(phoneInput.getText().toString(),
                        RequestSigner.md5(passwordInput.getText().toString()),
                        UserStore.getCountryCodeDisplay(), true);
            }
        });

        bindClick(R.id.forget_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), ForgetActivity.class);
                // Hands the typed number to the reset screen, even when it is empty or not valid.
                intent.putExtra("mobile", phoneInput.getText().toString());
                startActivity(intent);
            }
        });

        bindClick(R.id.login_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginThirdParty(0);
            }
        });

        bindClick(R.id.login_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginThirdParty(1);
            }
        });
    }

    /**
     * 0 QQ, 1 WeChat. A signed-in account goes on through LoginHelper.checkThirdPartyAccount.
     */
    private void loginThirdParty(int type) {
        thirdPartyLogin.login(type, new ThirdPartyLogin.LoginCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The callback can arrive after the screen has closed, and then the account check
                // is skipped.
                if (!isDestroyedOrFinishing()) {
                    new LoginHelper(getBaseActivity()).checkThirdPartyAccount(bundle);
                }
            }

            // A failure leaves the screen unchanged.
            @Override
            public void onFailure() {
            }
        });
    }

    private void togglePasswordVisibility() {
        WMImageView view = (WMImageView) findViewTyped(R.id.show_password);
        // Compares against the shared PasswordTransformationMethod instance. Masked text is
        // revealed and the icon becomes password_close; otherwise the text is masked again and the
        // icon becomes password_open.
        if (PasswordTransformationMethod.getInstance()
                == passwordInput.getTransformationMethod()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            view.setImageResource(R.drawable.password_close);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            view.setImageResource(R.drawable.password_open);
        }

        // Puts the cursor back at the end after the transformation is swapped. This is skipped
        // when the field is empty.
        if (passwordInput.length() > 0) passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the display code each time the screen comes back, for example after the picker
        // closes.
        if (countryCodeView != null) {
            countryCodeView.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCodeDisplay()));
        }
    }

    @Override
    public void onBackPressed() {
        // After a logout the screens behind belong to the logged-out user: leave the app instead.
        if (getIntent().getBooleanExtra("isOut", false)) {
            // Sends the whole task to the background; this screen is not finished.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
