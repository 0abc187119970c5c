/*
 * Resolves a cache directory once per process and offers Bitmap encoding helpers. The first
 * getFileCacheDir call picks external storage when it is mounted, else the app cache dir, and
 * creates a fileCache subfolder. Both paths go into static fields that later calls reuse whatever
 * Context they pass. The JPEG helpers lower quality in steps until the output fits a KB target or
 * hits a quality floor. Sizes are compared in whole KB, so up to limit×1024+1023 bytes still fit.
 */
package com.norvilia.social.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {

  /**
   * Null until initCacheDirs runs; getFileCacheDir uses its null value as the lazy-init check.
   */
  private static String fileCachePath = null;
  private static String baseCachePath = null;

  // 优先使用外部存储，否则使用应用缓存目录
  private static String initCacheDirs(Context context) {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File imageDirectory = new File(Environment.getExternalStorageDirectory(), com.dalriria.netease.nim.neteaselib.config.AppConfig.APP_PACKAGE_NAME);
      if (!imageDirectory.exists()) {
        imageDirectory.mkdirs();
      }
      baseCachePath = imageDirectory.getPath();
      File imageDirectory2 = new File(baseCachePath + "/fileCache");
      if (!imageDirectory2.exists()) {
        imageDirectory2.mkdirs();
      }
      fileCachePath = imageDirectory2.getPath();
    } else {
      baseCachePath = context.getCacheDir().getPath();
      File imageDirectory = new File(baseCachePath + "/fileCache");
      if (!imageDirectory.exists()) {
        imageDirectory.mkdirs();
      }
      fileCachePath = imageDirectory.getPath();
    }
    return baseCachePath;
  }

  public static String getFileCacheDir(Context context) {
    if (fileCachePath == null) {
      initCacheDirs(context);
    }
    return fileCachePath;
  }

  public static String getSnapshotPath(Context context) {
    File pic = new File(getFileCacheDir(context), "snapshot");
    if (!pic.exists()) {
      pic.mkdirs();
    }
    // The millisecond timestamp names the file, so two calls within one millisecond return the
    // same path; no file is created.
    return pic.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
  }

  /**
   * 生成byte[]，尽量不超过 limited kB（质量最低降到50）
   */
  public static byte[] toJpegBytesLimited(Bitmap bitmap, int limited) {
    try {
      // Tries qualities 95, 85, 75, 65 and 55; after 55, options drops to 45 and the loop ends
      // even if the output is still too large.
      int options = 95;
      byte[] bytes = null;
      do {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        bytes = baos.toByteArray();
        baos.close();
        options -= 10;
      } while (bytes != null && bytes.length / 1024 > limited && options >= 50);
      return bytes;
    } catch (Exception e) {
      // A null bitmap throws inside the try and ends up returning null here.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 缩放并按比例裁剪缩略图，再压缩为尽量不超过 limited kB 的JPEG
   */
  public static byte[] toThumbnailBytes(Bitmap image, float ratio, int artificialRatio, int limited) {
    if (image != null) {
      int bitmapWidth = image.getWidth();
      int bitmapHeight = image.getHeight();
      if (bitmapHeight == 0 || bitmapWidth == 0) {
        return toPngBytes(ThumbnailUtils.extractThumbnail(image, 150, 150), true);
      }

      // The 500×500 fit wins unless artificialRatio asks for more: 2000×1000 with artificialRatio
      // 100 gives max(min(0.25, 0.5), max(0.05, 0.1)) = 0.25, i.e. 500×250.
      float scale = Math.max(Math.min(500.0f / bitmapWidth, 500.0f / bitmapHeight),
              Math.max((float) artificialRatio / bitmapWidth, (float) artificialRatio / bitmapHeight));

      // Only shrinks; a scale of 1 or more leaves the bitmap as is.
      if (scale < 1.0f) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        image = Bitmap.createBitmap(image, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
      } else {
        scale = 1.0f;
      }

      bitmapWidth = (int) (bitmapWidth * scale);
      bitmapHeight = (int) (bitmapHeight * scale);
      // Center-crops so neither side exceeds the other times ratio: with ratio 1, 500×250 becomes
      // the 250×250 region starting at x = 125.
      if (bitmapWidth > bitmapHeight * ratio) {
        image = Bitmap.createBitmap(image, (int) (bitmapWidth - bitmapHeight * ratio) / 2, 0,
                (int) (bitmapHeight * ratio), bitmapHeight, null, false);
      } else if (bitmapHeight > bitmapWidth * ratio) {
        image = Bitmap.createBitmap(image, 0, (int) ((bitmapHeight - bitmapWidth * ratio) / 2),
                bitmapWidth, (int) (bitmapWidth * ratio), null, false);
      }

      return toJpegBytesLimited(image, limited);
    }

    return null;
  }


  public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
    if (bitmap == null) {
      return null;
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    // Recycling frees the pixels, so the caller must not use the bitmap afterwards.
    if (recycle) {
      bitmap.recycle();
    }
    byte[] ret = baos.toByteArray();
    try {
      baos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * 压缩bitmap
   *
   * @param bitmap       原始bitmap
   * @param perferSizeKB 想要实现的压缩后bitmap大小
   * @param startOptions 起始压缩质量
   */
  public static Bitmap compressBitmap(Bitmap bitmap, int perferSizeKB, int startOptions) {
    if (bitmap == null) {
      return null;
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int options = startOptions;
    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
    // Quality falls by 10 per pass and the last pass uses no less than 30; a start of 85 ends at
    // 35.
    while (options >= 30 && baos.size() / 1024 > perferSizeKB) {
      baos.reset();
      bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
      options -= 10;
    }
    // Returns a new Bitmap decoded from the final JPEG bytes; the KB target limits those bytes,
    // not the decoded bitmap's memory.
    return decodeBytes(baos.toByteArray());
  }

  public static void saveBitmapToFile(String filePath, Bitmap resultBitmap, int preferSizeKB) {
    File newFile = new File(filePath);
    // Deleting first means a failed write cannot leave the previous file in place.
    if (newFile.exists()) {
      newFile.delete();
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Compares the uncompressed pixel allocation, not JPEG size: a 100×100 ARGB_8888 bitmap is
    // 40000 bytes, under a 50 KB target, so it is written at quality 100 unchecked.
    if (getBitmapSize(resultBitmap) > preferSizeKB * 1024) {
      int options = 95;
      resultBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
      while (options > 50 && baos.size() / 1024 > preferSizeKB) {
        // Subtracting 5 and flooring to tens gives qualities 95, 90, 80, 70, 60, 50; the loop
        // stops at 50.
        options -= 5;
        options = (options / 10) * 10;
        baos.reset();
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
      }
      try {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        bos.write(baos.toByteArray());
        bos.flush();
        bos.close();
        baos.reset();
        baos.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      writeBitmapToFile(baos, filePath, resultBitmap, 100);
    }

    try {
      baos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void writeBitmapToFile(ByteArrayOutputStream baos, String filePath, Bitmap bitmap, int options) {
    // Whatever baos already holds is written ahead of the new JPEG, so pass an empty stream or
    // null.
    if (baos == null) {
      baos = new ByteArrayOutputStream();
    }
    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
    try {
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
      bos.write(baos.toByteArray());
      bos.flush();
      bos.close();
      baos.reset();
      baos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * 通过字节流解码图片
   */
  private static Bitmap decodeBytes(byte[] data) {
    // Empty input gives null without calling the decoder, and BitmapFactory also returns null for
    // undecodable bytes.
    return data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
  }

  /**
   * 计算图片大小
   */
  public static int getBitmapSize(Bitmap bitmap) {
    // KitKat and later report the full allocation, which can exceed getByteCount for a reused
    // bitmap; older releases fall back to getByteCount or rowBytes × height.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return bitmap.getAllocationByteCount();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      return bitmap.getByteCount();
    } else {
      return bitmap.getRowBytes() * bitmap.getHeight();
    }
  }

}
