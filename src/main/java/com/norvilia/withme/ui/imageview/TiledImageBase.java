/*
 * Draws a large image piece by piece. A subclass chooses the region to decode around the visible
 * rectangle and decodes it, and draw places that bitmap relative to the visible rectangle's
 * origin, then draws the overlay. If decoding runs out of memory, the subclass is told and paints
 * a visible-size RGB_565 bitmap instead.
 */
package com.norvilia.withme.ui.imageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Base of a tile source for a large image: draw decodes the region around the visible rectangle
 * (computeDecodeRect) and draws it, falling back to a sampled copy when decoding runs out of
 * memory, then drawOverlay.
 */
public abstract class TiledImageBase {

    private final Point imageSize = new Point();

    protected abstract Bitmap decodeRegion(Rect rect);

    protected abstract void drawSampledRegion(Bitmap bitmap, Rect rect);

    protected abstract void drawOverlay(Canvas canvas);

    protected abstract Rect computeDecodeRect(Rect representedRect);

    protected abstract void onOutOfMemory(OutOfMemoryError ex);

    /**
     * The full image size in pixels.
     */
    public Point getImageSize() {
        return imageSize;
    }

    protected void setImageSize(int width, int height) {
        imageSize.set(width, height);
    }

    /**
     * Draws the part of the image in visibleRect (image coordinates) at the canvas origin.
     */
    public void draw(Canvas canvas, Rect visibleRect) {
        // Copied, so resetting it to visibleRect in the fallback leaves the rectangle
        // computeDecodeRect returned untouched.
        Rect decodeRect = new Rect(computeDecodeRect(visibleRect));
        Bitmap tile;
        try {
            tile = decodeRegion(decodeRect);
        } catch (OutOfMemoryError e) {
            onOutOfMemory(e);
            // At least 1x1, since createBitmap rejects zero sizes; the decode rectangle then
            // equals the visible one, so the offset below becomes 0.
            tile = Bitmap.createBitmap(Math.max(1, visibleRect.width()), Math.max(1, visibleRect.height()),
                    Bitmap.Config.RGB_565);
            drawSampledRegion(tile, visibleRect);
            decodeRect.set(visibleRect);
        }
        if (tile != null) {
            // The offset is the decode origin relative to the visible one: decoding from 50 px
            // left of the view puts the bitmap at x = -50.
            canvas.drawBitmap(tile, decodeRect.left - visibleRect.left, decodeRect.top - visibleRect.top, null);
        }
        drawOverlay(canvas);
    }
}
