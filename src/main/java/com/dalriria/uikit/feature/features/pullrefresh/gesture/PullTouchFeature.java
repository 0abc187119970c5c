/*
 * Watches the host's intercept-touch stream and reports each gesture to a TouchDelegate as down,
 * move, up or cancel. A down records position and time and starts tracking, moves are reported
 * relative to it, and up or cancel stop tracking. When the delegate turns a gesture down, the
 * event is rewritten into a cancel. With no delegate set, the judgment is false for every event.
 */
package com.dalriria.uikit.feature.features.pullrefresh.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalriria.uikit.feature.abs.AbsViewFeature;
import com.dalriria.uikit.feature.features.pullrefresh.callback.TouchDelegate;
import com.dalriria.uikit.feature.judge.TouchJudge;

public class PullTouchFeature<T extends View> extends AbsViewFeature<T> implements TouchJudge {
    private float downX, downY;
    private long downTime;
    /**
     * Set on each down and cleared by the first rejected move, so the move branch turns a gesture
     * into a cancel at most once.
     */
    private boolean downSent;
    private TouchDelegate touchDelegate;
    private boolean tracking;

    public PullTouchFeature(Context context) {
        super(context);
    }

    public void setTouchDelegate(TouchDelegate touchDelegate) {
        this.touchDelegate = touchDelegate;
    }

    @Override
    public boolean judgeTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean judgeInterceptTouchEvent(MotionEvent event) {
        boolean isConsumed;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                downSent = true;
                tracking = true;
                if (touchDelegate != null) {
                    isConsumed = touchDelegate.onDown(downX, downY, downTime);
                } else {
                    isConsumed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                tracking = false;
                // When the delegate rejects the release, the event is rewritten to ACTION_CANCEL,
                // so any later handling of this same event sees a cancel, not an up.
                if (touchDelegate != null &&
                        !touchDelegate.onUp(event.getX(), event.getY(), System.currentTimeMillis())) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    isConsumed = true;
                } else {
                    isConsumed = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: a down at (100, 200) then a move at (100, 260) gives onMove(0, 60, ms
                // since down), timed by the wall clock, not the event. Moves after up or cancel,
                // or while the delegate blocks moves, are not forwarded.
                if (tracking && null != touchDelegate && !touchDelegate.isMoveBlocked()) {
                    isConsumed = touchDelegate.onMove(
                            event.getX() - downX,
                            event.getY() - downY,
                            System.currentTimeMillis() - downTime);
                    // Turn the gesture into a cancel the first time the delegate rejects a move
                    if (!isConsumed && downSent) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        downSent = false;
                        isConsumed = true;
                    }
                } else {
                    isConsumed = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (touchDelegate != null) {
                    touchDelegate.onCancel(event.getX(), event.getY(), System.currentTimeMillis());
                }
                isConsumed = true;
                break;

            default:
                isConsumed = true;
                break;
        }
        // isConsumed is inverted, so this returns true only when the delegate returned false from
        // onDown or rejected a move after the cancel was already sent.
        return !isConsumed;
    }
}
