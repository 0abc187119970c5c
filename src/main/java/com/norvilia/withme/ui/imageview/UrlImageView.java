/*
 * Displays images fetched by URL through ImageLoaderHelper and can draw a border over the image.
 * onDraw chooses between the default drawing and an inset image with a border rect; the setImage
 * overrides only delegate to the superclass.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.imageloader.ImageDisplayer;
import com.norvilia.withme.module.app.imageloader.ImageLoaderHelper;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UrlImageView extends WMImageView {
    /**
     * When true and a drawable is set, onDraw draws the inset image and border instead of the
     * default drawing.
     */
    private boolean showOverlay;
    private int borderWidth;
    private Paint borderPaint;


    public UrlImageView(Context context) {
        this(context, null);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            super.onDraw(canvas);
        } else if (this.showOverlay) {
            // Insets the drawable by half the border width on every side of the clip bounds:
            // borderWidth 6 on bounds (0,0,100,100) gives (3,3,97,97). The border is then drawn
            // over the full bounds.
            Rect bounds = canvas.getClipBounds();
            Drawable drawable = getDrawable();
            drawable.setBounds(bounds.left + this.borderWidth / 2, bounds.top + this.borderWidth / 2, bounds.right - this.borderWidth / 2, bounds.bottom - this.borderWidth / 2);
            drawable.draw(canvas);


            canvas.drawRect(bounds, this.borderPaint);
        } else {
            super.onDraw(canvas);
        }
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    public void displayUrl(String url, int fadeDur, int defaultRes) {
        // Carries the fade duration and the large size to ImageDisplayer, which the loader uses to
        // show the result.
        ImageOptions cover = new ImageOptions();
        cover.ofUrl(url);
        cover.ofFadeDur(fadeDur);
        cover.ofImageSize(ImageSize.SIZE_L);

        // Caches in memory and on disk, clears the view before each load, and shows defaultRes
        // while loading or when the URL is null or empty.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).resetViewBeforeLoading(true)
                .showImageForEmptyUri(defaultRes).showImageOnLoading(defaultRes)
                .cacheOnDisk(true).displayer(new ImageDisplayer(cover)).build();
        ImageLoaderHelper.displayImage(url, this, options);
    }
}
