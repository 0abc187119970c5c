/*
 * FeatureHolder calls each implementer's before then after hook in add order, around the host's
 * superclass computeScroll.
 */
package com.dalriria.uikit.feature.callback;

/**
 * Called around the host's computeScroll, which runs each time the host is drawn.
 */
public interface ComputeScrollCallback {
    void beforeComputeScroll();

    void afterComputeScroll();
}
