/*
 * Sets up or removes the four-digit lock PIN, reusing the lock screen layout. The boolean extra
 * isClose picks the flow. When it is true, LockView verifies the current PIN, and a match clears
 * the password, disables the lock and marks the user not unlocked. Otherwise setup mode runs:
 * onFirstInput keeps the first entry, and onConfirm stores it and enables the lock if the second
 * entry matches. Both successful paths finish with RESULT_OK; failures only change the tip text
 * while the view restarts input.
 */
package com.norvilia.withme.module.lockscreen;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.prefs.UserPrefs;
import com.norvilia.withme.ui.keyboard.KeyboardHelper;

public class LockSettingActivity extends BaseBarActivity {

    private LockView lockView;
    TextView tipView;
    boolean isClose;

    private KeyboardHelper keyboardHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_view);

        setIconsVisible(new Integer[]{R.id.action_close});
        setImmersiveBar(true);
        setLockScreenEnabled(false);

        keyboardHelper = new KeyboardHelper(this);
        lockView = (LockView) findViewTyped(R.id.lock_view);
        tipView = (TextView) findViewTyped(R.id.lock_tip);

        keyboardHelper.attach(lockView);

        // A missing extra reads as false, so a plain start opens the setup flow.
        isClose = getIntent().getBooleanExtra("isClose", false);
        if (isClose) {
            setTitle(getString(R.string.title_close_lock));
            lockView.reset();
            tipView.setText(getString(R.string.lockscreen_input_origin_password));
        } else {
            setTitle(getString(R.string.password_lock));
            lockView.enterSetupMode();
            tipView.setText(getString(R.string.lockscreen_input_new_password));
        }


        lockView.setConfirmListener(new LockCallback() {

            // First of the two setup entries, kept from onFirstInput until onConfirm reports that
            // the second one matched.
            private String pendingPassword;

            @Override
            public void onVerify(boolean isRight) {
                if (isRight) {
                    UserPrefs.setLockPassword("");
                    UserPrefs.setLockEnabled(false);
                    UserPrefs.setUnlocked(false);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    tipView.setText(getString(R.string.lockscreen_error_and_rewrite));
                }
            }

            @Override
            public void onFirstInput(String pendingPassword) {
                tipView.setText(getString(R.string.lockscreen_write_again));
                this.pendingPassword = pendingPassword;
            }

            @Override
            public void onConfirm(boolean isSame) {
                // On a mismatch LockView has already gone back to mode 1, so the user starts over
                // with a new first entry.
                if (!isSame) {
                    tipView.setText(getString(R.string.lockscreen_not_right_and_rewrite));
                } else {
                    // LockView saved the same PIN through PinStore just before calling
                    // onConfirm(true); this also records it in UserPrefs together with the enabled
                    // and unlocked flags.
                    UserPrefs.setLockPassword(pendingPassword);
                    UserPrefs.setLockEnabled(true);
                    UserPrefs.setUnlocked(true);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onDigitInput(char input) {
                // Only the close flow restores its prompt, replacing an error as soon as a new
                // attempt starts; in setup the write-again prompt stays.
                if (isClose) {
                    tipView.setText(getString(R.string.lockscreen_input_origin_password));
                }
            }
        });

    }

}
