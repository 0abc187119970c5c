/*
 * Edit text that applies the user's font and can size its hint separately from the typed text,
 * using a pixel dimension read from the first wmedittext attribute during construction.
 */
package com.norvilia.withme.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import com.dalriria.uikit.view.FeatureEditText;
import com.norvilia.withme.R;

public class WMEditText extends FeatureEditText {

    public WMEditText(Context context) {
        this(context,null);
    }

    public WMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs,0);
    }

    public WMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        initAttributes(context,attrs,defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        int mHintTextSize = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wmedittext, defStyle, 0);
            mHintTextSize = a.getDimensionPixelSize(0,0);
            a.recycle();
        }
        // Only a hint present at construction is resized; a hint set later keeps the normal text
        // size.
        if(mHintTextSize != 0 && getHint() != null)
            setHintTextSize(context,mHintTextSize);
        FontUtils.applyFont(this);
    }

    private void setHintTextSize(Context context, int mHintTextSize) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        SpannableString ss = new SpannableString(getHint());//这里是hint
        // The pixel size is divided by scaledDensity and rounded to nearest before going into a
        // span that covers the whole hint: 40 px at scaledDensity 3 gives 13.33 + 0.5, truncated
        // to 13.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int)(mHintTextSize/scaledDensity+0.5f), true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannedString(ss));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
