/*
 * Displays bitmaps delivered by Universal Image Loader, following one ImageOptions instance. A
 * non-null bitmap with a blur size above zero goes through ImageEffects.applyBlur. Otherwise the
 * bitmap is set directly and, unless it came from the memory cache, faded in.
 */
package com.norvilia.withme.module.app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays loaded bitmaps, blurring or fading them in as the image options ask.
 */
public class ImageDisplayer implements BitmapDisplayer {

    private ImageOptions options;

    public ImageDisplayer(ImageOptions options) {
        this.options = options;
    }

    @Override
    public void display(Bitmap loadedBitmap, ImageAware aware,
            LoadedFrom loadedFrom) {
        // The cast requires the wrapped view to be an ImageView.
        ImageView v = (ImageView) aware.getWrappedView();
        // A null bitmap skips the blur and is handed to the else branch as is.
        if (loadedBitmap != null && options.getBlurSize() > 0) {
            ImageEffects.applyBlur(v, options, loadedBitmap);
        } else {
            if (aware.getWrappedView() instanceof WMImageView) {
                // Circle views always get true as the second setImage argument. Other WMImageViews
                // get true only when the fade duration is zero.
                if (aware.getWrappedView() instanceof CircleImageView) {
                    ((WMImageView) aware.getWrappedView()).setImage(loadedBitmap,true);
                } else {
                    ((WMImageView) aware.getWrappedView()).setImage(loadedBitmap, options.getFadeDur() == 0);
                }
            } else {
                aware.setImageBitmap(loadedBitmap);
            }
            // Memory-cache hits skip the fade, so an image shown again from memory appears at
            // once.
            if(loadedFrom != LoadedFrom.MEMORY_CACHE){
                ImageEffects.fadeIn(v, options.getFadeDur(), options.isTransparentBg());
            }
        }
    }
}
