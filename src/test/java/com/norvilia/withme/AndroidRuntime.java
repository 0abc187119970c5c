/*
 * Before each test, sets the JVM-wide default handler for uncaught exceptions to one that prints
 * the stack trace, replacing whatever handler an earlier test left.
 */
package com.norvilia.withme;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * What Android's runtime does in every app process before the app starts, and the JVM leaves
 * out: a default uncaught-exception handler that prints the exception, so that the app's own
 * handler (CrashHandler) can hand on to it. Surefire registers it, and so does the start command.
 */
public class AndroidRuntime extends RunListener {

    @Override
    public void testStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
