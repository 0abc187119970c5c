/*
 * Persists the signed-in account's profile, login token, lock-screen settings and several one-time
 * flags as key-value pairs in one private SharedPreferences file, "user_store", through static
 * getters and setters that each open that file through prefs(). saveUserInfo writes the login
 * answer in a single commit, the one-field setters overwrite one key each, and clearUser empties
 * the file so every getter falls back to its default. Two pieces of state live outside the file:
 * the in-memory guideDone flag, and Init.DEFAULT_READ_STATUS, which clearUser and
 * setInitUpdateFinished keep in step with the stored initUpdateFinished flag.
 */
package com.norvilia.withme.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvilia.dblib.android.Init;
import com.norvilia.withme.model.UserInfo;

/**
 * The signed-in user's settings, kept in SharedPreferences (needs AppInitializer.init first).
 * clearUser wipes them all.
 */
public class UserStore {

    /**
     * Unlocked in this process: the lock screen opens again when this is false. Kept in memory,
     * so every new start of the app locks.
     */
    private static boolean guideDone;

    /**
     * Every accessor goes through here, so all keys share one file; Android returns the same
     * SharedPreferences instance for the same name within a process, so calling this on each
     * access does not reread the file. A null appContext means a NullPointerException on the first
     * read or write.
     */
    private static SharedPreferences prefs() {
        return AppInitializer.appContext.getSharedPreferences("user_store", Context.MODE_PRIVATE);
    }

    /**
     * Keeps what the login answer carries.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        // All twelve keys go into one editor and one commit, so they are written together. Several
        // stored keys differ from the field names (photo becomes avatar, birthday becomes
        // birthDay, uniqueCode becomes identifyCode, nationCode becomes countryCode), and the
        // getters use the stored names. A null string field removes its key, so its getter returns
        // the default: "" for most, "86" for countryCode. A null userInfo throws before anything
        // is written.
        prefs().edit()
                .putString("userId", userInfo.getUid())
                .putString("userToken", userInfo.userToken)
                .putInt("loginType", userInfo.loginType)
                .putInt("userType", userInfo.userType)
                .putString("mobile", userInfo.mobile)
                .putString("nickName", userInfo.nickName)
                .putString("avatar", userInfo.photo)
                .putString("realName", userInfo.realName)
                .putInt("sex", userInfo.sex)
                .putString("birthDay", userInfo.birthday)
                .putString("identifyCode", userInfo.uniqueCode)
                .putString("countryCode", userInfo.nationCode)
                .commit();
    }

    public static void clearUser() {
        // clear() drops every key in the file, not only the profile: lock type and passwords, the
        // attempts counter, the import, invite and guide flags, initUpdateFinished and the export
        // link all go back to their defaults, so getLockAttemptsLeft reads 5 and getCountryCode
        // "86" again.
        prefs().edit().clear().commit();
        // Matches setInitUpdateFinished(false), because initUpdateFinished itself now reads false;
        // the in-memory guideDone is left as it is.
        Init.DEFAULT_READ_STATUS = Init.READED;
    }

    public static String getUserId() {
        // An empty string, not null, is what a fresh or cleared store returns here and for the
        // token.
        return prefs().getString("userId", "");
    }

    public static String getUserToken() {
        return prefs().getString("userToken", "");
    }

    /**
     * 0 not signed in, 1 mobile, above 1 a third-party account.
     */
    public static int getLoginType() {
        return prefs().getInt("loginType", 0);
    }

    public static int getUserType() {
        return prefs().getInt("userType", 0);
    }

    public static String getMobile() {
        return prefs().getString("mobile", "");
    }

    public static void setMobile(String mobile) {
        // commit() writes to disk before returning, so a value set here survives an immediate
        // process kill; its boolean result is not checked, here or in any other setter of this
        // class.
        prefs().edit().putString("mobile", mobile).commit();
    }

    public static String getNickName() {
        return prefs().getString("nickName", "");
    }

    public static void setNickName(String nickName) {
        prefs().edit().putString("nickName", nickName).commit();
    }

    public static String getAvatar() {
        return prefs().getString("avatar", "");
    }

    public static void setAvatar(String avatar) {
        prefs().edit().putString("avatar", avatar).commit();
    }

    public static String getRealName() {
        return prefs().getString("realName", "");
    }

