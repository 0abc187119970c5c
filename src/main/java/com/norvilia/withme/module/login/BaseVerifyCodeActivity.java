/*
 * Shared phone-verification screen for its subclasses. Once setContentView runs, it binds the
 * phone field, the code field, the send button and the country-code picker. It tracks two flags, a
 * passing phone check and a six-character code, which subclasses read through isReadyToSubmit
 * whenever their updateSubmitState runs. Leaving the phone field sends a check whose existStatus
 * the subclass judges with checkExistStatus. The send button, or a tap on the empty code field,
 * repeats that check and, if it passes, starts a 60-second resend timer and asks the server for a
 * code. Editing the number resets the code, both flags and the timer.
 */
package com.norvilia.withme.module.login;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ValidateUtil;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.KeyboardUtils;

import org.json.JSONObject;

public abstract class BaseVerifyCodeActivity extends BaseBarActivity {

    /**
     * 手机号码
     */
    RightClearEditText phoneEdit;

    private LinearLayout phoneLayout;

    /**
     * 验证码
     */
    EditText codeEdit;

    private RelativeLayout validateLayout;

    /**
     * 获取验证码;重发按钮
     */
    WMTextView sendCodeButton;

    /**
     * 记录手机号码是否通过检测
     */
    private boolean phoneExists = false;

    /**
     * 验证码是否完成
     */
    private boolean codeComplete = false;

    /**
     * 是否正在倒计时
     */
    private boolean countingDown = false;

    /**
     * 地区选择
     */
    WMTextView nationText;

    /**
     * 记录是否正在选择地区
     */
    private boolean pickingNation = false;

    /**
     * Copies the stored country code into the display code only on a false-to-true change, so the
     * picker starts from the current code; repeated calls with the same value do nothing.
     */
    public void setPickingNation(boolean pickingNation) {
        if (pickingNation != this.pickingNation) {
            if (pickingNation)
                UserStore.setCountryCodeDisplay(UserStore.getCountryCode());//开始选择地区时同步当前区号
            this.pickingNation = pickingNation;
        }
    }

