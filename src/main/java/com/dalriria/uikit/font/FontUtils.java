/*
 * Caches Typeface objects loaded from asset font files, keyed by asset path, so each file is read
 * once per process.
 */
package com.dalriria.uikit.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    /**
     * Keyed by path alone, so a font loaded through the first context is returned to every later
     * caller.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The typeface of a font file in the app's assets (e.g. "fonts/hkyt_w3.ttf"), loaded once per
     * path and kept.
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    /**
     * Same as getTypeface and shares its cache.
     */
    public static Typeface load(Context context, String assetPath) {
        return getTypeface(context, assetPath);
    }
}
