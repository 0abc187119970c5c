/*
 * Screen that collects a verification message and hands it back to the caller. Tapping the finish
 * menu puts the text, possibly empty, into the "message" extra and ends with RESULT_OK. The text
 * watcher only clears a shown tip. The keyboard is hidden on pause and shown again 100 ms after
 * resume.
 */
package com.norvilia.withme.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.ui.view.LimitRightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;

public class ValidateMessageActivity extends BaseBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_validate_message);
        initView();
    }

    private LimitRightClearEditText messageView;

    private void initView() {
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        setLeftTitle("验证信息");
        setMenuText(getString(R.string.finish), this);
        messageView = findViewTyped(R.id.input_validate_message);
        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                messageView.dismissTip();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                Intent intent = new Intent();
                // There is no length or empty check here; whatever LimitRightClearEditText accepts
                // is returned as is.
                intent.putExtra("message", messageView.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(messageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor after any existing text before focusing.
        messageView.setSelection(messageView.length());
        messageView.requestFocus();
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(messageView);
            }
        }, 100);
    }
}
