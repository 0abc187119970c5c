/*
 * Lazily creates a single Handler bound to the main Looper and returns that same instance every
 * time; creation runs under the class lock.
 */
package com.norvilia.social.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by the social calls that must run there.
 */
public class HandlerProvider {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
