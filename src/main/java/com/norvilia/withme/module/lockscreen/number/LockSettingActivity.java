/*
 * Lets the user pick a new four-digit lock password by typing it twice. LockView, started in
 * setting mode, reports the first entry and then whether the second one matched. This activity
 * keeps the first entry and, on a match, stores lock type 1, the password and the guide flag
 * before closing with RESULT_OK. A mismatch shows an error and lets the user start over.
 */
package com.norvilia.withme.module.lockscreen.number;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.lockscreen.gesture.Status;

public class LockSettingActivity extends BaseBarActivity {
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
        setLeftTitle(getString(R.string.lockscreen_set_password_lock));
        keyView = findViewTyped(R.id.key12view);
        lockView = findViewTyped(R.id.lock_view);
        tipView = findViewTyped((R.id.lock_tip));
        keyView.setKeyListener(lockView);
        lockView.startSetting();
        tipView.setTextColor(Status.CREATE_DEFAULT.color);
        tipView.setText(getString(R.string.lockscreen_input_new_password));
        lockView.setConfirmListener(new LockView.ConfirmListener() {
            // Overwritten on every first entry, so after a mismatch it holds the newest attempt,
            // which is the one saved on confirmation.
            private String savedPassword;

            @Override
            public void onDigitEntered(char digit) {

            }

            @Override
            public void onVerified(boolean success) {

            }

            @Override
            public void onFirstInput(String password) {
                tipView.setTextColor(Status.CREATE_DEFAULT.color);
                tipView.setText(getString(R.string.lockscreen_write_again));
                savedPassword = password;
            }

            @Override
            public void onConfirmed(boolean success) {
                // On a mismatch LockView has already gone back to first-entry mode, so the next
                // four digits begin a new pair.
                if (!success) {
                    tipView.setTextColor(Status.CREATE_CONFIRM_ERROR.color);
                    tipView.setText(getString(R.string.lockscreen_not_right_and_rewrite));
                } else {
                    EventAgent.logEvent("SETTING_OPEN_NUMBER_LOCK");
                    savePassword(savedPassword);
                    finishWithSuccess();
                }
            }
        });
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * LockView has already written the same password on a match; this also records lock type 1 and
     * marks the guide done.
     */
    private void savePassword(String password) {
        UserStore.setLockType(1);
        UserStore.setLockPassword(password);
        UserStore.setGuideDone(true);
    }
}
