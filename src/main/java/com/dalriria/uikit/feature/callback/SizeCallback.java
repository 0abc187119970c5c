/*
 * Sizes are in pixels; the before hook runs ahead of the superclass's own resize handling.
 */
package com.dalriria.uikit.feature.callback;

/**
 * Called around the host's onSizeChanged.
 */
public interface SizeCallback {
    void beforeOnSizeChanged(int w, int h, int oldw, int oldh);

    void afterOnSizeChanged(int w, int h, int oldw, int oldh);
}
