/*
 * Limits an editable text field with a clear control to a weighted length, where a character in
 * the common CJK ideograph range counts as two units and every other character counts as one. The
 * limit comes from the styled attribute at index 0 (default 9) and is doubled, so the default
 * allows 18 units, such as nine ideographs or eighteen Latin letters. An input filter recomputes
 * the weighted length on every edit and refuses the edit when the result would go over.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.norvilia.withme.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LimitRightClearEditText extends RightClearEditText {
    private int maxCharEms;
    private int usedEms;

    public LimitRightClearEditText(Context context) {
        super(context);
    }

    public LimitRightClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public LimitRightClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        int maxEms = 9;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.limitrightclearedittext, defStyle, 0);
        if (a != null) {
            maxEms = a.getInt(0, 9);
            a.recycle();
        }
        maxCharEms = maxEms * 2;
        usedEms = 0;
        setFilters(new InputFilter[]{new CharWeightFilter()});
    }

    public void setMaxCharEms(int maxEms) {
        // Doubled like the attribute value, so the argument counts ideographs. The filter reads
        // this field on every edit, so the new limit applies from the next edit.
        this.maxCharEms = maxEms * 2;
    }

    class CharWeightFilter implements InputFilter {

        private int getCharWeight(CharSequence source) {
            int weight = 1;
            String str = source.toString();
            //如果符合数字则权重为1
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(str);
            if (m.matches()) {
                weight = 1;
                return weight;
            }
            //如果符合英文则权重为1
            p = Pattern.compile("[a-zA-Z]");//str有空格或者特殊字符都不匹配
            m = p.matcher(str);
            if (m.matches()) {
                weight = 1;
                return weight;
            }
            //如果符合汉字则权重为2
            p = Pattern.compile("[\u4e00-\u9fa5]");
            m = p.matcher(str);
            if (m.matches()) {
                weight = 2;
                return weight;
            }
            // Anything outside the three classes, such as punctuation, spaces or other scripts,
            // also weighs 1.
            return weight;
        }

        private int getTotalWeight(CharSequence str) {
            int totalWeight = 0;
            for (int i = 0; i < str.length(); i++) {
                CharSequence chaSeq = str.subSequence(i, i + 1);
                int singleWeight = getCharWeight(chaSeq);
                totalWeight += singleWeight;
            }
            return totalWeight;
        }

        // Rejects the whole input when the weighted length would exceed the limit
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Recounted from the current text on every call instead of kept between calls. Example
            // with the default limit of 18: if dest weighs 16, inserting one ideograph gives 16 +
            // 2 - 0 = 18 and is accepted; a second ideograph would give 20 and is refused.
            usedEms = getTotalWeight(dest.toString());
            if (end - start > 0) {
                usedEms += getTotalWeight(source) - getTotalWeight(dest.subSequence(dstart, dend));
            } else {
                // An empty source is a deletion, so only the weight of the removed range is
                // subtracted.
                usedEms -= getTotalWeight(dest.subSequence(dstart, dend));
            }
            if (maxCharEms - usedEms < 0) {
                return "";
            }
            else {
                // null tells the framework to keep the source as typed.
                return null;
            }
        }
    }

}
