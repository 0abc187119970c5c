/*
 * Asks for the current numeric lock password and, once it matches, resets the stored user settings
 * and closes with RESULT_OK. The keypad feeds a LockView that reset() puts in verification mode.
 * This activity only reacts to the verify and digit callbacks, switching the tip between the
 * prompt and an error text.
 */
package com.norvilia.withme.module.lockscreen.number;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.lockscreen.gesture.Status;

public class LockCloseActivity extends BaseBarActivity {
    private TextView tipView;
    private LockView lockView;
    private Key12View keyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_setting_view);
        setIconsVisible(new Integer[]{R.id.action_close});
        onScreenLockChanged(true);
        setLockScreenEnabled(false);
        keyView = findViewTyped(R.id.key12view);
        lockView = findViewTyped(R.id.lock_view);
        tipView = findViewTyped((R.id.lock_tip));
        keyView.setKeyListener(lockView);

        // The type extra picks the title and defaults to 1; any other value leaves the title
        // unchanged.
        switch (getIntent().getIntExtra("type", 1)) {
            case 1:
                setLeftTitle(getString(R.string.lockscreen_close_password_lock));
                break;
            case 2:
                setLeftTitle(getString(R.string.lockscreen_confirm_password_lock));
                break;
        }

        lockView.reset();
        tipView.setTextColor(Status.CLOSE_DEFAULT.color);
        tipView.setText(getString(R.string.lockscreen_input_origin_password));
        lockView.setConfirmListener(new LockView.ConfirmListener() {
            @Override
            public void onVerified(boolean success) {
                if (success) {
                    clearLockAndFinish();
                } else {
                    tipView.setTextColor(Status.CLOSE_ERROR.color);
                    tipView.setText(getString(R.string.lockscreen_error_and_rewrite));
                }
            }

            @Override
            public void onDigitEntered(char digit) {
                // Every new digit puts the prompt back, so an error message lasts only until the
                // next key.
                tipView.setTextColor(Status.CLOSE_DEFAULT.color);
                tipView.setText(getString(R.string.lockscreen_input_origin_password));
            }

            // Left empty because LockView in verification mode never calls the setting callbacks.
            @Override
            public void onFirstInput(String password) {

            }

            @Override
            public void onConfirmed(boolean success) {

            }
        });
    }

    private void clearLockAndFinish() {
        setResult(RESULT_OK);
        // Resets UserStore as a whole and marks the guide as not done before closing.
        UserStore.reset();
        UserStore.setGuideDone(false);
        finish();
    }
}
