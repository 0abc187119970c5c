/*
 * Subclass of the pl.droidsonroids GifImageView that passes each of its three constructors
 * straight to the library class and adds no behaviour.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 功能:GIF ImageView
 */
public class GifImageView extends pl.droidsonroids.gif.GifImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
