/*
 * A TextView with the three standard constructors. Each calls the private init hook after the
 * superclass constructor, so setup placed there runs on every construction path.
 */
package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FeatureTextView extends TextView {
    public FeatureTextView(Context context) {
        super(context);
        init();
    }

    public FeatureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeatureTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }
}
