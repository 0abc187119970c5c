/*
 * Circular image view that can show a one-letter avatar instead of an image. setText keeps the
 * first character and draws it centred on a filled circle. The circle's colour comes from a fixed
 * palette, picked by the text's hash, unless setBgColor chose one. Setting an image through any of
 * the overridden setters clears the text, so the image is drawn again.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.norvilia.withme.R;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

public class CircleTextImageView extends CircleImageView {

    private String text;
    private final Paint textPaint = new Paint();
    private Paint bgPaint = new Paint();
    /**
     * -1 means no colour has been chosen through setBgColor, so setText may pick one.
     */
    private int bgColor = -1;
    private static final int[] colors = new int[]{
            Color.rgb(0x7F, 0xC6, 0xEA),
            Color.rgb(0xF9, 0x8C, 0x8C),
            Color.rgb(0x7C, 0xCF, 0xA4),
            Color.rgb(0xAC, 0x9E, 0xE3),
            Color.rgb(0xF9, 0xB5, 0x6F),
    };

    public CircleTextImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CircleTextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.circletextimageview, defStyle, 0);
        if(a != null) {
            text = a.getString(0);
            a.recycle();
        }
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no text, the view draws exactly as the parent circular image view.
        if(StringUtil.isEmptyCs(text)) {
            super.onDraw(canvas);
            return;
        }
        // The text size follows the view height: a 96 px tall view gives 96 / 8 + 4 = 16, which
        // setTextSize passes through ScreenUtils.spToPx.
        if(textPaint.getTextSize() != getHeight()/8+4) {
            setTextSize(getHeight()/8+4);
        }
        if (text != null && text.length() > 0) {
            // While text is shown, super.onDraw is skipped, so only the coloured circle and the
            // letter appear.
            canvas.drawCircle(getWidth()/2, getHeight()/2, Math.max(getWidth(), getHeight())/2, bgPaint);
            // Baseline that centers the text vertically
            final Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
            // FontMetrics top is negative, so this centres the text vertically. Height 100, top
            // -30 and bottom 8 give (100 - 8 + 30) / 2 = 61; padding shifts the result by half the
            // difference between top and bottom padding.
            final int baseline = (getMeasuredHeight() - fmi.bottom - fmi.top) / 2
                    + (getPaddingTop() / 2) - (getPaddingBottom() / 2);
            canvas.drawText(text, getWidth()/2+(getPaddingLeft()/2)-(getPaddingRight()/2), baseline, textPaint);
        }

    }

    public void setText(String s) {
        // Prefixing with an empty string lets null values be compared without a
        // NullPointerException.
        if(!("" + text).equals("" + s)) {
            if (s != null && s.length() > 0) {
                text = String.valueOf(s.charAt(0));
                // Calls the parent setter directly so that this class's override, which would
                // clear the text again, is bypassed.
                super.setImageDrawable(null);
            } else {
                text = null;
            }
            if(bgColor == -1) {
                if(s != null) {
                    if ("TA".equals(s)) {
                        bgPaint.setColor(Color.CYAN);
                    } else {
                        // Equal strings have equal hash codes, so the same text always gets the
                        // same palette colour.
                        bgPaint.setColor(colors[Math.abs(s.hashCode()) % colors.length]);
                    }
                }
            }
            invalidate();
        }
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setBgColor(int color) {
        bgColor = color;
        bgPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(ScreenUtils.spToPx(size));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the text makes onDraw fall back to drawing the image.
        text = null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        text = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        text = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        text = null;
        super.setImageURI(uri);
    }
}
