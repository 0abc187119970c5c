/*
 * Receives one gesture as down, move, up or cancel; onMove gets offsets from the down point and
 * elapsed time.
 */
package com.dalriria.uikit.feature.features.pullrefresh.callback;

public interface TouchDelegate {
    boolean onDown(float x, float y, long timeMillis);

    boolean onMove(float offsetX, float offsetY, long elapsedMillis);

    boolean onUp(float x, float y, long timeMillis);

    void onCancel(float x, float y, long timeMillis);

    boolean isMoveBlocked();
}
