/*
 * Configures the shared Universal Image Loader once and forwards display requests to it after
 * trimming image urls. initImageLoader must run before the display methods. It sets up a
 * three-thread FIFO loader with an LRU memory cache and an unlimited disk cache, whose files are
 * named by MD5 and kept in the app's image-loader directory. Each display call first passes its
 * url through trimUrlParams.
 */
package com.norvilia.withme.module.app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.norvilia.withme.module.app.support.FileCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoaderHelper {

    public static void initImageLoader(Context context) {
        // Setup runs only while ImageLoader.getInstance().isInited() is false, so repeated calls keep the first
        // configuration.
        if (!ImageLoader.getInstance().isInited()) {
            // These default options cache in memory and on disk, and keep the view's current image
            // while a new one loads.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(false)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .diskCache(new UnlimitedDiskCache(FileCache.getInstance(context).getImageLoaderDir()))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        // A null url passes through trimUrlParams unchanged.
        ImageLoader.getInstance().displayImage(trimUrlParams(url), imageView, options);
    }

    public static void displayImageWithListeners(String url, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // Only a non-null progressListener selects the five-argument overload; listener is passed
        // as given in both branches.
        if (progressListener != null) {
            ImageLoader.getInstance().displayImage(trimUrlParams(url), imageView, options, listener, progressListener);
        } else {
            ImageLoader.getInstance().displayImage(trimUrlParams(url), imageView, options, listener);
        }
    }

    // strips the imageView2 processing suffix from non-http urls
    private static String trimUrlParams(String url) {
        // Null urls and urls starting with "http" are returned unchanged. For example,
        // "img/a.jpg?imageView2/1/w/100" becomes "img/a.jpg". The i > 0 check leaves a url that
        // starts with the suffix as it is.
        if (url != null && !url.startsWith("http")) {
            if (url.contains("?imageView2/")) {
                int i = url.indexOf("?imageView2/");
                if (i > 0) {
                    url = url.substring(0, i);
                }
            }
        }
        return url;
    }
}
