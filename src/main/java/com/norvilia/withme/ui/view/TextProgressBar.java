/*
 * A progress bar that draws white text centred over itself after the bar is painted; setText and
 * setTextSize store the value and request a redraw.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norvilia.withme.utils.ScreenUtils;

public class TextProgressBar extends ProgressBar {

    private String text;
    private final Paint textPaint = new Paint();

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public TextProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Null or empty text leaves only the bar drawn.
        if (text == null || text.length() <= 0) return;

        Paint.FontMetricsInt fontMetricsInt =  textPaint.getFontMetricsInt();
        //将文字绘制在中心(默认的效果是绘制在左下角位置,需要做变换调整)
        int baseline = (getMeasuredHeight() - fontMetricsInt.bottom
                - fontMetricsInt.top) / 2 + getPaddingTop()/2 - getPaddingBottom()/2;
        // With Align.CENTER, x is the text's centre. For example, width 200, left padding 20 and
        // right padding 0 give 110.
        canvas.drawText(this.text, getWidth() / 2 + getPaddingLeft()/2 - getPaddingRight()/2 , baseline, textPaint);
    }

    /**
     * 初始化画笔
     */
    private void initPaint(){
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // This default of 10 is raw pixels, whereas setTextSize converts from sp.
        textPaint.setTextSize(10);
    }


    public void setText(String text){
        this.text = text;
        invalidate();
    }

    public void setTextSize(float spValue){
        this.textPaint.setTextSize(ScreenUtils.spToPx(spValue));
        invalidate();
    }

}
