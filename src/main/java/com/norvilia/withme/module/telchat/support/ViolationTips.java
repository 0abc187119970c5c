/*
 * Turns a violation code into a two-line tip. The tip text names the flagged profile items between
 * square brackets, and createTipSpan removes the brackets and colours that part with
 * app_angel_green.
 */
package com.norvilia.withme.module.telchat.support;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.utils.StringUtil;

public class ViolationTips {
    /**
     * Codes -71 through -77 each have a tip, and any other code leaves the empty string.
     */
    private static String getTipText(int code) {
        String tip = "";
        switch (code) {
            case -71:
                tip = "您信息中[图片]涉及违规\n请及时处理，避免受到处罚";
                break;
            case -72:
                tip = "您信息中[个性签名]涉及违规\n请及时处理，避免受到处罚";
                break;
            case -73:
                tip = "您信息中[语音]涉及违规\n请及时处理，避免受到处罚";
                break;
            case -74:
                tip = "您信息中[头像、个性签名]涉及违规\n请及时处理，避免受到处罚";
                break;
            case -75:
                tip = "您信息中[头像、语音]涉及违规\n请及时处理，避免受到处罚";
                break;
            case -76:
                tip = "您信息中[个性签名、语音]涉及违规\n请及时处理，避免受到处罚";
                break;
            case -77:
                tip = "您信息中[头像、个性签名、语音]涉及违规\n请及时处理，避免受到处罚";
                break;
        }
        return tip;
    }

    public static SpannableString createTipSpan(int code) {
        String tip = getTipText(code);
        // Codes without a tip return null rather than an empty span.
        if (StringUtil.isBlank(tip)) return null;
        // Both indices come from the text before the brackets are removed. For example, "ab[cd]e"
        // gives 2 and 5, and after removal "abcde" is coloured from 2 up to 4, which is "cd".
        int startIndex = tip.indexOf("[");
        int endIndex = tip.indexOf("]");
        tip = tip.replace("[", "").replace("]","");
        SpannableString spannable = new SpannableString(tip);
        // the removed "[" shifts the closing index back by one
        spannable.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.app_angel_green)), startIndex, endIndex - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
