/*
 * Encodes text with ZXing's QRCodeWriter into a size-by-size matrix, copies it into an ARGB bitmap
 * pixel by pixel and can stamp a logo in the centre. It returns null when ZXing throws a
 * WriterException for the text.
 */
package com.norvilia.withme.module.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a square QR code of the text, in the given colour on white. A logo, when given, is drawn in
 * the middle at a fifth of the side.
 */
public class QrCodeEncoder {

    public static Bitmap encode(String text, int size, Bitmap logo, int color) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 makes non-ASCII text encode as such, and a margin of 1 keeps a narrow white
            // border.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are row-major: pixel (x, y) is at y * size + x.
                    pixels[y * size + x] = matrix.get(x, y) ? color : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if (logo != null) {
                // Example: size 500 gives a logo of 100 by 100 placed at 200, 200.
                int side = size / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, side, side, true);
                new Canvas(bitmap).drawBitmap(scaled, (size - side) / 2f, (size - side) / 2f, null);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
