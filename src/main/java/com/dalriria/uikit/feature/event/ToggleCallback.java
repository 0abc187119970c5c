/*
 * FeatureHolder calls setEnabled only on features whose isSwitchable returns true, and calls all
 * of them.
 */
package com.dalriria.uikit.feature.event;

/**
 * A feature that can be switched on and off. A host list switches its switchable features when its
 * fast scroll is turned on or off; setEnabled returns whether the feature took the switch.
 */
public interface ToggleCallback {
    boolean isSwitchable();

    boolean isEnabled();

    boolean setEnabled(boolean enabled);
}
