/*
 * Serves decoded bitmaps from the shared BitmapCache and decodes from the url on a miss. Each
 * cache key is the url with the sample size appended. Every lookup goes through findCachedBitmap.
 * getOrDecodeBitmap stores each new decode under url + inSampleSize, so the next lookup at that
 * size hits.
 */
package com.norvilia.withme.module.app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvilia.social.util.ImageUtils;
import com.norvilia.withme.utils.StringUtil;

public class BitmapCacheLoader {

    private static BitmapCacheLoader instance = null;
    private BitmapCache cache;

    private BitmapCacheLoader() {
        cache = BitmapCache.getInstance();
    }

    public synchronized static BitmapCacheLoader getInstance() {
        // The singleton is rebuilt whenever its cache reference is null, not only on first use.
        if (instance == null || instance.cache == null) {
            synchronized (BitmapCacheLoader.class) {
                if (instance == null || instance.cache == null) {
                    instance = new BitmapCacheLoader();
                }
            }
        }
        return instance;
    }

    private Bitmap findCachedBitmap(String url, ImageSize size) {
        Bitmap bmp = null;
        if (StringUtil.isBlank(url)) {
            return bmp;
        }

        // prefer any usable bitmap cached at a finer sample size
        if (size.pri > 0) {
            // i doubles from 1 up to inSampleSize, so for inSampleSize 4 the keys tried are url1,
            // url2 and url4 in that order. A recycled hit is skipped and the next key is tried.
            for (int i = 1; i <= size.inSampleSize; i = i << 1) {
                bmp = cache.get(url + i);
                if (bmp != null && !bmp.isRecycled()) {
                    return bmp;
                }
            }
        }
        // When pri is 0 or less, this exact-size key is the only one looked up.
        bmp = cache.get(url + size.inSampleSize);
        return bmp;
    }

    public Bitmap getCachedBitmap(String url, ImageSize size) {
        return findCachedBitmap(url, size);
    }

    public Bitmap loadBitmap(String url, ImageSize size) {
        return getOrDecodeBitmap(url, new BitmapFactory.Options(), size);
    }

    public Bitmap getOrDecodeBitmap(String url, BitmapFactory.Options opts, ImageSize size) {
        Bitmap bitmap = findCachedBitmap(url, size);
        if (bitmap == null) {
            // A null decode is not cached, so the next call for the same url tries to decode
            // again.
            bitmap = ImageUtils.decodeSampled(url, opts, size.size);
            if (bitmap != null) {
                cache.put(url + size.inSampleSize, bitmap);
            }
        }
        return bitmap;
    }
}
