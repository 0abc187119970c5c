/*
 * Lets a touch helper take over the host's intercept and touch decisions; PullRefreshController
 * answers both with whether a pull is in progress.
 */
package com.dalriria.uikit.feature.judge;

import android.view.MotionEvent;

/**
 * Asked by a judging host in onInterceptTouchEvent (true: intercept the gesture from the children)
 * and in onTouchEvent (true: the event is consumed and the host's own handling is skipped).
 */
public interface TouchConsumeJudge {
    boolean consumeInterceptTouchEvent(MotionEvent event);

    boolean consumeTouchEvent(MotionEvent event);
}
