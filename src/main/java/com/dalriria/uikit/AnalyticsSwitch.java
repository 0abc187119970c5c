/*
 * Exposes one public static flag, false by default, that any code may flip.
 */
package com.dalriria.uikit;

/**
 * One switch for the analytics base screens: while disabled is set, they report no page sessions.
 */
public class AnalyticsSwitch {
    public static boolean disabled = false;
}
