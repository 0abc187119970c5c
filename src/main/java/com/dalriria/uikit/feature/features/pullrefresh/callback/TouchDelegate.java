package com.dalriria.uikit.feature.features.pullrefresh.callback;

/**
 * Gesture callbacks; PullTouchFeature passes move offsets relative to the down point.
 */
public interface TouchDelegate {
    boolean onDown(float x, float y, long duration);

    boolean onMove(float offsetX, float offsetY, long duration);

    boolean onUp(float x, float y, long duration);

    void onCancel(float x, float y, long duration);

    boolean isMoveBlocked();
}
