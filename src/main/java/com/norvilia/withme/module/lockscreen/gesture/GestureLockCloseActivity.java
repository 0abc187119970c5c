/*
 * Confirms the stored gesture before turning the gesture lock off. A drawn pattern is checked
 * against the gesture string in UserStore. A match clears the gesture, sets lock type 0 and
 * finishes with RESULT_OK. A miss shows the error state and clears the drawing after a second,
 * with no limit on tries. The type extra only picks the title.
 */
package com.norvilia.withme.module.lockscreen.gesture;

import android.os.Bundle;
import android.widget.TextView;

import com.dalriria.gesturelock.util.LockPatternUtil;
import com.dalriria.gesturelock.widget.LockPatternView;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;

import java.util.List;

/**
 * Description  关闭屏幕锁
 */
public class GestureLockCloseActivity extends BaseBarActivity {
    LockPatternView patternView;
    private TextView messageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_close_view);
        onScreenLockChanged(true);
        setLockScreenEnabled(false);
        setIconsVisible(R.id.action_close);

        patternView = findViewTyped(R.id.lockPatternView);
        messageView = findViewTyped(R.id.lock_message);
        patternView.setOnPatternListener(patternListener);
        updateStatus(Status.CLOSE_DEFAULT);

        // A missing extra gives 1 (the close title); any value other than 1 or 2 leaves the title
        // as this code found it.
        int type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                setLeftTitle(getString(R.string.lockscreen_close_gesture_lock));
                break;
            case 2:
                setLeftTitle(getString(R.string.lockscreen_confirm_password_lock));
                break;
        }
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Stops the delayed clear from an earlier miss so a new stroke is kept.
            patternView.removeClearPatternCallback();
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern changes nothing.
            if (pattern == null) return;

            if (LockPatternUtil.checkPattern(pattern, UserStore.getGesturePassword())) {
                updateStatus(Status.CLOSE_CORRECT);
            } else {
                updateStatus(Status.CLOSE_ERROR);
            }
        }
    };

    private void updateStatus(Status status) {
        messageView.setText(status.strId);
        messageView.setTextColor(status.color);
        switch (status) {
            case CLOSE_DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CLOSE_ERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // Error mode shows for 1000 ms before the drawing is cleared.
                patternView.clearPattern(1000);
                break;
            case CLOSE_CORRECT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                finishAndReturn();
                break;

        }
    }

    /**
     * Clears the gesture, sets the lock type to 0 (no lock) and turns screen lock off.
     */
    private void finishAndReturn() {
        setResult(RESULT_OK);
        UserStore.clearGesturePassword();
        UserStore.setLockType(0);
        // Unlike the unlock screen, guide-done is set to false here, and the attempt count in
        // UserStore is left as it is.
        UserStore.setGuideDone(false);
        finish();
    }
}
