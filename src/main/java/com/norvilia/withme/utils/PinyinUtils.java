/*
 * Converts text to uppercase, toneless pinyin with pinyin4j and keeps every other character as it
 * is. Each character in the range U+4E00 to U+9FA5 is replaced by its first reading, with ü
 * written as V. For example, "a中" becomes "aZHONG".
 */
package com.norvilia.withme.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinUtils {

    public static String toPinyin(String hanzi){
        // Blank input gives "".
        if(StringUtil.isBlank(hanzi))return "";
        String result = "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Only the outer whitespace is trimmed; spaces inside the text are copied through.
        char[] cs = hanzi.trim().toCharArray();
        try {
            for (int i = 0, len = cs.length; i < len; i++) {
                char c = cs[i];
                String str = Character.toString(c);
                if (str.matches("[\\u4E00-\\u9FA5]+")) {// 是否是汉字
                    // A character with several readings returns them all; only the first one in
                    // the library's order is used.
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (pinyin != null && pinyin.length>0) {
                        // A character for which the library returns no reading is dropped from the
                        // result.
                        result += pinyin[0];
                    }
                } else {
                    result += Character.toString(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return result;
    }
}
