/*
 * The before hook runs for every event reaching onTouchEvent; the after hook is skipped when a
 * judge consumes it.
 */
package com.dalriria.uikit.feature.callback;

import android.view.MotionEvent;

/**
 * Called around the host's own onTouchEvent; the after call also gets the host's isInTouchMode.
 */
public interface TouchEventCallback {
    void beforeOnTouchEvent(MotionEvent event);

    void afterOnTouchEvent(MotionEvent event, boolean isInTouchMode);
}
