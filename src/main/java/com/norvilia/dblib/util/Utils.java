/*
 * Static string helpers: null-tolerant emptiness and substring checks, a digit test, phone
 * masking, random ids and a compact reflective toString.
 */
package com.norvilia.dblib.util;

import android.text.TextUtils;

import java.util.UUID;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Utils {
    public static boolean isEmpty(String str) {
        // The literal text "null", in any letter case, also counts as empty.
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    public static String substring(String origin, int startIndex) {
        if (startIndex < 0) {
            startIndex = 0;
        }
        // Null or out-of-range input yields "" instead of throwing; ("abc", -2) clamps the start
        // to 0 and returns "abc".
        return origin != null && origin.length() > startIndex ? origin.substring(startIndex) : "";
    }

    public static String substring(String origin, int startIndex, int endIndex) {
        if (startIndex < 0) {
            startIndex = 0;
        }
        // The end is capped at the length, so ("abcdef", 2, 10) gives "cdef".
        return origin != null && origin.length() > startIndex && startIndex < endIndex ? origin.substring(startIndex, Math.min(endIndex, origin.length())): "";
    }

    public static boolean isNumber(String string) {
        boolean result = false;
        if (!TextUtils.isEmpty(string)) {
            result = true;
            // Only ASCII digits pass, so "-1" and "1.5" are false, as is an empty or null string.
            for (int i = 0; result && i < string.length(); i++) {
                if (string.charAt(i) >= '0' && string.charAt(i) <= '9') {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 隐藏手机号码中间四位
     * @param phoneNumber
     * @return
     */
    public static String hidePhone(String phoneNumber) {
        String result = phoneNumber;
        if (Utils.isNumber(phoneNumber)) {
            // Keeps the first three characters and those from index 7 to 10: "12345678901" becomes
            // "123****8901"; non-digit input is returned unchanged.
            result = Utils.substring(phoneNumber, 0, 3) + "****" + Utils.substring(phoneNumber, 7, 11);
        }
        return result;
    }

    /**
     * 生成随机对象ID
     * @return
     */
    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    public static String toStringDo(Object object) {
        String result = "null";
        if (object != null) {
            result = ToStringBuilder.reflectionToString(object);
            int startIndex = result.indexOf("[");
            int endIndex = result.lastIndexOf("]");
            // The text before the first '[' is replaced by the canonical class name, and the last
            // ']' and everything after it are dropped.
            if (startIndex >= 0 && endIndex >= 0 && endIndex > startIndex) {
                result = object.getClass().getCanonicalName() + result.substring(startIndex, endIndex);
            }
        }
        return result;
    }

}
