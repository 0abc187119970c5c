package com.norvilia.social.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.b;

public class WBTokenStore {

    /**
     * A null context or token is ignored and nothing is written.
     */
    public static void saveToken(Context context, b token) {
        if (context == null || token == null) {
            return;
        }

        // saveToken and loadToken must use the same file name and keys, or saved values will not
        // be read back.
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("uid", token.b());
        editor.putString("access_token", token.c());
        editor.putString("refresh_token", token.d());
        editor.putLong("expires_in", token.e());
        editor.commit();
    }

    /**
     * Missing entries load as empty strings and 0 for expires_in, so a token object is returned
     * even when none was saved.
     */
    public static b loadToken(Context context) {
        if (context == null) {
            return null;
        }

        b token = new b();
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        token.a(mSharedPreferences.getString("uid", ""));
        token.b(mSharedPreferences.getString("access_token", ""));
        token.c(mSharedPreferences.getString("refresh_token", ""));
        token.a(mSharedPreferences.getLong("expires_in", 0L));
        return token;
    }
}
