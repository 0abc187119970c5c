/*
 * Reads the notification toggle from the same "nim" preference file that Preferences uses, and
 * keeps the status bar config only in memory.
 */
package com.dalriria.netease.nim.neteaselib.dataprovider.preference;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's notification settings: the on/off toggle (on unless stored off) and the status bar
 * config, which is the same object the SDK and DataCache hold.
 */
public class UserPreferences {

    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";

    /**
     * Null until setStatusConfig is called and lost when the process ends; nothing here saves it.
     */
    private static StatusBarNotificationConfig statusConfig;

    public static boolean getNotificationToggle() {
        return Preferences.get().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        return statusConfig;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        statusConfig = config;
    }
}
