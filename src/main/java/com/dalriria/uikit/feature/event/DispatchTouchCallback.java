/*
 * FeatureHolder calls the before hook on every implementer even once one has taken the event, so
 * each sees every event reaching dispatch.
 */
package com.dalriria.uikit.feature.event;

import android.view.MotionEvent;

/**
 * Called around the host's dispatchTouchEvent. beforeDispatchTouchEvent returning true takes the
 * event: the host then neither dispatches nor handles it. The after result is not used.
 */
public interface DispatchTouchCallback {
    boolean beforeDispatchTouchEvent(MotionEvent event);

    boolean afterDispatchTouchEvent(MotionEvent event);
}
