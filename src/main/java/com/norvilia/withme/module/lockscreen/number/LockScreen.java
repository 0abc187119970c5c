/*
 * Shows a numeric unlock screen: keypad presses go to the lock view, which reports each digit and
 * each check of the entry to the listener set here. A correct entry stores 5 attempts and closes
 * with RESULT_OK. Each wrong entry spends one stored attempt; when none remain, the stored user is
 * cleared, login opens and the application is asked to finish its activities. Two shortcut buttons
 * open the publish or photo import screens without unlocking.
 */
package com.norvilia.withme.module.lockscreen.number;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.lockscreen.gesture.Status;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.LoginRedirect;

public class LockScreen extends BaseBarActivity {
    private TextView messageView;
    private LockView lockView;
    private Key12View keyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLockScreenEnabled(false);
        setContentView(R.layout.activity_lockscreen_view);
        onScreenLockChanged(true);
        keyView = findViewTyped(R.id.key12view);
        lockView = findViewTyped(R.id.lock_view);
        messageView = findViewTyped(R.id.lock_message);
        messageView.setTextColor(Status.CONFIRM_DEFAULT.color);
        // Keypad presses go to the lock view, which then reports through the listener set below.
        keyView.setKeyListener(lockView);
        lockView.reset();
        lockView.setConfirmListener(new LockView.ConfirmListener() {
            // The count starts from the stored value rather than a fresh 5, so reopening this
            // screen does not give back spent attempts.
            int alloweToParseTimes = UserStore.getLockAttemptsLeft();

            @Override
            public void onFirstInput(String password) {

            }

            @Override
            public void onConfirmed(boolean success) {

            }

            @Override
            public void onDigitEntered(char digit) {
                // Clears an earlier error message as soon as the user types again.
                messageView.setTextColor(Status.CONFIRM_DEFAULT.color);
                messageView.setText("");
            }

            @Override
            public void onVerified(boolean success) {
                if (success) {
                    setResult(RESULT_OK);
                    UserStore.setLockAttemptsLeft(5);
                    UserStore.setGuideDone(true);
                    UserStore.setFontScale(0);
                    finish();
                } else {
                    // Example: with 2 left, a wrong entry stores 1 and shows one remaining; the
                    // next wrong entry stores 0 and takes the logout branch.
                    alloweToParseTimes--;
                    UserStore.setLockAttemptsLeft(alloweToParseTimes);
                    if (alloweToParseTimes <= 0) {
                        ToastUtil.showText("5次密码输出错误，请重新登录");
                        UserStore.reset();
                        UserStore.clearUser();
                        LoginRedirect.startLogin(getBaseActivity());
                        ((WithMeApplication) getApplication()).finishAllActivities();
                    } else {
                        messageView.setTextColor(Status.CONFIRM_ERROR.color);
                        messageView.setText("密码错误，请重新输入(剩余" + alloweToParseTimes + "次)");
                    }
                }
            }
        });

        bindClick(R.id.fast_build_node, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button stores 2 and the import button stores 1; a correct entry stores 0.
                UserStore.setFontScale(2);
                EventAgent.logEvent("PUBLISH_PAGER_FROM_LOCK");
                startActivity(new Intent(getBaseActivity(), PublishTimeLineActivity.class));
            }
        });

        bindClick(R.id.fast_import, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserStore.setFontScale(1);
                startActivity(new Intent(getBaseActivity(), ImportPhotoActivity.class));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // dismissTopOverlay runs first on every key. If it returns true, or the key is Back, the
        // task moves to the background instead of finishing this screen. Other keys fall through
        // to the default handling.
        if (dismissTopOverlay() || keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
