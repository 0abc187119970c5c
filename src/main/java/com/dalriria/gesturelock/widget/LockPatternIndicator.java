/*
 * Draws a fixed 3 x 3 grid of dots from the selected flags; setIndicator and clearIndicator
 * rewrite those flags and then request a redraw, and onDraw reads nothing else.
 */
package com.dalriria.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Small 3 x 3 preview of a pattern: the dots of the cells given to setIndicator are filled.
 */
public class LockPatternIndicator extends View {

    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        // The grid is reset first so that dots from an earlier pattern don't stay filled.
        clear();
        for (LockPatternView.Cell cell : pattern) {
            selected[cell.getRow()][cell.getColumn()] = true;
        }
        invalidate();
    }

    public void clearIndicator() {
        clear();
        invalidate();
    }

    private void clear() {
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding is ignored: in a 90 x 120 view size is 30, so dots centre at 15, 45 and 75 with
        // radius 7.5 and a 2.4 stroke, and the rest of the height stays empty.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        paint.setStrokeWidth(size * 0.08f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setStyle(selected[row][column] ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(selected[row][column] ? Color.rgb(0x39, 0x89, 0xD3) : Color.rgb(0xCC, 0xCC, 0xCC));
                canvas.drawCircle(size * (column + 0.5f), size * (row + 0.5f), size * 0.25f, paint);
            }
        }
    }
}
