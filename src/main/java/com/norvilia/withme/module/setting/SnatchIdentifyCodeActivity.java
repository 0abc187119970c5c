/*
 * Screen for claiming a ME code for the current user. The menu action is enabled from 4
 * characters, and submit checks the format with isValidUsername. It then sends the lowercased text
 * as the "unique_code" field through UserInfoUpdater; on success it stores the same value in
 * UserStore and closes. A taken code, error -24, shows an inline tip, and other errors show the
 * server message as a toast.
 */
package com.norvilia.withme.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.setting.helper.UserInfoUpdater;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ValidateUtil;

import org.json.JSONObject;

public class SnatchIdentifyCodeActivity extends BaseBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch_identify_code);
        initView();

    }

    private RightClearEditText identifyCodeView;

    private void initView() {
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        setLeftTitle("抢注ME码");
        setMenuText(getString(R.string.snatch), this);
        identifyCodeView = findViewTyped(R.id.input_identify_code);
        findViewTyped(R.id.action_text_menu).setEnabled(false);
        identifyCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                identifyCodeView.dismissTip();
                // Uses the same 4-character threshold as the search screen, and every edit clears
                // the tip from a previous attempt.
                findViewTyped(R.id.action_text_menu).setEnabled(s.length() >= 4);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                submit();
                break;
        }
    }

    private void submit() {
        // The format is checked on the text as typed, before lowercasing.
        if (ValidateUtil.isValidUsername(identifyCodeView.getText().toString())) {
            LoadingDialog.showLoading(this, "正在抢注...");
            // The code is sent lowercased, so "AbCd" is claimed as "abcd".
            UserInfoUpdater.updateUserInfo("unique_code", identifyCodeView.getText().toString().toLowerCase(), new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    ToastUtil.showText("抢注成功");
                    EventAgent.logEvent("SETTING_GAIN_ME_MA_SUCCESS");
                    // The local store gets the same lowercased value that was sent.
                    UserStore.setIdentifyCode(identifyCodeView.getText().toString().toLowerCase());
                    SnatchIdentifyCodeActivity.this.finish();
                }

                @Override
                public void onError(final int errorCode, final String msg) {
                    // The loading dialog is closed before the feedback appears.
                    LoadingDialog.dismissLoading();
                    // The tip or toast is posted 100 ms later instead of at once.
                    postDelayedIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCode == -24) {
                                identifyCodeView.showTip("已被抢注");
                            } else {
                                ToastUtil.showText(msg);
                            }
                        }
                    }, 100);
                }

                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }
            });
        } else {
            // Input with an invalid format never reaches the server.
            identifyCodeView.showTip("ME码格式不正确");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(identifyCodeView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor to the end and takes focus, then shows the keyboard 100 ms later, as
        // the other input screens do.
        identifyCodeView.setSelection(identifyCodeView.length());
        identifyCodeView.requestFocus();
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(identifyCodeView);
            }
        }, 100);

    }
}
