/*
 * Static helpers for String checks, trimming, bounded substrings, phone masking, sentence
 * splitting, color spans, URL decoding and formatting. Several of them treat the literal text
 * "null", in any case, as blank through isBlank.
 */
package com.norvilia.withme.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtil {

    /**
     * A null sequence is empty. Otherwise its text goes through isBlank.
     */
    public static boolean isEmptyCs(CharSequence str) {
        return (str == null) ? true : isBlank(str.toString());
    }

    /**
     * True for null, "" and "null" in any case. Whitespace such as " " is not blank here.
     */
    public static boolean isBlank(String str) {
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    /**
     * Only ASCII 0–9 count as digits, and a blank input gives false. "0123" gives true, "12a"
     * gives false.
     */
    public static boolean isAllDigits(String target){
        boolean result = false;
        if (!isBlank(target)){
            result = true;
            for (int i = 0; i < target.length(); i++){
                if (target.charAt(i) > '9' || target.charAt(i) < '0') {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only spaces and newlines are removed before the length check, so a string of tabs is not
     * blank.
     */
    public static boolean isBlankIgnoreSpaces(String str) {
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str) || str.replace(" ", "").replace("\n", "").length() == 0;
    }

    public static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }

    public static String trimOrEmpty(String object) {
        return isBlank(object) ? "" : object.trim();
    }

    /**
     * begin is raised to 0 if negative and end is cut to the length. If begin is not before end or
     * is past the text, the result is "". For example ("13812345678", 7, 11) gives "5678".
     */
    public static String substringRange(String string, int begin, int end) {
        begin = begin < 0 ? 0 : begin;
        if (string != null && string.length() > begin && begin < end) {
            return string.substring(begin, Math.min(end, string.length()));
        }
        return "";
    }

    /**
     * A negative start counts as 0, and a start at or past the length gives "".
     */
    public static String substringFrom(String string, int start) {
        start = start < 0 ? 0 : start;
        if (string != null && string.length() > start) {
            return string.substring(start);
        }
        return "";
    }

    /**
     * Two dots are appended, so the result can be maxLength + 2 characters long.
     */
    public static String truncateWithEllipsis(String str, int maxLength) {
        if (str != null && str.length() > maxLength) {
            str = str.substring(0, maxLength) + "..";
        }
        return str;
    }

    /**
     * Full-width and ASCII commas, full stops, semicolons and colons become line breaks, while ?
     * and ! stay and get a break after them. For example "Hi, there. Ok?" becomes "Hi\n there\n
     * Ok?\n", keeping the spaces at the start of lines.
     */
    public static String splitSentences(String content) {
        if (isBlank(content)) {
            return "";
        }
        content = trimOrEmpty(content);
        content = content.replace("，", "\n");
        content = content.replace("。", "\n");
        content = content.replace(",", "\n");
        content = content.replace(".", "\n");
        content = content.replace(";", "\n");
        content = content.replace(":", "\n");
        content = content.replace("?", "?\n");
        content = content.replace("!", "!\n");
        // Runs of breaks, for example from "?." giving "?\n\n", are collapsed into one.
        while (content.contains("\n\n")) {
            content = content.replace("\n\n", "\n");
        }
        return content;
    }

    /**
     * Blank input, or input that starts with "WithMe_", is only cut to 20 characters, and null
     * becomes "". Any other input keeps characters 0–2 and 7–10 around "****". For example
     * "13812345678" gives "138****5678", and "12345" gives "123****".
     */
    public static String maskPhone(String phone) {
        if (isBlank(phone) || phone.startsWith("WithMe_")) {
            phone = nullToEmpty(phone != null && phone.length() > 20 ? phone.substring(0, 20) : phone);
        } else {
            phone = substringRange(phone, 0, 3) + "****" + substringRange(phone, 7, 11);
        }
        return phone;
    }

    public static Spannable highlightSpan(String content, int color, int start, int end) {
        SpannableString highlightSpan;
        if (isBlank(content)) {
            highlightSpan = new SpannableString("");
        } else {
            // An end of zero or less means the span runs to the end of the content.
            if (end <= 0) {
                end = content.length();
            }
            highlightSpan = new SpannableString(content);
            // Text inserted at the span's end also takes the color. start and end must lie within
            // the content, or setSpan throws.
            highlightSpan.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return highlightSpan;
    }

    /**
     * Only null and "" count as empty here, unlike isBlank, so "null" is returned as it is.
     */
    public static String defaultIfEmpty(String string, String defaultString) {
        return string == null || string.isEmpty() ? defaultString : string;
    }

    public static String getStringRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * str must not be null. For example "86" gives "+86", and "+86" is left unchanged.
     */
    public static String ensurePlusPrefix(String str) {
        StringBuilder strBuidler = new StringBuilder(str);
        if (!str.startsWith("+")) {
            strBuidler.insert(0, "+");
            str = strBuidler.toString();
        }
        return str;
    }

    /**
     * Blank input gives "". If decoding produces a blank string, the original is returned instead.
     * For example "a%2Bb" decodes to "a+b", and a plain "+" decodes to a space.
     */
    public static String urlDecodeSafe(String value){
        String encodedtext = value;
        if (isBlank(value)) {
            encodedtext = "";
        }
        else {
            try {
                String temp = URLDecoder.decode(value, "UTF-8");
                encodedtext = isBlank(temp) ? encodedtext : temp;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encodedtext;
    }

    /**
     * Anything from the last '.' onwards is removed first, so "<32 chars>.jpg" is tested as "<32
     * chars>". The rest must be exactly 32 characters, each an ASCII digit or a lowercase letter a
     * to z. Uppercase letters give false.
     */
    public static boolean isMd5Hex(String md5) {
        boolean result = false;
        if (!isBlank(md5)){
            md5 = md5.contains(".") ? md5.substring(0, md5.lastIndexOf(".")) : md5;
            if (md5.length() == 32) {
                for (int i = 0; i < md5.length(); i++){
                    if ((md5.charAt(i) > '9' || md5.charAt(i) < '0') && (md5.charAt(i) > 'z' || md5.charAt(i) < 'a')){
                        result = false;
                        break;
                    }
                    else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static String formatRes(Context context, int resId, Object... args) {
        String resString = context.getString(resId);
        return formatString(resString, args);
    }

    /**
     * Uses String.format with the default locale. A format string whose placeholders don't match
     * args throws.
     */
    public static String formatString(String string, Object... args) {
        return String.format(string, args);
    }
}
