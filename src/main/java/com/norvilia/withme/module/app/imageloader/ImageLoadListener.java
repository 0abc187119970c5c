/*
 * Adapts the universal image loader's listener to a smaller set of callbacks. Failures and
 * completions that carry no bitmap both become onLoadFailed, and every completion the library
 * reports is tagged SOURCE_NETWORK.
 */
package com.norvilia.withme.module.app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class ImageLoadListener implements ImageLoadingListener {

    /**
     * These are source codes for onBitmapLoaded: ImageLoadManager passes SOURCE_CACHE for memory
     * hits and SOURCE_DISK for local decodes.
     */
    public static int SOURCE_CACHE = 0;
    public static int SOURCE_DISK = 1;
    public static int SOURCE_NETWORK = 2;

    @Override
    public void onLoadingCancelled(String path, View view) {
    }

    @Override
    public final void onLoadingFailed(String path, View view, FailReason failReason) {
        onLoadFailed(path, view);
    }

    public void onLoadFailed(String path, View view) {
    }

    @Override
    public void onLoadingStarted(String path, View view) {
    }

    @Override
    public final void onLoadingComplete(String path, View view, Bitmap bitmap) {
        if(bitmap!=null){
            onBitmapLoaded(SOURCE_NETWORK,path, view, bitmap);
        }else {
            onLoadFailed(path, view);
        }
    }

    public abstract void onBitmapLoaded(int source,String path, View view, Bitmap bitmap);

    /**
     * ImageLoadManager calls this when the view already shows the requested image from its drawing
     * cache and no load starts.
     */
    public abstract void onDrawingCacheHit(String path, View view, Bitmap bitmap);

}
