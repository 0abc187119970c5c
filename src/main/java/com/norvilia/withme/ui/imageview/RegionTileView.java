/*
 * Decodes rectangular pieces of a large image on demand and sizes each decode area from a share of
 * the heap. It overrides hooks of TiledImageBase. computeDecodeRect pads the requested rect toward
 * a memory budget and keeps it inside the image, decodeRegion reads an area through regionDecoder,
 * and drawSampledRegion fills a tile from a reduced preview bitmap. memoryPercent is the state
 * they share: onOutOfMemory lowers it, so later padded areas come out smaller.
 */
package com.norvilia.withme.ui.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

public class RegionTileView
        extends TiledImageBase
{
    /**
     * Percentage of Runtime.maxMemory that one padded decode area may use; onOutOfMemory lowers it
     * by one per error, never below zero.
     */
    private int memoryPercent;
    private BitmapRegionDecoder regionDecoder;
    private Bitmap previewBitmap;

    /**
     * Shared by every decode; RGB_565 stores two bytes per pixel and no alpha.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    protected Bitmap decodeRegion(Rect rect)
    {
        return (regionDecoder != null)?
                regionDecoder.decodeRegion(rect, decodeOptions):
                null;
    }

    @Override
    protected void drawSampledRegion(Bitmap bitmap, Rect rect) {
        if (bitmap == null || previewBitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Shifting by two divides by four, so the preview is read as a quarter of the image per
        // side: rect (400,800)-(1200,1600) becomes (100,200)-(300,400), which is stretched over
        // the whole tile bitmap.
        int sampledLeft = rect.left >> 2;
        int sampledTop = rect.top >> 2;
        int sampledWidth = rect.width() >> 2;
        int sampledHeight = rect.height() >> 2;
        Rect sampledRect = new Rect(sampledLeft, sampledTop, sampledLeft + sampledWidth, sampledTop + sampledHeight);
        Rect bitmapRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(previewBitmap, sampledRect, bitmapRect, null);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
    }

    private static Paint debugPaint;
    static {
        debugPaint = new Paint();
        debugPaint.setColor(0xffff0000);
        debugPaint.setStrokeWidth(5);
    }

    private static final String TAG = RegionTileView.class.getSimpleName();

    /**
     * Reused on every call, so the returned rect is overwritten by the next computeDecodeRect.
     */
    private Rect decodeRect = new Rect();
    @Override
    protected Rect computeDecodeRect(Rect representedRect) {
        long memoryBudget = (Runtime.getRuntime().maxMemory() * memoryPercent) / 100L;
        Point bounds = getImageSize();

        int nextWidthPad = 0, nextHeightPad = 0;
        int rectWidth = representedRect.width(), rectHeight = representedRect.height();
        int padW = 0, padH = 0;
        // Grow the padding while the padded ARGB area still fits the memory budget
        while ((rectWidth + nextWidthPad) * (rectHeight + nextHeightPad) * 4 < memoryBudget) {
            // Keeps the last pad that passed the test, so padW and padH stop one step before the
            // area reaches the budget.
            padW = nextWidthPad;
            padH = nextHeightPad;
            nextWidthPad++;
            nextHeightPad++;
        }

        if (rectWidth + padW > bounds.x)
            padW = Math.max(0, (bounds.x - rectWidth));

        if (rectHeight + padH > bounds.y)
            padH = Math.max(0, (bounds.y - rectHeight));

        // Splits the pad across both sides, and an odd pad loses one pixel to the shift. If an
        // edge crosses the image border, the window slides inward and keeps its width: with left
        // 100, right 300, pad 400 and image width 1000, left -100 becomes 0 and right 500 becomes
        // 600.
        int left = representedRect.left - (padW >> 1);
        int right = representedRect.right + (padW >> 1);

        if (left < 0) {
            right -= left;
            left = 0;
        }

        if (right > bounds.x) {
            left -= (right - bounds.x);
            right = bounds.x;
        }

        int top = representedRect.top - (padH >> 1);
        int bottom = representedRect.bottom + (padH >> 1);

        if (top < 0) {
            bottom -= top;
            top = 0;
        }

        if (bottom > bounds.y) {
            top -= (bottom - bounds.y);
            bottom = bounds.y;
        }

        decodeRect.set(left, top, right, bottom);
        return decodeRect;
    }

    @Override
    protected void onOutOfMemory(OutOfMemoryError ex) {
        if (memoryPercent > 0)
            memoryPercent--;

        Log.e(TAG, String.format("caught oom -- cache now at %d percent.", memoryPercent));
    }
}
