/*
 * Makes a blurred copy of a bitmap. blurBitmap shrinks the source to the view's width while
 * keeping its aspect ratio, and copies the pixels into an int array. It then runs blurLine over
 * every row into a scratch array, and over every column back into the first array, so a horizontal
 * box pass is followed by a vertical one. clamp keeps every window read inside its line, so edge
 * pixels repeat. getViewSize builds a width-x-height string from the view.
 */
package com.norvilia.withme.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Box blur for backgrounds. The image is first scaled down to the view's width (when the view is
 * laid out and narrower), which keeps the blur cheap.
 */
public class FastBlurUtil {

    /**
     * Part of the blur cache key: the same image blurred for another view size is another entry.
     */
    public static String getViewSize(ImageView view) {
        // A view that has not been laid out reports 0 for both sides, so every such view gives the
        // same "0x0" key.
        return view.getWidth() + "x" + view.getHeight();
    }

    /**
     * Returns a new bitmap; the source is left as is. A radius of 0 or less only scales.
     */
    public static Bitmap blurBitmap(Bitmap source, int radius, ImageView view) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (view != null && view.getWidth() > 0 && view.getWidth() < width) {
            // Height is scaled before width is overwritten, because it divides by the old width.
            // For example, 1000x600 into a 250-wide view gives 600 * 250 / 1000 = 150 rows. max(1,
            // ...) keeps a very flat image at one row at least.
            height = Math.max(1, height * view.getWidth() / width);
            width = view.getWidth();
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            for (int y = 0; y < height; y++) {
                // Rows are read from pixels with step 1, since neighbours are adjacent, and
                // written to temp.
                blurLine(pixels, temp, y * width, width, 1, radius);
            }
            for (int x = 0; x < width; x++) {
                // Columns read temp and write back into pixels with step width (one row down each
                // time), so the finished result ends in pixels, the array turned into the bitmap.
                blurLine(temp, pixels, x, height, width, radius);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each of count pixels (start, start + step, ...) over the 2 * radius + 1 pixels
     * around it, repeating the edge pixels past the ends.
     */
    private static void blurLine(int[] in, int[] out, int start, int count, int step, int radius) {
        // The window around each pixel holds 2 * radius + 1 pixels. For example, radius 2 averages
        // 5 pixels.
        int size = 2 * radius + 1;
        long a = 0, r = 0, g = 0, b = 0;
        // The sums start with the window around pixel 0. Indices below 0 clamp to the first pixel,
        // so with radius 2 that pixel counts three times.
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + clamp(i, count) * step];
            // The unsigned shift keeps alpha in 0..255. A signed shift would turn alpha above 127
            // negative.
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            // Each channel average is truncated by integer division and packed back as ARGB. The
            // sums are long, so they cannot overflow for any realistic line length.
            out[start + i * step] = (int) ((a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size));
            // After pixel i is written, the window slides one step: pixel i - radius leaves and
            // pixel i + radius + 1 enters, both clamped to the line. Each output therefore costs
            // the same work whatever the radius.
            int leaving = in[start + clamp(i - radius, count) * step];
            int entering = in[start + clamp(i + radius + 1, count) * step];
            a += (entering >>> 24) - (leaving >>> 24);
            r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            b += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
