/*
 * Hook that decides for each event, before the children see it, whether a judging host handles the
 * gesture itself; interception is decided first and the handling second.
 */
package com.dalriria.uikit.feature.judge;

import android.view.MotionEvent;

/**
 * Asked by a judging host for each touch event before it dispatches it. When
 * judgeInterceptTouchEvent returns true, the host keeps the event from its children and answers
 * with judgeTouchEvent. judgeTouchEvent is also asked in the host's onTouchEvent: true makes the
 * host consume the event there.
 */
public interface TouchJudge {
    boolean judgeTouchEvent(MotionEvent event);

    boolean judgeInterceptTouchEvent(MotionEvent event);
}
