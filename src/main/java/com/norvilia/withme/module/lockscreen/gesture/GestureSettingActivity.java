/*
 * Creates a gesture lock in two draws. The first pattern of at least four cells is kept in
 * savedPattern and shown on the indicator, and the second must match it. A match saves the pattern
 * string, sets lock type 2 and finishes with RESULT_OK. A mismatch shows the error state and adds
 * a reset menu item that discards the first pattern. updateStatus maps each Status to message
 * text, color and pattern display mode.
 */
package com.norvilia.withme.module.lockscreen.gesture;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.gesturelock.util.LockPatternUtil;
import com.dalriria.gesturelock.widget.LockPatternIndicator;
import com.dalriria.gesturelock.widget.LockPatternView;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GestureSettingActivity extends BaseBarActivity {
    LockPatternView patternView;
    TextView messageView;
    LockPatternIndicator indicator;
    /**
     * Null until a valid first draw; whether it is null decides if the next pattern is a first
     * draw or a confirmation. Only the reset menu action sets it back to null.
     */
    ArrayList<LockPatternView.Cell> savedPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelock_setting_view);

        setIconsVisible(R.id.action_close);
        onScreenLockChanged(true);
        setLockScreenEnabled(false);

        setLeftTitle(getString(R.string.lockscreen_set_gesture_lock));

        messageView = findViewTyped(R.id.messageTv);
        indicator = findViewTyped(R.id.lockPatterIndicator);
        patternView = findViewTyped(R.id.lockPatternView);

        // Takes the smaller of 70% of the screen width and 260dp in pixels, e.g. a 1080-pixel-wide
        // screen gives 1080 * 7 / 10 = 756 unless the dp value is smaller.
        patternView.getLayoutParams().width = Math.min(ScreenUtils.screenWidth * 7 / 10, ScreenUtils.dpToPx(260.0F));
        patternView.getLayoutParams().height = Math.min(ScreenUtils.screenWidth * 7 / 10, ScreenUtils.dpToPx(260.0F));
        // Only the LayoutParams fields were changed, so requestLayout is needed for the new size
        // to take effect.
        patternView.requestLayout();

        patternView.setOnPatternListener(patternListener);
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            patternView.removeClearPatternCallback();
            // Clears the error coloring from a previous miss as soon as a new stroke begins.
            patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A first draw needs at least four cells. Three cells gives CREATE_LESS_ERROR and
            // leaves savedPattern null, so the next draw is again a first draw.
            if (savedPattern == null && pattern.size() >= 4) {
                // Copied into a new ArrayList, so the first pattern keeps its cells even if the
                // view reuses the list it passed in.
                savedPattern = new ArrayList<LockPatternView.Cell>(pattern);
                updateStatus(Status.CREATE_CORRECT,pattern);

            } else if (savedPattern == null && pattern.size() < 4) {
                updateStatus(Status.CREATE_LESS_ERROR,pattern);
            } else if (savedPattern != null) {
                // List.equals compares cell by cell in order, so the same cells drawn in another
                // order do not match.
                if (savedPattern.equals(pattern)) {
                    updateStatus(Status.CREATE_CONFIRM_CORRECT,pattern);
                } else {
                    updateStatus(Status.CREATE_CONFIRM_ERROR,pattern);
                    // savedPattern is kept after a mismatch, so a later matching draw still
                    // succeeds without pressing reset. The menu listener is set again on each
                    // mismatch.
                    setIconsVisible(R.id.action_text_menu);
                    setMenuText("重设", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset returns to the first-draw state: prompt text, empty pattern
                            // view, empty indicator and null savedPattern.
                            updateStatus(Status.CREATE_DEFAULT,pattern);
                            patternView.clearPattern(0);
                            indicator.clearIndicator();
                            savedPattern = null;
                        }
                    });
                }
            }
        }
    };

    private void updateStatus(Status status,List<LockPatternView.Cell> pattern) {
        messageView.setTextColor(status.color);
        messageView.setText(status.strId);

        switch (status) {
            case CREATE_DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CREATE_CORRECT:
                // Shows savedPattern, which the listener set just before this call.
                updateIndicator();
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CREATE_LESS_ERROR:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CREATE_CONFIRM_ERROR:
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                patternView.clearPattern(1000);
                break;
            case CREATE_CONFIRM_CORRECT:
                EventAgent.logEvent("SETTING_OPEN_SHAPE_LOCK");
                // The gesture and lock type 2 are saved before the activity finishes.
                saveGesture(pattern);
                finishWithResult();
                break;
        }
    }

    private void updateIndicator() {
        if (savedPattern != null) {
            indicator.setIndicator(savedPattern);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    private void saveGesture(List<LockPatternView.Cell> pattern) {
        // Lock type 2 is the value LockScreenLauncher.launch maps to GestureLockActivity.
        UserStore.setLockType(2);
        // Stored as the string from LockPatternUtil.patternToString. The unlock and close screens
        // compare new patterns against it with checkPattern.
        UserStore.setGesturePassword(LockPatternUtil.patternToString(pattern));
        UserStore.setGuideDone(true);
    }
}
