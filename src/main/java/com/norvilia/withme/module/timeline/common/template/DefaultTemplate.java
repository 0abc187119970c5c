/*
 * Keeps one fallback template as a JSON string in the server's answer shape and reads templates
 * from TemplateCache through ResponseParser. initDefaults writes that JSON into the cache. get
 * parses whatever the cache holds. getHouseTemplate parses the built-in JSON directly when the
 * cache yields nothing.
 */
package com.norvilia.withme.module.timeline.common.template;

import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.TemplateCache;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.model.WMHouseTemplate;

import java.util.List;

/**
 * The cover template a new house or group gets when the user picks none: the first of the cached
 * HOUSE_TEMPLATE_RETRIEVE answer, or a built-in one while nothing is cached yet.
 */
public class DefaultTemplate {

    // Same shape as the server answer (data.list), so ResponseParser reads both alike. The empty
    // photo key leaves the cover at the built-in background.
    private static final String DEFAULT_TEMPLATES =
            "{\"status\":1,\"data\":{\"list\":[{\"houseTemplateId\":\"0\",\"houseTemplateName\":\"默认\","
                    + "\"houseTemplatePhotoAddr\":\"\",\"houseTemplatePhoto\":\"\"}]}}";

    /**
     * Seeds the template cache; HomePageActivity calls it while the cache is blank.
     */
    public static void initDefaults() {
        TemplateCache.getInstance(AppInitializer.appContext).setHouseTemplates(DEFAULT_TEMPLATES);
    }

    /**
     * The first cached template, or null when none is cached.
     */
    public static WMHouseTemplate get() {
        // The cached string is parsed on every call, so a later change to the cache is picked up
        // without further steps.
        List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(
                TemplateCache.getInstance(AppInitializer.appContext).getHouseTemplates());
        return templates == null || templates.isEmpty() ? null : templates.get(0);
    }

    /**
     * Like get, but never null: falls back to the built-in template.
     */
    public static WMHouseTemplate getHouseTemplate() {
        WMHouseTemplate template = get();
        if (template == null) {
            List<WMHouseTemplate> defaults = ResponseParser.parseHouseTemplates(DEFAULT_TEMPLATES);
            // The built-in JSON holds exactly one entry, so index 0 is the built-in template
            // whenever parseHouseTemplates reads it.
            template = defaults.get(0);
        }
        return template;
    }
}
