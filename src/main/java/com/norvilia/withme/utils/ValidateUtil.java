/*
 * Input checks for phone numbers and usernames using regular expressions, where the phone rule
 * depends on the country code in UserStore.
 */
package com.norvilia.withme.utils;

import com.norvilia.withme.app.config.UserStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

    /**
     * Input must be non-blank and at most 16 characters. Under country code "86", the last 11
     * characters must match the mobile pattern. For any other code, more than 3 characters is
     * enough.
     */
    public static boolean isValidPhone(String cellPhone) {
        boolean valid = false;
        if (!StringUtil.isBlank(cellPhone) && cellPhone.length() <= 16) {
            if ("86".equals(UserStore.getCountryCodeDisplay())) {
                // Eleven digits starting with 13, 14, 15, 17 or 18.
                String regex = "^(13[0-9]|15[0-9]|18[0-9]|17[0-9]|14[0-9])\\d{8}$";
                Pattern p = Pattern.compile(regex);
                // A negative start is clamped to 0, so input shorter than 11 characters is tested
                // whole and fails. For example "+8613812345678" is tested as "13812345678" and
                // passes.
                String cellPhoneSuffix = StringUtil.substringFrom(cellPhone, cellPhone.length() - 11);
                Matcher matcher = p.matcher(cellPhoneSuffix);
                valid = matcher.find();
            } else if (cellPhone.length() > 3) {
                valid = true;
            }
        }
        return valid;
    }

    public static boolean startsWithDigit(String content) {
        return !StringUtil.isBlank(content) && content.charAt(0) >= '0' && content.charAt(0) <= '9';
    }

    public static boolean isValidUsername(String username) {
        if (StringUtil.isBlank(username)) return false;
        // A letter followed by 3–15 letters, digits or underscores, so 4–16 characters in all.
        // "ab_1" passes, while "a_b" and "1abc" fail.
        String regex = "^[A-Za-z]{1}([A-Za-z0-9]|[_]){3,15}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(username);
        return matcher.find();
    }
}