    @Override
    protected void onDestroy() {
        if (pickingNation) {//退出页面的时候,如果发现正在选择地区,恢复地区.
            UserStore.setCountryCodeDisplay(UserStore.getCountryCode());
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Views are looked up right after super.setContentView, so a subclass must pass a layout
        // holding all the base_vc ids before it touches phoneEdit or codeEdit; both subclasses
        // here rely on this in onCreate.
        super.setContentView(layoutResID);
        phoneEdit = findViewTyped(R.id.base_vc_register_phone);
        phoneLayout = findViewTyped(R.id.base_vc_phone_layout);
        codeEdit = findViewTyped(R.id.base_vc_register_validate);
        validateLayout = findViewTyped(R.id.base_vc_validate_layout);
        sendCodeButton = bindClick(R.id.base_vc_show_validate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendValidateCode();
            }
        });
        nationText = bindClick(R.id.base_vc_register_nation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPickingNation(true);
                // Request code 115 is the one matched in onActivityResult to refresh nationText.
                CountryCodeActivity.launch(getBaseActivity(), 115);
            }
        });
        // The first label comes from the stored country code; later picks show the display code
        // instead (see onActivityResult).
        nationText.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCode()));
        bindListeners();
    }


    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new number voids any running countdown: cancel stops the ticks, and the manual
                // onFinish call clears countingDown and restores the button's text and colour so a
                // fresh send is allowed.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    countDownTimer = null;
                }
                codeEdit.setText("");
                codeComplete = false;
                phoneExists = false;
                updateSubmitState();
                // This must come after onFinish, which just re-enabled the button; it is enabled
                // again only when checkPhoneExists passes for the new number.
                sendCodeButton.setEnabled(false);
            }
        });
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching an empty code field sends a code as a shortcut; returning false lets
                // the field still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && StringUtil.isBlank(codeEdit.getText().toString())) {
                    sendValidateCode();
                }
                return false;
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters counts as complete: "12345" and "1234567" both give
                // false, "123456" gives true.
                codeComplete = s.toString().length() == 6;
                updateSubmitState();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneLayout.setSelected(hasFocus);
                // The check runs only when the field loses focus, so typing does not fire one
                // request per keystroke.
                if (!hasFocus) {
                    checkPhoneExists();
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                validateLayout.setSelected(hasFocus);
            }
        });
    }

    /**
     * 检测手机号码是否可用
     */
    private void checkPhoneExists() {
        if (phoneEdit.getText().length() == 0) {//手机号码为空
            phoneEdit.showTip("手机号码不能为空");
            return;
        }
        if (!ValidateUtil.isValidPhone(phoneEdit.getText().toString())) {
            phoneEdit.showTip("该号码非正常号码");
            return;
        }
        // Same request that sendValidateCode uses, but here only the existStatus answer matters;
        // no code is requested and no timer starts.
        AccountApi.sendMobileVerify(phoneEdit.getText().toString(), new ToastResponseCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                // The reply can arrive after the screen has closed; the views are not touched
                // then.
                if (isDestroyedOrFinishing())
                    return;
                JsonObjectWrapper response = new JsonObjectWrapper(data);
                // What existStatus means is left to checkExistStatus; both subclasses shown accept
                // only 0.
                int register = response.getData().getInt("existStatus");
                if (checkExistStatus(register)) {//号码检测通过
                    phoneEdit.init();
                    phoneExists = true;
                    sendCodeButton.setEnabled(true);
                    updateSubmitState();
                } else {//号码检测未通过
                    phoneEdit.showTip(getExistMessage());
                    phoneExists = false;
                    sendCodeButton.setEnabled(false);
                    updateSubmitState();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public abstract boolean checkExistStatus(int status);

    public abstract String getExistMessage();

    public abstract void updateSubmitState();

    /**
     * True only after a passing phone check and a six-character code; subclasses can add their own
     * conditions, as BindMobileActivity does with the password length.
     */
    public boolean isReadyToSubmit() {
        return phoneExists && codeComplete;
    }

    /**
     * 发送验证码
     */
    protected void sendValidateCode() {
        // Blocks repeat sends while a timer exists, because the timer constructor sets
        // countingDown before the request is even sent.
        if (countingDown) return;

        if (phoneEdit.getText().length() == 0) {//手机号码为空
            phoneEdit.showTip("手机号码不能为空");
            return;
        }
        if (!ValidateUtil.isValidPhone(phoneEdit.getText().toString())) {
            phoneEdit.showTip("该号码非正常号码");
            return;
        }
        // The timer is built before the request, so the button is disabled and countingDown is set
        // at once, stopping double taps; ticks begin only when start() runs after a passing check.
        countDownTimer = new ResendCountDownTimer(60 * 1000L, 1000L);
        // Keeps this call's timer so onError can tell whether a phone edit has since replaced or
        // cleared countDownTimer.
        final ResendCountDownTimer pendingTimer = countDownTimer;
        AccountApi.sendMobileVerify(phoneEdit.getText().toString(), new ToastResponseCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                if (isDestroyedOrFinishing())
                    return;
                JsonObjectWrapper response = new JsonObjectWrapper(data);
                int register = response.getData().getInt("existStatus");
                if (checkExistStatus(register)) {//手机号码已注册/未注册
                    phoneEdit.init();
                    // setBackground exists only from API 16, so older versions use
                    // setBackgroundDrawable; the null background later makes onFinish show the
                    // re-fetch text.
                    if (Build.VERSION.SDK_INT > 15) {
                        sendCodeButton.setBackground(null);
                    } else {
                        sendCodeButton.setBackgroundDrawable(null);
                    }
                    codeEdit.requestFocus();
                    // This can be null if the phone field changed while the check was pending.
                    if (countDownTimer != null) {//开始倒计时
                        countDownTimer.start();
                    }
                    Params params = new Params();
                    params.put("mobile", phoneEdit.getText().toString());
                    // Uses the display country code, which follows the latest pick.
                    params.put("nation_code", UserStore.getCountryCodeDisplay());
                    HTTP_REQUEST.SECURITY_CODE_GENERATE.execute(params, new ToastResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            if (isDestroyedOrFinishing())
                                return;
                            ToastUtil.showText("验证码发送成功");
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {/*手机号码未注册/已注册*/
                    codeEdit.setText("");
                    phoneEdit.showTip(getExistMessage());
                    phoneEdit.requestFocus();
                    phoneExists = false;
                    updateSubmitState();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Only the timer made by this call is reset; onFinish re-enables the button and
                // clears countingDown so the user can retry.
                if (countDownTimer != null && countDownTimer == pendingTimer) {
                    countDownTimer.onFinish();
                    countDownTimer = null;
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private ResendCountDownTimer countDownTimer;

    /**
     * Counts down the resend wait on the send button; one is created per send and reached through
     * countDownTimer.
     */
    private class ResendCountDownTimer extends CountDownTimer {
        int remainingSeconds;

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            countingDown = true;
            sendCodeButton.setEnabled(false);
            // Seconds left, decremented before it is shown: starting from 60, the first tick shows
            // 重发(59).
            this.remainingSeconds = (int) (millisInFuture / 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText("重发(" + (--remainingSeconds) + ")");
            sendCodeButton.setTextColor(getResources().getColor(R.color.font_gray));
        }

        @Override
        public void onFinish() {
            countingDown = false;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.app_black));
            // The re-fetch text appears only when a successful send has cleared the background;
            // otherwise the button keeps its current label.
            if (sendCodeButton.getBackground() == null) {
                sendCodeButton.setText("重新获取");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the phone tip and the keyboard whenever the screen leaves the foreground,
        // including when the country picker opens.
        phoneEdit.dismissTip();
        KeyboardUtils.hideKeyboard(codeEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result refreshes the label, and the new code is read from UserStore's display
        // code, not from the Intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 115:
                    phoneEdit.dismissTip();
                    nationText.setText(StringUtil.ensurePlusPrefix(UserStore.getCountryCodeDisplay()));
                    break;
            }
        }
    }
}
