/*
 * Draws a ring inside the largest square that fits the padded area. A full oval uses the track
 * paint, and over it an arc starts at the top and runs clockwise with a sweep of progress/max of
 * 360 degrees. Both paints share one stroke width, 3 dp by default. Every setter redraws, and the
 * setters store values without clamping; onDraw clamps them when it draws.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a track circle in the background colour and, from the top clockwise, an arc in
 * the primary colour for progress/max. setBackgroundColor colours the track, not the view.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels. The track defaults to translucent white and the arc to white.
        float width = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.argb(68, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCircleWidth(float width) {
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPrimaryColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, because the stroke is centred on the path and
        // would otherwise be cut at the edges.
        float half = progressPaint.getStrokeWidth() / 2;
        // size is the smaller padded side, and left and top centre that square along the other
        // side. For example, a 100 by 60 view with no padding draws in the 60 square that starts
        // at x 20.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcRect.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(arcRect, trackPaint);
        // Nothing is drawn when max or progress is zero or less, which also keeps the division
        // away from zero. Progress above max draws a full ring. For example, 25 of 100 sweeps 90
        // degrees, from -90 (the top) to 0.
        if (max > 0 && progress > 0) {
            canvas.drawArc(arcRect, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
