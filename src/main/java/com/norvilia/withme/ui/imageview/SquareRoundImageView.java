/*
 * Keeps the image square by copying the measured width into the layout height, and clips drawing
 * to a rounded rect with a fixed 30 px corner radius.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norvilia.withme.common.WMImageView;

public class SquareRoundImageView extends WMImageView {
    private int width = 0;
    private int height = 0;
    private float cornerRadius = 30;

    public SquareRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super sets the measured size; this pass writes width as the height into the layout
        // params only and leaves the measured size unchanged.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        initCirclePaint();
    }


    // 高度取宽度，保持正方形
    private void initCirclePaint() {
        height = width;
        getLayoutParams().height = height;
        getLayoutParams().width = width;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Path p = new Path();
        // The clip uses width for both sides, so a 200 px wide view is clipped to 200 × 200 with
        // 30 px corners.
        p.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(p);
        super.onDraw(canvas);
    }

}
