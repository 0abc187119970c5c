/*
 * An EditText with the three standard constructors. Each calls the private init hook after the
 * superclass constructor, so setup placed there runs on every construction path.
 */
package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FeatureEditText extends EditText {
    public FeatureEditText(Context context) {
        super(context);
        init();
    }

    public FeatureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeatureEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }
}
