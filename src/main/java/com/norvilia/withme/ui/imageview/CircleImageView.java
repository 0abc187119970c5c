/*
 * Draws the image clipped to a circle centred in the view, with a radius of half the shorter side,
 * then lifts the clip to draw an optional stroked border ring and the inherited overlays. onDraw
 * saves the canvas and keeps the save count in clipSaveCount before clipping. drawOverlays
 * restores to that count if it is still pending, and onDraw restores it otherwise, so the clip is
 * lifted exactly once per draw.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.norvilia.withme.common.WMImageView;

/**
 * WMImageView shown as a circle (unless setUseCircle(false)), with an optional border ring. The overlays (icon, red dot) are
 * drawn unclipped on top.
 */
public class CircleImageView extends WMImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    /**
     * Save count of the active circle clip; -1 means no restore is pending.
     */
    private int clipSaveCount = -1;
    private boolean useCircle = true;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBorder();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBorder();
    }

    private void initBorder() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * False shows the image as it is, without the circle.
     */
    public void setUseCircle(boolean useCircle) {
        this.useCircle = useCircle;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!useCircle) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius(), Path.Direction.CW);
        clipSaveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restores only if drawOverlays has not already lifted the clip.
        if (clipSaveCount >= 0) {
            canvas.restoreToCount(clipSaveCount);
            clipSaveCount = -1;
        }
    }

    @Override
    protected void drawOverlays(Canvas canvas) {
        // The image is drawn: lift the circle clip for the border and the overlays
        if (clipSaveCount >= 0) {
            canvas.restoreToCount(clipSaveCount);
            clipSaveCount = -1;
        }
        if (useCircle && borderWidth > 0) {
            // The radius is inset by half the stroke so the whole ring stays inside the circle:
            // for a 100x80 view and width 4, radius 40 becomes 38 and the stroke covers 36 to 40.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius() - borderWidth / 2f, borderPaint);
        }
        super.drawOverlays(canvas);
    }
}
