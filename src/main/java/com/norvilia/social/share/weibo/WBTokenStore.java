/*
 * Saves and loads a Weibo OAuth token in one fixed SharedPreferences file, using the same four
 * keys in both directions.
 */
package com.norvilia.social.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WBTokenStore {

    public static void saveToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }

        // A null context or token returns early and leaves stored values untouched. commit below
        // writes synchronously.
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        editor.putLong("expires_in", token.getExpiresTime());
        editor.commit();
    }

    public static Oauth2AccessToken loadToken(Context context) {
        if (context == null) {
            return null;
        }

        // Missing keys load as empty strings and an expiry of 0, so a store that was never saved
        // to still returns a non-null token. Null comes back only for a null context.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        token.setUid(mSharedPreferences.getString("uid", ""));
        token.setToken(mSharedPreferences.getString("access_token", ""));
        token.setRefreshToken(mSharedPreferences.getString("refresh_token", ""));
        token.setExpiresTime(mSharedPreferences.getLong("expires_in", 0L));
        return token;
    }
}
