/*
 * Every feature's answer is ORed before dispatch, so one true takes the event from the host and
 * its children.
 */
package com.dalriria.uikit.feature.event;

import android.view.MotionEvent;

/**
 * A feature that follows its host's touch events. AbsFeature.onTouchEvent is this hook; the host
 * calls it for every event before dispatching it.
 */
public interface TouchCallback {
    boolean onTouchEvent(MotionEvent event);
}
