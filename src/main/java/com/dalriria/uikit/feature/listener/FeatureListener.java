/*
 * Lets a feature prepare for, and then react to, any feature joining the same host, in
 * before-then-after order around each addition.
 */
package com.dalriria.uikit.feature.listener;

import com.dalriria.uikit.feature.abs.AbsFeature;

/**
 * Told when a feature is added to the host this feature belongs to (itself included, after it is
 * added).
 */
public interface FeatureListener {
    void beforeAddFeature(AbsFeature feature);

    void afterAddFeature(AbsFeature feature);
}
