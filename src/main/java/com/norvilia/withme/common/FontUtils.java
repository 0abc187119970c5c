/*
 * Picks typefaces from the user's stored font setting: applyFont sets a text view's typeface from
 * it, and getFontDisplayName turns a stored font path into a label for display.
 */
package com.norvilia.withme.common;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

public class FontUtils {

    public static void applyFont(TextView textView){
        Context context = textView.getContext();
        // A blank stored font falls back to Typeface.DEFAULT, so any earlier custom typeface is
        // replaced.
        if(!StringUtil.isBlank(UserStore.getSystemFont()))
            textView.setTypeface(com.dalriria.uikit.font.FontUtils.getTypeface(context,UserStore.getSystemFont()));
        else{
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    public static String getFontDisplayName(String path){
        if ("fonts/hkyt_w3.ttf".equals(path)) {
            return ResourceUtils.getString(R.string.font_huakang);
        }
        // Only that one path gets its own label; any other value, null included, gets the
        // follow-system label.
        return ResourceUtils.getString(R.string.font_follow_system);
    }
}
