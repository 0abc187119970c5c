/*
 * Both hooks are void, so they watch dispatch but cannot take the event; the after hook is skipped
 * for taken events.
 */
package com.dalriria.uikit.feature.callback;

import android.view.MotionEvent;

/**
 * Called around the host's dispatchTouchEvent; the after call also gets the host's isInTouchMode.
 */
public interface DispatchTouchEventCallback {
    void beforeDispatchTouchEvent(MotionEvent event);

    void afterDispatchTouchEvent(MotionEvent event, boolean isInTouchMode);
}
