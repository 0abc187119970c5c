/*
 * Splits the query part of a URL into a key-to-value map; values are not URL-decoded.
 */
package com.norvilia.withme.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 地址参数解析工具
 *
 */
public class UrlParamParser {

    public static Map<String,String> parseQueryParams(String url){
        Map<String,String> params=new HashMap<String,String>();
        String queries=extractQuery(url);
        if(queries!=null){
            // Example: "x=1&y&z=" gives {x="1", y="", z=""}, because split drops the trailing
            // empty string after '='. For "a=b=c" only "b" is kept, and a repeated key keeps its
            // last value.
            String[] kvs=queries.split("[&]");
            for (String kv: kvs){
                String[] pair=kv.split("[=]");
                if(pair.length>1){
                    params.put(pair[0],pair[1]);
                }else if(!TextUtils.isEmpty(pair[0])){
                    params.put(pair[0],"");
                }
            }
        }
        return params;
    }

    private static String extractQuery(String url){
        url=url.trim();
        // Only the text between the first and second '?' is used; for example "h?a=1?b=2" yields
        // "a=1". A '#' fragment is not removed and stays in the last value.
        String[] parts=url.split("[?]");
        if(url.length()>1&&parts.length>1&&parts[1]!=null){
            return parts[1];
        }
        return null;
    }
}
