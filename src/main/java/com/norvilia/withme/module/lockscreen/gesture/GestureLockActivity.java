/*
 * Shows the unlock screen for the gesture lock: a drawn pattern is checked against the gesture
 * string in UserStore. A match finishes the activity with RESULT_OK. Each miss lowers a stored
 * attempt count, and when it runs out the user is logged out. Every screen change goes through
 * updateStatus, which takes message text and color from a Status and sets the pattern view's
 * display mode. Two shortcut buttons open the publish and photo import pages from the lock screen.
 * The back key sends the task to the background instead of leaving the lock.
 */
package com.norvilia.withme.module.lockscreen.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalriria.gesturelock.util.LockPatternUtil;
import com.dalriria.gesturelock.widget.LockPatternView;
import com.norvilia.withme.R;
import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.ToastUtil;

import java.util.List;

/**
 * Description  手势屏幕锁
 */
public class GestureLockActivity extends BaseActivity {
    /**
     * Set in onCreate before the listener is attached; the listener and updateStatus both use it,
     * so neither may run earlier.
     */
    LockPatternView patternView;
    private TextView messageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_view);
        onScreenLockChanged(true);
        setLockScreenEnabled(false);

        // Both views are found before updateStatus, which writes to both of them.
        patternView = findViewTyped(R.id.lockPatternView);
        messageView = findViewTyped(R.id.lock_message);
        patternView.setOnPatternListener(patternListener);
        // Starts in CONFIRM_DEFAULT: the prompt in the grey color and the pattern view in default
        // mode.
        updateStatus(Status.CONFIRM_DEFAULT);

        bindClick(R.id.fast_build_node, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 2 before opening the publish page; the import shortcut stores 1, and a
                // correct pattern resets it to 0 in finishAndReturn. startActivity does not finish
                // this screen, so it stays in the back stack under the opened page.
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

    /**
     * Gets the finished pattern from the view and compares it with the stored gesture string
     * through LockPatternUtil.checkPattern.
     */
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        // Decremented before it is checked, so the messages count down 4, 3, 2, 1 and the fifth
        // wrong pattern, when the count reaches 0, logs out. The count is kept in UserStore, so a
        // recreated lock screen goes on from it.
        int remainingAttempts = UserStore.getLockAttemptsLeft();

        @Override
        public void onPatternStart() {
            // Drops the pending clear that clearPattern(1000) queued after a wrong pattern, so a
            // stroke started within that second is not wiped.
            patternView.removeClearPatternCallback();
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored: no status change and no attempt used.
            if (pattern == null) return;
            if (LockPatternUtil.checkPattern(pattern, UserStore.getGesturePassword())) {
                updateStatus(Status.CONFIRM_CORRECT);
            } else {
                updateStatus(Status.CONFIRM_ERROR);
                remainingAttempts--;
                UserStore.setLockAttemptsLeft(remainingAttempts);
                // The <= test also covers a stored count already at 0 or below, which logs out on
                // the first miss, e.g. 0 becomes -1.
                if (remainingAttempts <= 0) {
                    ToastUtil.showText("5次密码输出错误，请重新登录");
                    // If the lock type is still 2 afterwards, LockScreenLauncher.launch finds the
                    // gesture empty and resets the type to 0 instead of opening this screen.
                    UserStore.clearGesturePassword();
                    UserStore.clearUser();
                    LoginRedirect.startLogin(GestureLockActivity.this);
                    ((WithMeApplication) getApplication()).finishAllActivities();
                } else {
                    // Replaces the error text that updateStatus(CONFIRM_ERROR) just set, e.g. a
                    // stored count of 5 shows 3 after the second miss.
                    messageView.setText("密码错误，请重新输入(剩余" + (remainingAttempts) + "次)");
                }
            }
        }
    };

    /**
     * Only CONFIRM_CORRECT leaves the screen; the other states just redraw.
     */
    private void updateStatus(Status status) {
        messageView.setText(status.strId);
        messageView.setTextColor(status.color);
        switch (status) {
            case CONFIRM_DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRM_ERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // The wrong pattern stays in error mode for 1000 ms and is then cleared for a
                // redraw.
                patternView.clearPattern(1000);
                break;
            case CONFIRM_CORRECT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                finishAndReturn();
                break;
        }
    }

    private void finishAndReturn() {
        setResult(RESULT_OK);
        // The count goes back to 5 only here, on a correct pattern, so the next lock screen starts
        // with full attempts.
        UserStore.setLockAttemptsLeft(5);
        UserStore.setGuideDone(true);
        UserStore.setFontScale(0);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // dismissTopOverlay() runs first on every key press, and any key is consumed when it
        // returns true. The back key always moves the whole task to the background, so the lock
        // cannot be backed out of to the page below.
        if (dismissTopOverlay() || keyCode == KeyEvent.KEYCODE_BACK) {
            this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
