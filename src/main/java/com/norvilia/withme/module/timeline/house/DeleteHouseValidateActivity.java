/*
 * Re-checks the user's password before a house can be deleted, and acts as the step in front of
 * DeleteHouseConfirmActivity. It receives the same house id and friend uid extras. Tapping confirm
 * sends the stored mobile number and the typed password to AccountApi.verifyPassword. On success
 * it forwards both ids to the confirm screen and finishes itself. On error code 0 an inline
 * password tip is shown; any other code shows the server message as a toast. onResume and onPause
 * show and hide the keyboard for the password field.
 */
package com.norvilia.withme.module.timeline.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class DeleteHouseValidateActivity extends BaseBarActivity {

    public static void start(Context context, String hid, String fid) {
        Intent starter = new Intent(context, DeleteHouseValidateActivity.class);
        starter.putExtra("house_id", hid);
        starter.putExtra("friend_uid", fid);
        context.startActivity(starter);
    }

    private String houseId, friendUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_house_validate);
        setLeftTitle("确认账号密码");
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        houseId = getIntent().getStringExtra("house_id");
        friendUid = getIntent().getStringExtra("friend_uid");
        initView();
    }

    private RightClearEditText passwordInput;
    private WMTextView confirmButton;

    private void initView() {
        passwordInput = findViewTyped(R.id.input_confirm_pwd);
        confirmButton = findViewTyped(R.id.confirm_pwd);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any tip left by an earlier attempt, so a stale error is not shown while
                // the new check runs.
                passwordInput.dismissTip();
                LoadingDialog.showLoading(DeleteHouseValidateActivity.this, getString(R.string.validating));
                // The password is sent exactly as typed, without trimming; the mobile number comes
                // from UserStore, not from user input.
                AccountApi.verifyPassword(UserStore.getMobile(), passwordInput.getText().toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        DeleteHouseConfirmActivity.start(DeleteHouseValidateActivity.this, houseId, friendUid);
                        // Finishing here means that pressing back on the confirm screen skips this
                        // step; reaching the confirm screen again needs a fresh verification.
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Code 0 is the only case shown inline on the field; every other code
                        // falls through to a toast with the returned message.
                        if (code == 0) {
                            // The tip is set after a 200 ms delay, and the runnable first checks
                            // that this activity is still on top, so nothing is drawn on a screen
                            // the user has left.
                            postDelayedIfAlive(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppUtils.isActivityOnTop(DeleteHouseValidateActivity.this)) {
                                        passwordInput.showTipResource(R.string.password_error);
                                    }
                                }
                            }, 200);
                        } else {
                            ToastUtil.showText(message);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Neither onSuccess nor onError dismisses the loading dialog themselves,
                        // so this is where it is dismissed.
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(passwordInput);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Places the cursor after any existing text and focuses the field, then shows the keyboard
        // 100 ms later; onPause hides it again.
        passwordInput.setSelection(passwordInput.length());
        passwordInput.requestFocus();
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(passwordInput);
            }
        }, 100);
    }
}
