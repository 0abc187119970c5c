/*
 * Converts with a new Gson per call; VoiceExtra's field names are the JSON keys, and str2Extra
 * throws on text that isn't valid JSON.
 */
package com.dalriria.netease.nim.neteaselib.utils;

import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.google.gson.Gson;

/**
 * VoiceExtra to and from the JSON sent as a call's extra message.
 */
public class JsonUtil {

    public static VoiceExtra str2Extra(String json) {
        return new Gson().fromJson(json, VoiceExtra.class);
    }

    public static String extra2Str(VoiceExtra extra) {
        return new Gson().toJson(extra);
    }
}
