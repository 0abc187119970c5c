/*
 * Square image view that can round off any of its four corners. draw renders the normal image into
 * an offscreen bitmap and erases the part of each corner that lies outside a quarter circle. The
 * radius of each circle is set through the matching setter, and the result is then copied onto the
 * real canvas. Corners whose radius is 0 are left square.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.utils.ScreenUtils;

public class AngelCardImageView extends WMImageView {

    private int leftUpRadius = 0;
    private int leftDownRadius = 0;
    private int rightUpRadius = 0;
    private int rightDownRadius = 0;
    /**
     * DST_OUT erases the destination wherever the path is painted. The colour only supplies the
     * opaque alpha that makes the erase complete.
     */
    private Paint clearPaint;
    private Paint layerPaint;
    int side;

    public AngelCardImageView(Context context) {
        super(context);
        initPaints(context, null);
    }

    public AngelCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public AngelCardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {  
        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is forced to equal the measured width, so the view is always as tall as it is
        // wide.
        side = getMeasuredWidth();
        setMeasuredDimension(side, side);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing into a separate ARGB_8888 bitmap gives the erase paint only this view's pixels
        // to cut into, so the corners come out transparent when the bitmap is copied to the real
        // canvas. The bitmap is recycled right after the copy.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        super.draw(c);
        if (leftUpRadius > 0) {
            drawRedCircle(c);
        }
        if (leftDownRadius > 0) {
            drawIcon(c);
        }
        if (rightUpRadius > 0) {
            drawRightUpCorner(c);
        }
        if (rightDownRadius > 0) {
            drawRightDownCorner(c);
        }

        canvas.drawBitmap(bitmap, 0, 0, layerPaint);
        bitmap.recycle();
    }

    /**
     * The argument passes through ScreenUtils.dpToPx, and the corner helpers use the stored value
     * directly as canvas pixels; invalidate redraws the view with the new corner.
     */
    public void setLeftUpRadius(int leftUpRadius) {
        this.leftUpRadius = ScreenUtils.dpToPx(leftUpRadius);
        invalidate();
    }

    public void setLeftDownRadius(int leftDownRadius) {
        this.leftDownRadius = ScreenUtils.dpToPx(leftDownRadius);
        invalidate();
    }

    public void setRightUpRadius(int rightUpRadius) {
        this.rightUpRadius = ScreenUtils.dpToPx(rightUpRadius);
        invalidate();
    }

    public void setRightDownRadius(int rightDownRadius) {
        this.rightDownRadius = ScreenUtils.dpToPx(rightDownRadius);
        invalidate();
    }

    /**
     * Clears the top-left corner. The path runs up the left edge to (0,0), across to (r,0), then
     * along the circle centred at (r,r) from its top point back to its left point, enclosing the
     * sliver outside the curve. With r = 8 px, it erases the part of the 8 x 8 corner square that
     * lies outside that circle.
     */
    private void drawRedCircle(Canvas c) {
        final Path path = new Path();
        path.moveTo(0, leftUpRadius);
        path.lineTo(0, 0);
        path.lineTo(leftUpRadius, 0);
        RectF oval = new RectF(0, 0, leftUpRadius * 2 ,leftUpRadius*2);
        path.arcTo(oval, -90, -90);
        path.close();
        c.drawPath(path, clearPaint);
    }

    /**
     * Same cut for the bottom-left corner; the arc runs from the circle's bottom point to its left
     * point.
     */
    private void drawIcon(Canvas c) {
        final Path path = new Path();
        path.moveTo(0, getHeight()-leftDownRadius);
        path.lineTo(0, getHeight());
        path.lineTo(leftDownRadius, getHeight());
        RectF oval = new RectF(0, getHeight()-leftDownRadius*2, leftDownRadius * 2 ,getHeight());
        path.arcTo(oval, 90, 90);
        path.close();
        c.drawPath(path, clearPaint);
    }

    /**
     * Bottom-right corner; the arc runs from the circle's right point to its bottom point.
     */
    private void drawRightDownCorner(Canvas c) {
        final Path path = new Path();
        path.moveTo(getWidth()-rightDownRadius, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight()-rightDownRadius);
        RectF oval = new RectF(getWidth()-rightDownRadius*2, getHeight()-rightDownRadius*2, getWidth(), getHeight());
        path.arcTo(oval, 0, 90);
        path.close();
        c.drawPath(path, clearPaint);
    }

    /**
     * Top-right corner; the arc runs from the circle's top point to its right point.
     */
    private void drawRightUpCorner(Canvas c) {
        final Path path = new Path();
        path.moveTo(getWidth(), rightUpRadius);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth()-rightUpRadius, 0);
        RectF oval = new RectF(getWidth()-rightUpRadius*2, 0, getWidth(), rightUpRadius*2);
        path.arcTo(oval, -90, 90);
        path.close();
        c.drawPath(path, clearPaint);
    }
}
