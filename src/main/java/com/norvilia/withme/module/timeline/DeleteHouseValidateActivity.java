/*
 * Password check that guards space deletion. The typed password is hashed with RequestSigner.md5
 * and compared with the stored hash from UserInfo. Only a match forwards the same house id and
 * friend mobile to DeleteHouseConfirmActivity. The keyboard is shown on each resume and hidden on
 * pause, so it follows the screen's visibility.
 */
package com.norvilia.withme.module.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.store.UserInfo;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;

public class DeleteHouseValidateActivity extends BaseBarActivity {


    RightClearEditText pwdInput;
    private WMTextView confirmButton;

    public static void start(Context context, String houseId, String friend_mobile) {
        Intent intent = new Intent(context, DeleteHouseValidateActivity.class);
        intent.putExtra("house_id", houseId);
        intent.putExtra("friend_mobile", friend_mobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_house_validate);
        setTitle("确认账号密码");
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        houseId = getIntent().getStringExtra("house_id");
        friendMobile = getIntent().getStringExtra("friend_mobile");
        bindViews();
    }

    private void bindViews() {
        pwdInput = (RightClearEditText) findViewTyped(R.id.input_confirm_pwd);
        confirmButton = (WMTextView) findViewTyped(R.id.confirm_pwd);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is an exact string match, so the stored hash must have the same
                // format, including letter case, that RequestSigner.md5 produces. A null stored
                // hash fails the check.
                if (RequestSigner.md5(pwdInput.getText().toString()).equals(UserInfo.getPasswordHash())) {
                    // This screen is not finished, so it stays on the back stack under the confirm
                    // screen.
                    DeleteHouseConfirmActivity.start(DeleteHouseValidateActivity.this, houseId, friendMobile);
                } else {
                    // A wrong password shows an error on the field itself, and the user stays on
                    // this screen.
                    pwdInput.showError("密码错误");
                }
            }
        });
    }

    String houseId, friendMobile;

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(pwdInput);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the cursor after any existing text before focusing the field.
        pwdInput.setSelection(pwdInput.length());
        pwdInput.requestFocus();
        // Shows the keyboard 100 ms later on the main looper, giving the focused field time to be
        // ready for input; a request made immediately during onResume may not take effect.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(pwdInput);
            }
        }, 100);
    }
}