    /**
     * 0 not told, 1 male, 2 female.
     */
    public static int getSex() {
        return prefs().getInt("sex", 0);
    }

    public static void setSex(int sex) {
        prefs().edit().putInt("sex", sex).commit();
    }

    public static String getSexText() {
        // Any stored value other than 1 or 2, including the default 0 and out-of-range numbers
        // such as 3, falls to the default label; after setSex(2), for example, this returns the
        // second label.
        switch (getSex()) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "保密";
        }
    }

    public static String getBirthDay() {
        return prefs().getString("birthDay", "");
    }

    public static void setBirthDay(String birthDay) {
        prefs().edit().putString("birthDay", birthDay).commit();
    }

    /**
     * The ME code (unique code) others can find the user by.
     */
    public static String getIdentifyCode() {
        return prefs().getString("identifyCode", "");
    }

    public static void setIdentifyCode(String identifyCode) {
        prefs().edit().putString("identifyCode", identifyCode).commit();
    }

    /**
     * The dialing code of the user's own mobile, without "+".
     */
    public static String getCountryCode() {
        // Unlike the other string getters, which default to "", both dialing-code getters default
        // to "86", so a fresh or cleared store still yields a code.
        return prefs().getString("countryCode", "86");
    }

    /**
     * The dialing code picked on the current form, without "+".
     */
    public static String getCountryCodeDisplay() {
        // A separate key from countryCode: changing the code picked on a form never alters the one
        // stored from the login answer, and saveUserInfo never writes this key.
        return prefs().getString("countryCodeDisplay", "86");
    }

    public static void setCountryCodeDisplay(String countryCode) {
        prefs().edit().putString("countryCodeDisplay", countryCode).commit();
    }

    /**
     * The third-party open_id of the sign-in.
     */
    public static String getLastExportedPath() {
        // Reads the key "openId", which setLastExportedPath writes; it shares nothing with
        // getExportUrl or getExportTime, which use their own keys.
        return prefs().getString("openId", "");
    }

    public static void setLastExportedPath(String openId) {
        prefs().edit().putString("openId", openId).commit();
    }

    /**
     * The third-party union_id of the sign-in.
     */
    public static void setPendingPath(String unionId) {
        prefs().edit().putString("unionId", unionId).commit();
    }

    public static String getAddress() {
        return prefs().getString("address", "");
    }

    public static void setLat(String lat) {
        prefs().edit().putString("lat", lat).commit();
    }

    public static void setLon(String lon) {
        prefs().edit().putString("lon", lon).commit();
    }

    /**
     * Asset path of the chosen font; "" for the system font.
     */
    public static String getSystemFont() {
        return prefs().getString("systemFont", "");
    }

    public static boolean isGuideDone() {
        // Not touched by clearUser, so a logout within the same process leaves it at whatever was
        // last set.
        return guideDone;
    }

    public static void setGuideDone(boolean done) {
        guideDone = done;
    }

    /**
     * Which lock-screen shortcut is open: 0 none, 1 import photos, 2 publish.
     */
    public static int getFontScale() {
        // An int under the key "fontScale", 0 until set and again after clearUser.
        return prefs().getInt("fontScale", 0);
    }

    public static void setFontScale(int fontScale) {
        prefs().edit().putInt("fontScale", fontScale).commit();
    }

    /**
     * 0 no lock, 1 number, 2 gesture.
     */
    public static int getLockType() {
        // Reads 0 after reset() or clearUser, because both remove this key.
        return prefs().getInt("lockType", 0);
    }

    public static void setLockType(int lockType) {
        prefs().edit().putInt("lockType", lockType).commit();
    }

    public static String getLockPassword() {
        return prefs().getString("lockPassword", "");
    }

    public static void setLockPassword(String password) {
        prefs().edit().putString("lockPassword", password).commit();
    }

    public static String getGesturePassword() {
        return prefs().getString("gesturePassword", "");
    }

    public static void setGesturePassword(String password) {
        prefs().edit().putString("gesturePassword", password).commit();
    }

    public static void clearGesturePassword() {
        // Removes only the gesture key; lockType is left unchanged.
        prefs().edit().remove("gesturePassword").commit();
    }

    /**
     * Wrong entries left before a lock screen logs out. It is kept here, not in the screen, so a
     * recreated lock screen goes on counting; clearUser resets it.
     */
    public static int getLockAttemptsLeft() {
        // The default 5 comes back whenever the key is absent, as after clearUser; reset() does
        // not remove this key, so switching the number lock off leaves the count as it was.
        return prefs().getInt("lockAttemptsLeft", 5);
    }

    public static void setLockAttemptsLeft(int attemptsLeft) {
        prefs().edit().putInt("lockAttemptsLeft", attemptsLeft).commit();
    }

    /**
     * Switches the number lock off.
     */
    public static void reset() {
        // Removes lockType and lockPassword only, so getLockType reads 0 and getLockPassword "";
        // the gesture password and the attempts counter stay.
        prefs().edit().remove("lockType").remove("lockPassword").commit();
    }

    public static boolean isAlarmOpen() {
        // This and every boolean flag below default to false, so a fresh or cleared store reads
        // each one as not set.
        return prefs().getBoolean("alarmOpen", false);
    }

    public static void setAlarmOpen(boolean open) {
        prefs().edit().putBoolean("alarmOpen", open).commit();
    }

    public static boolean isContactsImported() {
        return prefs().getBoolean("contactsImported", false);
    }

    public static void setContactsImported(boolean imported) {
        prefs().edit().putBoolean("contactsImported", imported).commit();
    }

    public static boolean isSkipImportTip() {
        return prefs().getBoolean("skipImportTip", false);
    }

    public static void setSkipImportTip(boolean skip) {
        prefs().edit().putBoolean("skipImportTip", skip).commit();
    }

    public static boolean isSkipGuide() {
        return prefs().getBoolean("skipGuide", false);
    }

    public static void setSkipGuide(boolean skip) {
        prefs().edit().putBoolean("skipGuide", skip).commit();
    }

    public static boolean isInviteWeixinShown() {
        return prefs().getBoolean("inviteWeixinShown", false);
    }

    public static void setInviteWeixinShown(boolean shown) {
        prefs().edit().putBoolean("inviteWeixinShown", shown).commit();
    }

    public static boolean isInviteQqShown() {
        return prefs().getBoolean("inviteQqShown", false);
    }

    public static void setInviteQqShown(boolean shown) {
        prefs().edit().putBoolean("inviteQqShown", shown).commit();
    }

    /**
     * Once the first sync is done, messages that arrive later are stored unread; the history
     * loaded before stays read.
     */
    public static void setInitUpdateFinished(boolean finished) {
        // The flag is committed first, then the static read status is switched.
        // isInitUpdateFinished reads only the stored flag and does not touch Init, so the static
        // status follows whichever of this setter or clearUser ran last.
        prefs().edit().putBoolean("initUpdateFinished", finished).commit();
        Init.DEFAULT_READ_STATUS = finished ? Init.UNREAD : Init.READED;
    }

    public static boolean isInitUpdateFinished() {
        return prefs().getBoolean("initUpdateFinished", false);
    }

    /**
     * True while friend requests are waiting for the user's answer.
     */
    public static boolean isSyncPending() {
        return prefs().getBoolean("syncPending", false);
    }

    public static void setSyncPending(boolean pending) {
        prefs().edit().putBoolean("syncPending", pending).commit();
    }

    public static long getLastNewFriendTime() {
        // Both friend timestamps are longs that default to 0, so an unset value compares as
        // earlier than any real time.
        return prefs().getLong("lastNewFriendTime", 0);
    }

    public static void setLastNewFriendTime(long time) {
        prefs().edit().putLong("lastNewFriendTime", time).commit();
    }

    public static long getLastNewFriendClick() {
        return prefs().getLong("lastNewFriendClick", 0);
    }

    public static void setLastNewFriendClick(long time) {
        prefs().edit().putLong("lastNewFriendClick", time).commit();
    }

    /**
     * The day (yyyyMMdd) of the last diary export.
     */
    public static String getExportTime() {
        // Empty when no export has been stored or after clearUser, so it equals no real day
        // string.
        return prefs().getString("exportTime", "");
    }

    public static void setExportTime(String exportTime) {
        prefs().edit().putString("exportTime", exportTime).commit();
    }

    public static String getExportUrl() {
        return prefs().getString("exportUrl", "");
    }

    public static void setExportUrl(String exportUrl) {
        prefs().edit().putString("exportUrl", exportUrl).commit();
    }
}
