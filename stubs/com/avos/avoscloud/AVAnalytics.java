// Stand-in for the LeanCloud analytics SDK, which these machines cannot have: every call is a no-op.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class AVAnalytics {

    public static void trackAppOpened(Intent intent) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onFragmentStart(String fragment) {
    }

    public static void onFragmentEnd(String fragment) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}
