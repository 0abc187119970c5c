/*
 * Concatenates text from a JSON document: for each object in one top-level array it takes the
 * first element of a nested array and appends one string field from it. Any parse error is caught
 * and printed, so the result is whatever text was gathered before the failure, or an empty string.
 */
package com.norvilia.withme.module.publish;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *
 * Function: NodeTextParser
 */

public class NodeTextParser {

    public static String extractText(String json){
        StringBuilder buf = new StringBuilder();
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject jsonObject = new JSONObject(jsonParser);
            JSONArray jsonArray = jsonObject.getJSONArray("");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject product = jsonArray.getJSONObject(i);
                JSONArray array = product.getJSONArray("");
                // Only element 0 of each nested array is read; later elements are ignored, and an
                // empty nested array throws and ends the loop.
                JSONObject content = array.getJSONObject(0);
                buf.append(content.getString(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
}
