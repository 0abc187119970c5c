/*
 * Collects request parameters as strings in the order they were put, then turns them into either a
 * URL-encoded query string or an OkHttp form POST builder. Both outputs walk the same
 * LinkedHashMap, so they list the parameters in the same order.
 */
package com.norvilia.withme.http;

import android.text.TextUtils;

import com.norvilia.withme.app.config.UserStore;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept as strings in the order they were put.
 */
public class Params {

    /**
     * LinkedHashMap keeps first-insertion order. Putting an existing key again replaces its value
     * but keeps its place.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * The value is stored as its string form; null is stored as "".
     */
    public void put(String key, Object value) {
        params.put(key, parseStringValue(value));
    }

    public String get(String key) {
        return params.get(key);
    }

    public boolean containsKey(String key) {
        return params.containsKey(key);
    }

    public static String parseStringValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * "k1=v1&k2=v2", URL-encoded; also used by callers as a key for a pending request.
     */
    public String toUrlString() {
        // Example: put("a", 1) then put("b", "x y") gives "a=1&b=x+y", because URLEncoder turns a
        // space into '+'. Equal parameters put in the same order always give the same string.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * A POST of the parameters as a form. The logged-in user's token goes in the "token" header.
     */
    public Request.Builder build() {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        // The builder has no URL yet, so the caller must set one before building the request.
        Request.Builder builder = new Request.Builder().post(form.build());
        String token = UserStore.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return builder;
    }
}
