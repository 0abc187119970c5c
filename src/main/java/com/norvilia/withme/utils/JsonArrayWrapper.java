/*
 * Wraps a JSONArray so that reads never throw: a missing array counts as size 0, and an
 * out-of-range or non-object item comes back as an empty JsonObjectWrapper.
 */
package com.norvilia.withme.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON参数封装
 */
public class JsonArrayWrapper {
    private JSONArray array;

    public JsonArrayWrapper(JSONArray array) {
        this.array = array;
    }

    /**
     * Takes the "result" array of a response object; if data is null or has no such array, array
     * stays null and size() returns 0.
     */
    public JsonArrayWrapper(JSONObject data) {
        if (data != null) {
            try {
                array = data.getJSONArray("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JsonArrayWrapper() {

    }

    public int size() {
        return array == null? 0 : array.length();
    }

    public JsonObjectWrapper getItem(int i) {
        JsonObjectWrapper o;
        try {
            // For a 3-item array, i = 3 or i = -1 gives an empty wrapper instead of an exception.
            if (array != null && i >= 0 && i < array.length()) {
                o =  new JsonObjectWrapper(array.getJSONObject(i));
            } else {
                o = new JsonObjectWrapper();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            o = new JsonObjectWrapper();
        }
        return o;
    }
}
