/*
 * Wraps the "template_cache" SharedPreferences file to keep two server answers as raw JSON text,
 * leaving all parsing to callers. The getters return "" until something has been stored.
 */
package com.norvilia.withme.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server answers kept as JSON text: the house cover templates and the angel labels.
 */
public class TemplateCache {

    private SharedPreferences prefs;

    private TemplateCache(Context context) {
        // Uses the application context, so every component that asks gets the same file.
        prefs = context.getApplicationContext().getSharedPreferences("template_cache", Context.MODE_PRIVATE);
    }

    /**
     * A light handle over the app's "template_cache" prefs; every handle sees the same values.
     */
    public static TemplateCache getInstance(Context context) {
        return new TemplateCache(context);
    }

    public String getHouseTemplates() {
        return prefs.getString("houseTemplates", "");
    }

    public void setHouseTemplates(String json) {
        // Replaces the whole stored text; commit() blocks until the write is done.
        prefs.edit().putString("houseTemplates", json).commit();
    }

    public String getAngelLabels() {
        return prefs.getString("angelLabels", "");
    }

    public void setAngelLabels(String json) {
        prefs.edit().putString("angelLabels", json).commit();
    }
}
