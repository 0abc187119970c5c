/*
 * Keeps the login values in static fields, so they last for the life of the process and every
 * caller shares them without an instance; each starts as null or false until its setter runs.
 */
package com.dalriria.netease.nim.neteaselib.dataprovider;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * In-memory state of the NIM login: the account, whether it was kicked out, and the notification
 * config shared with the SDK.
 */
public class DataCache {

    /**
     * The context passed in is held statically for the life of the process.
     */
    private static Context context;
    private static String account;
    /**
     * Stays true until setKickOut(false) is called; clear leaves it as it is.
     */
    private static boolean kickOut;
    private static StatusBarNotificationConfig notificationConfig;

    public static void setContext(Context context) {
        DataCache.context = context;
    }

    public static void setAccount(String account) {
        DataCache.account = account;
    }

    /**
     * Forgets the account; the kick-out flag is left to login and the observer.
     */
    public static void clear() {
        account = null;
    }

    public static boolean isKickOut() {
        return kickOut;
    }

    public static void setKickOut(boolean kickOut) {
        DataCache.kickOut = kickOut;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        DataCache.notificationConfig = notificationConfig;
    }
}
