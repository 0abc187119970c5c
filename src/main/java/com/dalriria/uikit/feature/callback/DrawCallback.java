/*
 * Hosts wrap dispatchDraw, so beforeDraw paints after the host's own content but beneath its
 * children.
 */
package com.dalriria.uikit.feature.callback;

import android.graphics.Canvas;

/**
 * Called around the host's draw; afterDraw paints over the host and its children.
 */
public interface DrawCallback {
    void beforeDraw(Canvas canvas);

    void afterDraw(Canvas canvas);
}
