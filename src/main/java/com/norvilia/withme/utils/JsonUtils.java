/*
 * Thin wrappers over fastjson for parsing a JSON array into a typed list and for serialising an
 * object.
 */
package com.norvilia.withme.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    public static <T> List<T> parseList(String json, Class<T> clazz){
        // Blank input, "[]" or anything shorter than 5 characters, for example "[1]", returns a
        // new empty list without calling fastjson.
        if(StringUtil.isBlank(json) || "[]".equals(json.trim()) || json.length()<5)return new ArrayList<>();

        return JSON.parseArray(json, clazz);
    }

    public static String toJson(Object object){
        return JSON.toJSONString(object);
    }
}
