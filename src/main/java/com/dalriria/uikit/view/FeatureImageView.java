/*
 * An ImageView subclass whose three standard constructors pass straight to ImageView; it adds no
 * behaviour.
 */
package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FeatureImageView extends ImageView {

    public FeatureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeatureImageView(Context context) {
        super(context);
    }

    public FeatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
