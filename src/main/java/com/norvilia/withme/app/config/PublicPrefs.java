/*
 * Static accessors over the "public_prefs" SharedPreferences file, which UserStore.clearUser never
 * clears, so these values outlive sign-out. Each getter and setter looks the file up again through
 * prefs(). Each setter writes synchronously with commit(), so the value is on disk when the call
 * returns. Only the delta-sync date is tied to an account, through the user id read from
 * UserStore.
 */
package com.norvilia.withme.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the app itself, kept across sign-ins (needs AppInitializer.init first).
 */
public class PublicPrefs {

    /**
     * Throws a NullPointerException if AppInitializer.appContext is not set yet. Android returns
     * the same cached instance for the same file name, so looking it up on every call stays cheap.
     */
    private static SharedPreferences prefs() {
        return AppInitializer.appContext.getSharedPreferences("public_prefs", Context.MODE_PRIVATE);
    }

    public static String getUid() {
        return UserStore.getUserId();
    }

    /**
     * True when the local database has to be loaded again from the server (first sync).
     */
    public static boolean isDbUpdate() {
        return prefs().getBoolean("dbUpdate", false);
    }

    public static void setDbUpdate(boolean dbUpdate) {
        prefs().edit().putBoolean("dbUpdate", dbUpdate).commit();
    }

    /**
     * The lastDate of the signed-in user's last delta sync; "" before the first. Each account on
     * the phone goes on from its own.
     */
    public static String getLastDate() {
        // The signed-in user id is part of the key, so the read and the write must happen under
        // the same account; for example, user "u1" reads and writes "lastDate_u1".
        return prefs().getString("lastDate_" + getUid(), "");
    }

    public static void setLastDate(String lastDate) {
        prefs().edit().putString("lastDate_" + getUid(), lastDate).commit();
    }

    public static boolean shouldShowGuide() {
        return prefs().getBoolean("showGuide", true);
    }

    public static void setShowGuide(boolean showGuide) {
        prefs().edit().putBoolean("showGuide", showGuide).commit();
    }

    /**
     * The NATION_RETRIEVE answer (JSON), cached for the country code list.
     */
    public static String getCountryCode() {
        return prefs().getString("countryCode", "");
    }

    public static void setCountryCode(String countryCode) {
        prefs().edit().putString("countryCode", countryCode).commit();
    }

    public static boolean hasEditBug() {
        return prefs().getBoolean("hasEditBug", false);
    }

    public static void setHasEditBug(boolean hasEditBug) {
        prefs().edit().putBoolean("hasEditBug", hasEditBug).commit();
    }

    /**
     * The last VOICE_TAG_SHOW answer: true while voice chat is to be shown.
     */
    public static boolean getRefreshFlag() {
        return prefs().getBoolean("refreshFlag", false);
    }

    public static void setRefreshFlag(boolean refreshFlag) {
        prefs().edit().putBoolean("refreshFlag", refreshFlag).commit();
    }
}
