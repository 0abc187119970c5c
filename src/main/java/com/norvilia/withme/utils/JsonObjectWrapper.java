/*
 * Gives a null-tolerant view over a JSONObject. Each getter returns a default (empty wrapper,
 * null, 0, false or an empty array wrapper) instead of throwing when the object is missing, the
 * key is empty, or the value is absent or of another type. Nested getObject, getData and getArray
 * calls can therefore be chained, with isNull() or size() checked only at the end.
 */
package com.norvilia.withme.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON参数封装
 */
public class JsonObjectWrapper {
    private JSONObject json;

    public JsonObjectWrapper(JSONObject json) {
        this.json = json;
    }

    /**
     * An unparseable string leaves json null, so isNull() then returns true.
     */
    public JsonObjectWrapper(String data) {
        try {
            this.json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JsonObjectWrapper() {

    }

    public boolean isNull() {
        return json == null;
    }

    public JsonObjectWrapper getData() {
        return getObject("data");
    }

    public JsonObjectWrapper getObject(String key) {
        JsonObjectWrapper o;
        try {
            if (!isNull() && !TextUtils.isEmpty(key)) {
                o = new JsonObjectWrapper(json.getJSONObject(key));
            } else {
                o = new JsonObjectWrapper();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            o = new JsonObjectWrapper();
        }
        return o;
    }

    /**
     * Returns null when there is no object or the key is empty, but "" from optString when the key
     * is simply absent; callers must handle both.
     */
    public String getString(String key) {
        return !isNull() && !TextUtils.isEmpty(key) ? json.optString(key) : null;
    }

    /**
     * optInt also converts numeric strings, for example "12" to 12; an absent or non-numeric value
     * gives 0.
     */
    public int getInt(String key) {
        return !isNull() && !TextUtils.isEmpty(key) ? json.optInt(key) : 0;
    }

    public boolean getBoolean(String key) {
        return !isNull() && !TextUtils.isEmpty(key) ? json.optBoolean(key) : false;
    }

    /**
     * Unlike the other getters there is no empty-key check; a missing or non-array value throws a
     * JSONException, which is caught and turned into an empty wrapper.
     */
    public JsonArrayWrapper getArray(String key) {
        if (json == null) {
            return new JsonArrayWrapper();
        } else {
            try {
                return new JsonArrayWrapper(json.getJSONArray(key));
            } catch (JSONException e) {
                e.printStackTrace();
                return new JsonArrayWrapper();
            }
        }
    }
}
