/*
 * Caches and asynchronously decodes bitmaps from file paths at several preset sizes, using the
 * shared ImageCache with keys made of the path plus an ImageSize's toString. displayImage first
 * tries getCachedBitmap. On a miss it tags the view with the path, cancels any task already
 * registered for that view in loadingTasks, and runs an AsyncTask that calls loadBitmap and posts
 * the result to the main thread. loadBitmap checks the cache again, decodes through BitmapDecoder
 * and stores the bitmap, so later lookups for the same path and size hit the cache.
 */
package com.norvilia.withme.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.norvilia.withme.bitmap.BitmapDecoder;
import com.norvilia.withme.utils.StringUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class PathImageLoader {
    private static PathImageLoader instance = null;
    private ImageCache cache;

    /**
     * One pending load per view, keyed by the view's hashCode, so a new displayImage or cancelLoad
     * for the same view finds and cancels the previous task.
     */
    ConcurrentHashMap<Integer, AsyncTask<String, Void, Void>> loadingTasks;

    private PathImageLoader() {
        loadingTasks = new ConcurrentHashMap<Integer, AsyncTask<String, Void, Void>>(8);
        cache = ImageCache.getInstance();
    }

    /**
     * Built on first call; the second null check inside the class lock stops a thread that waited
     * for the lock from building another instance.
     */
    public static PathImageLoader getInstance() {
        if (instance == null) {

            synchronized (PathImageLoader.class) {
                if (instance == null) {
                    instance = new PathImageLoader();
                }

            }
        }
        return instance;
    }

    /**
     * Key example: "/a.jpg" with SIZE_S becomes "/a.jpg_300_ 8". For SIZE_L (pri 2) the loop tries
     * the SIZE_L, SIZE_XL and SIZE_YS keys in that order and returns the first live bitmap.
     * SIZE_SSS (pri -1) skips the loop and looks up only its own key.
     */
    private Bitmap getCachedBitmap(String imagePath, ImageSize size) {
  		/*
  		 * pri 大于 0 时，按尺寸顺序优先使用不低于所需优先级的缓存图片，
  		 * 都没有时再取所需尺寸的缓存。
  		 */
        if (size.pri > 0) {
            for (ImageSize s : ImageSize.values()) {
                if (s.pri >= size.pri) {
                    Bitmap bitmap = cache.get(imagePath + s);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        return bitmap;
                    }
                }
            }
        }
        return cache.get(imagePath + size);
    }

    public Bitmap getBitmap(String path) {
        return getBitmap(path, ImageSize.SIZE_S);
    }

    public Bitmap getBitmap(String path, ImageSize size) {
        return getCachedBitmap(path, size);
    }

    public void cancelLoad(ImageView imageView) {
        AsyncTask<String, Void, Void> oldTask = loadingTasks.get(imageView.hashCode());
        if (oldTask != null) {
            if (!oldTask.isCancelled()) {
                oldTask.cancel(true);
            }
            loadingTasks.remove(imageView.hashCode());
        }
    }

    public void displayImage(ImageView view, String path, ImageSize size) {
        displayImage(view, path, size, null, null);
    }

    public void displayImage(final ImageView view, final String path, final ImageSize size, final ImageLoadCallback callback, final Executor executor) {
        if (StringUtil.isBlank(path)) {
            view.setTag(null);
            view.setImageDrawable(null);
            if (callback != null) {
                callback.onLoadSkipped(path, view);
            }
        } else {
            Bitmap bitmap = getCachedBitmap(path, size);
            if (bitmap == null) {

                // The tag records which path this view is waiting for. The posted result is shown
                // only if the tag still equals it, so a view reused for another path drops the
                // stale bitmap.
                view.setTag(path);

                AsyncTask<String, Void, Void> oldTask = loadingTasks.get(view.hashCode());
                if (oldTask != null) {
                    if (!oldTask.isCancelled()) {
                        oldTask.cancel(true);
                    }
                    loadingTasks.remove(view.hashCode());
                }

                AsyncTask<String, Void, Void> loadTask = new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        final String url = params[0];

                        // Runs on the background thread; bm is null when decoding fails and is
                        // passed on unchanged.
                        final Bitmap bm = loadBitmap(url, size);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (url.equals(view.getTag())) {
                                    if (callback != null) {
                                        // The last argument is 0 for a bitmap loaded in the
                                        // background and 1 for a cache hit below.
                                        callback.onLoaded(url, view, bm, 0);
                                    } else {
                                        view.setTag(null);
                                        view.setImageBitmap(bm);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onLoadSkipped(url, view);
                                    }
                                }
                            }
                        });
                        loadingTasks.remove(view.hashCode());

                        return null;
                    }
                };

                // With no executor the shared AsyncTask thread pool is used, so loads for
                // different views can run side by side until they reach the lock on loadBitmap.
                loadTask.executeOnExecutor(executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : executor, path);
                loadingTasks.put(view.hashCode(), loadTask);

            } else {
                if (callback != null) {
                    callback.onLoaded(path, view, bitmap, 1);
                } else {
                    view.setTag(null);
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    public Bitmap loadBitmap(String fileStr) {
        return loadBitmap(fileStr, ImageSize.SIZE_S);
    }

    /**
     * Synchronized, so only one decode runs at a time. The cache is checked again here so that a
     * bitmap another task decoded while this one waited is reused instead of decoded twice.
     */
    public synchronized Bitmap loadBitmap(String fileStr, ImageSize size) {
        Bitmap bm = getCachedBitmap(fileStr, size);
        if (bm == null) {
            bm = BitmapDecoder.decode(fileStr, size.size, size.inSampleSize);
            if (bm != null) {
                cache.put(fileStr + size.toString(), bm);
            }
        }
        return bm;
    }

    /**
     * Constructor order is pri, size, inSampleSize; size and inSampleSize go to
     * BitmapDecoder.decode. pri decides which cached sizes getCachedBitmap may substitute, and
     * declaration order sets which one it tries first.
     */
    public enum ImageSize {
        SIZE_SSS(-1, 200, 16),
        SIZE_S(1, 300, 8),
        SIZE_L(2, 800, 4),
        SIZE_XL(3, 800, 2),
        SIZE_YS(4, 1200, 2);
        int size, inSampleSize;
        int pri;

        ImageSize(int pri, int s, int sample) {
            this.pri = pri;
            size = s;
            inSampleSize = sample;
        }

        public String toString() {
            return "_" + size + "_ " + inSampleSize;
        }

    }
}
