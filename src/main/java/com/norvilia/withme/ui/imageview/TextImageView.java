/*
 * Draws the first character of a string in white, centered over the image, with a size that
 * follows the view's content height. setText keeps only that first character, and onDraw resets
 * the text size from the height before drawing.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.utils.ScreenUtils;

public class TextImageView extends WMImageView {

    private final Paint textPaint = new Paint();


    private String text;

    public TextImageView(Context context) {
        super(context);
        initCirclePaint();
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCirclePaint();
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCirclePaint();
    }

    private void initCirclePaint() {
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The target size is contentHeight / 8 + 4 in integer math; a 100 px content height gives
        // 16. setTextSize treats this as dp, so at density 3 the paint holds 48 px.
        if(textPaint.getTextSize()!= (getHeight() - getPaddingTop() - getPaddingBottom()) / 8 + 4){
            setTextSize((getHeight() - getPaddingTop() - getPaddingBottom()) / 8 + 4);
        }

        if(text!=null && text.length()>0){
            Paint.FontMetricsInt fm =textPaint.getFontMetricsInt();
            // Subtracting fm.bottom and fm.top, which is negative, centers the text box
            // vertically. With a height of 100, a top of -40 and a bottom of 10, the baseline is
            // 65; half of each padding then shifts it.
            int baseline = (getMeasuredHeight() - fm.bottom - fm.top) / 2 + (getPaddingTop()/2) - (getPaddingBottom()/2);
            canvas.drawText(text, getWidth() / 2 + (getPaddingLeft()/2) - (getPaddingRight()/2), baseline, textPaint);
        }
    }

    public void setText(String t){
        // Concatenating with "" turns null into "null", so the comparison cannot throw. Both null
        // and empty input clear the text.
        if(!(""+text).equals(""+t)){
            if(t == null || t.length()<=0){
                text = null;
            }else{
                text = String.valueOf(t.charAt(0));
            }
            invalidate();
        }
    }

    public void setTextColor(int color){
        // No invalidate here, so the new color shows at the next draw.
        textPaint.setColor(color);
    }

    public void setTextSize(float sizePx){
        textPaint.setTextSize(ScreenUtils.dpToPx(sizePx));
    }
}
