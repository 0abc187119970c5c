/*
 * Every public method leads into write, which holds the only level check, so adding a method needs
 * only the right level constant and tag.
 */
package com.dalriria.uikit.log;

import android.util.Log;

/**
 * The app's one log helper, over android.util.Log. log, d and debug write at DEBUG, i and info at
 * INFO, e at ERROR. Messages below the level given to init are dropped; before init everything is
 * written.
 */
public class Logger {

    private static String defaultTag = "Logger";
    private static int minLevel = Log.VERBOSE;

    /**
     * tag is used by the one-argument forms.
     */
    public static void init(String tag, int level) {
        defaultTag = tag;
        minLevel = level;
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, defaultTag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, defaultTag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        // Levels follow android.util.Log's order: after init with Log.INFO, d, debug and log
        // (DEBUG) are dropped, while i, info and e pass.
        if (level >= minLevel) {
            // String.valueOf turns a null message into the text "null" before it reaches
            // Log.println.
            Log.println(level, tag, String.valueOf(msg));
        }
    }
}
