package com.norvilia.withme.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

public class NameEditText extends RightClearEditText {

    public NameEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFilters();
    }


    public NameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFilters();
    }


    private int baseValue;
    private int maxCharEms;

    private void initFilters() {
        maxCharEms = 20;
        baseValue = 0;
        setFilters(new InputFilter[]{new ForbiddenWordFilter(maxCharEms)});
    }

    public void setMaxCharEms(int len) {
        maxCharEms = 2 * len;
        setFilters(new InputFilter[]{new ForbiddenWordFilter(maxCharEms)});
    }

    private int lastDestEnd = 0;


    class ForbiddenWordFilter implements InputFilter {

        public ForbiddenWordFilter(int maxEMSCharNum) {
            // The limit is one above the count passed in: with the default 20, the field may hold
            // 21 chars.
            maxLength = maxEMSCharNum + 1;
            forbiddenWords = new String[0];
        }

        private final int maxLength;
        String[] forbiddenWords;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Records where the replaced range of the most recent edit ends.
            lastDestEnd = dend;

            // Here we count the number of target chars characters
            int destNum = dest.length() - (dend - dstart);

            // Then we get the available position, which should be maxLen - destNum
            int availableNum = maxLength - destNum;

            // If no space available, reject the input
            if (availableNum <= 0) {
                return "";
            }

            // If the available space is greater or equal to source len, only check the forbidden words at the limit
            else if (availableNum >= (end - start)) {
                // Per the InputFilter contract, null keeps the typed text as is and "" drops it.
                if (dstart + end >= maxLength) {
                    {
                        for (String word : forbiddenWords) {
                            if (!source.toString().contains(word)) continue;
                            return "";
                        }
                        return null;
                    }
                } else return null;
            }

            // Otherwise, we're in trouble - we need to substring the source
            // but keep in mind the resulting character might be a surrogate pair
            else {
                int newLen = availableNum + start;
                if (Character.isHighSurrogate(source.charAt(newLen - 1))) newLen = newLen - 1;
                // If the only char that fits was a high surrogate, as with one free slot and an
                // emoji, nothing is left to insert.
                if (newLen == start) {
                    return "";
                }

                for (String word : forbiddenWords) {
                    if (!source.subSequence(start, newLen).toString().contains(word)) continue;
                    return "";
                }

                return source.subSequence(start, newLen);
            }
        }

    }
}
