/*
 * Drives the first step of a password reset: the user enters a phone number and SMS code, and the
 * Next button sends both to the code-verification request. Next stays disabled until the inherited
 * readiness check passes. When the server returns verifyResult 1, the mobile is saved to
 * UserStore, NewPasswordActivity is started with the code as an extra, and this screen finishes;
 * any other value shows a toast. The phone field is prefilled from the launching intent's mobile
 * extra, and the tip view opens ErrorSMSActivity.
 */
package com.norvilia.withme.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class ForgetActivity extends BaseVerifyCodeActivity {
    private WMTextView nextButton;
    private WMTextView inputTipView;

    /**
     * Starts the screen without a mobile extra, so the phone field starts empty.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_view);
        setLeftTitle("重置密码");
        setIconsVisible(new Integer[]{R.id.action_back});
        
        // Next is enabled only later, by updateSubmitState, once isReadyToSubmit holds.
        nextButton = (WMTextView) bindClick(R.id.next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerifyCode();
            }
        });
        nextButton.setText("校验手机号");
        nextButton.setEnabled(false);
        
        inputTipView = (WMTextView) findViewTyped(R.id.input_tip);
        inputTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForgetActivity.this, ErrorSMSActivity.class));
            }
        });
        
        // Moves the cursor after the prefilled number so further typing appends to it.
        phoneEdit.setText(getIntent().getStringExtra("mobile"));
        phoneEdit.setSelection(phoneEdit.length());
    }
    
    private void submitVerifyCode() {
        // The code is captured as final so the callback passes on exactly the value the server
        // checked, even if the field is edited while the request is in flight.
        final String mobile = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();
        Params params = new Params();
        params.put("mobile", mobile);
        params.put("code", code);
        HTTP_REQUEST.CODE_VERIFY.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // The response can arrive after the user has left; views are not touched and no
                // screen is started then.
                if (isDestroyedOrFinishing()) return;
                int verifyResult = new JsonObjectWrapper(resp).getData().getInt("verifyResult");
                if (verifyResult == 1) {
                    // NewPasswordActivity reads the mobile from UserStore rather than from an
                    // intent extra, so it must be stored before that screen starts.
                    UserStore.setMobile(phoneEdit.getText().toString());
                    Intent intent = new Intent(getBaseActivity(), NewPasswordActivity.class);
                    intent.putExtra("code", code);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showText("验证码错误");
                }
            }

            @Override
            public void onFinish() {
                // Clears the shared loading dialog when the verification request completes.
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    public boolean checkExistStatus(int status) {
        // Only status 1 is reported as the exist state here; getExistMessage supplies the
        // not-registered text that goes with it.
        return status == 1;
    }

    @Override
    public String getExistMessage() {
        return "该号码未被注册";
    }

    @Override
    public void updateSubmitState() {
        // Called as inputs change, so Next tracks the inherited readiness check.
        nextButton.setEnabled(isReadyToSubmit());
    }
}
