/*
 * Decodes image files into RGB_565 bitmaps using a power-of-two sample size chosen from a pixel
 * budget. decodeSampled first reads only the bounds. computeSampleSize then takes the ceiling of
 * sqrt(pixels / budget), and calculateInSampleSize rounds that up to a power of two capped at 8.
 */
package com.norvilia.social.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

  public static Bitmap decodeCompressed(String imagePath, int preferSizeKB) {
    // Side -1 decodes with a sample size of 1 or 2.
    Bitmap image = decodeSampled(imagePath, null, -1);
    int options = 100;
    Bitmap compressImage = image;

    if(compressImage != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      do {
        compressImage.compress(Bitmap.CompressFormat.JPEG, options, baos);
        options -= 10;
      } while (baos.size() / 1024 > preferSizeKB && options >= 50);

    }
    return compressImage;
  }

  public static Bitmap decodeSampled(String imagePath, BitmapFactory.Options options, int side) {
    Bitmap image = null;
    if (!TextUtils.isEmpty(imagePath)) {
      if (options == null) {
        options = new BitmapFactory.Options();
      }
      // This pass only fills outWidth and outHeight; a caller-supplied Options object is mutated
      // and keeps the final settings.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(imagePath, options);
      options.inJustDecodeBounds = false;
      if (side <= 0) {
        // With a 1920×1080 budget, a 4000×3000 file gives ceil(sqrt(12000000 / 2073600)) = 3,
        // rounded to 4, then capped to 2.
        options.inSampleSize = Math.min(calculateInSampleSize(options, -1, 1920 * 1080), 2);
      } else {
        // Side 32 on a 1920×1080 file gives ceil(sqrt(2073600 / 1024)) = 45, which exceeds 8, so
        // sample size 8 yields 240×135.
        options.inSampleSize = calculateInSampleSize(options, -1, side * side);
      }
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inDither = false;
      options.inPurgeable = true;
      options.inInputShareable = true;
      try {
        image = BitmapFactory.decodeFile(imagePath, options);
      } catch (OutOfMemoryError e) {
        // Running out of memory is printed and returns null.
        e.printStackTrace();
      }
    }
    return image;
  }

  private static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength,
                                    int maxNumOfPixels) {
    int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
    int roundedSize;
    // Values up to 8 round up to the next power of two (3 → 4, 5 → 8); larger values become 8.
    if (initialSize <= 8) {
      roundedSize = 1;
      while (roundedSize < initialSize) {
        roundedSize <<= 1;
      }
    } else {
      roundedSize = 8;
    }
    return roundedSize;
  }

  private static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
                                int maxNumOfPixels) {
    int initialSize;

    double w = options.outWidth;
    double h = options.outHeight;
    if (maxNumOfPixels == -1) {
      initialSize = 1;
    } else {
      initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    }

    int lowerBound;
    if (minSideLength == -1) {
      lowerBound = 32;
    } else {
      lowerBound =
              (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
    }

    // In this class minSideLength is always -1, so lowerBound never replaces initialSize.
    if (lowerBound >= initialSize) {
      if (maxNumOfPixels == -1 && minSideLength == -1) {
        return 1;
      } else if (minSideLength != -1) {
        return lowerBound;
      }
    }

    return initialSize;
  }

}
