/*
 * Draws the UrlImageView content, then, only when a drawable is present, covers the whole view
 * with one of two effects. In fade mode 1, the default, a vertical alpha gradient fades the lower
 * part of the image. In any other mode a translucent black layer dims it. The mode comes from
 * index 1 of the styled attributes. Both paints are created lazily on first use and reused after
 * that.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.norvilia.withme.R;

public class ShaderImageView extends UrlImageView{

    private Paint gradientPaint;
    private Paint maskPaint;

    private int fadeMode = 1; // 1：渐变，其他：蒙版

    public ShaderImageView(Context context) {
        this(context, null);
    }

    public ShaderImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        readStyle(context, attrs, 0);
    }

    public ShaderImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        readStyle(context, attrs, defStyleAttr);
    }

    private void readStyle(Context context, AttributeSet attrs, int defStyleAttr){
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.shaderimageview, defStyleAttr, 0);
        if (ta != null) {
            // A missing attribute falls back to mode 1, the gradient fade.
            fadeMode = ta.getInt(1,1);
            ta.recycle();
        }
    }

    private void initCirclePaint() {

        // The gradient is built once using the height at that first draw, so later size changes
        // keep the old gradient. The first color holds down to 60% of the height and then ramps to
        // the second color at the bottom.
        if (gradientPaint == null) {
            gradientPaint = new Paint();
            // DST_IN：按渐变的透明度保留已绘制的图片，使图片底部渐隐
            gradientPaint.setShader(new LinearGradient(0, 0, 0, getHeight() + 1, new int[]{-1, -855638017}, new float[]{0.6f, 1}, Shader.TileMode.MIRROR));
            gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    private void initIconPaint() {

        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setColor(0xff000000);
            maskPaint.setStyle(Paint.Style.FILL);
            // Setting the alpha after the color replaces the opaque alpha, which leaves the black
            // about half transparent.
            maskPaint.setAlpha(0x77);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getDrawable() != null) {
            if (fadeMode == 1) {
                initCirclePaint();
                // The rect spans the whole view, so DST_IN applies the gradient alpha to
                // everything already drawn by super.onDraw.
                canvas.drawRect((float) 0, (float) 0, (float) getWidth(), (float) getHeight(), gradientPaint);
            } else {
                initIconPaint();
                canvas.drawRect((float) 0, (float) 0, (float) getWidth(), (float) getHeight(), maskPaint);
            }
        }
    }
}
