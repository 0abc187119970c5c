/*
 * Always writes the throwable to logcat at error level with its stack trace. Only when
 * shouldSendReport is true does it also pass the throwable to MobclickAgent.reportError.
 */
package com.norvilia.withme.app;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * Logs an uncaught error and, when asked, sends it to the analytics error reports.
 */
public class ErrorReporter {

    public static void report(Context context, Throwable throwable, boolean shouldSendReport) {
        Log.e("ErrorReporter", "uncaught exception", throwable);
        if (shouldSendReport) {
            MobclickAgent.reportError(context, throwable);
        }
    }
}
