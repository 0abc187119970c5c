/*
 * Reads and writes the account and token in the private shared preferences file "nim". Every call
 * opens the file through AppConfig's context, so AppConfig must have its context before any method
 * here runs.
 */
package com.dalriria.netease.nim.neteaselib.dataprovider.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalriria.netease.nim.neteaselib.config.AppConfig;

/**
 * The NIM account and token, kept so a later start can log in again. Needs AppConfig's context.
 */
public class Preferences {

    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static String getUserAccount() {
        return get().getString(KEY_USER_ACCOUNT, null);
    }

    /**
     * apply writes in the background, so a save returns before the value is on disk, though a
     * later getter already sees it.
     */
    public static void saveUserAccount(String account) {
        get().edit().putString(KEY_USER_ACCOUNT, account).apply();
    }

    public static String getUserToken() {
        return get().getString(KEY_USER_TOKEN, null);
    }

    public static void saveUserToken(String token) {
        get().edit().putString(KEY_USER_TOKEN, token).apply();
    }

    /**
     * Empties the whole "nim" file, including UserPreferences' notification toggle, which then
     * reads as on again.
     */
    public static void clear() {
        get().edit().clear().apply();
    }

    static SharedPreferences get() {
        return AppConfig.getContext().getSharedPreferences("nim", Context.MODE_PRIVATE);
    }
}
