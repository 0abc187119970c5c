/*
 * Every implementer is asked even after another asked to intercept; the after hook runs only when
 * the host fell through to its superclass.
 */
package com.dalriria.uikit.feature.event;

import android.view.MotionEvent;

/**
 * Called around the host's onInterceptTouchEvent. beforeInterceptTouchEvent returning true makes
 * the host intercept the gesture from its children. The after result is not used.
 */
public interface InterceptTouchCallback {
    boolean beforeInterceptTouchEvent(MotionEvent event);

    boolean afterInterceptTouchEvent(MotionEvent event);
}
