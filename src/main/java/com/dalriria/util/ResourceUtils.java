/*
 * Static string and color lookups by resource id, for code that has no Context of its own.
 */
package com.dalriria.util;

import com.norvilia.withme.app.config.AppInitializer;

/**
 * Reads app resources without a Context at hand, through AppInitializer.appContext, so it works
 * only after AppInitializer.init.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return AppInitializer.appContext.getString(resId);
    }

    public static int getColor(int resId) {
        // Returns the color as an int from the app context's resources.
        return AppInitializer.appContext.getResources().getColor(resId);
    }
}
