/*
 * Two static methods that do nothing; the Context argument is ignored.
 */
package com.norvilia.withme.utils;

import android.content.Context;

public class StubHelper {

    public static void noOp() {
        // no-op
    }

    public static void noOpWithContext(Context context) {
        // no-op
    }

}
