/*
 * Holds the environment appkey constants, a package name string and a static application Context
 * that other classes read through getContext.
 */
package com.dalriria.netease.nim.neteaselib.config;

import android.content.Context;

public class AppConfig {

    /**
     * 线上环境appkey
     */
    public static final String APPKEY_ONLINE = "YOUR_ONLINE_APPKEY";

    /**
     * 预发环境appkey
     */
    public static final String APPKEY_PREVIEW = "YOUR_PREVIEW_APPKEY";

    /**
     * 测试环境appkey
     */
    public static final String APPKEY_OFFLINE = "YOUR_OFFLINE_APPKEY";

    public final static String APP_PACKAGE_NAME = "WithMe";

    /**
     * Null until setContext runs; NIMController.getInstance reads it when first building its
     * instance, so it must be set before that call.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

}
