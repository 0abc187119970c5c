/*
 * Sizes a view outside any layout pass, from its layout params alone and with no parent to bound
 * it.
 */
package com.dalriria.uikit.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * Measures a view that has not been laid out yet, so getMeasuredHeight can be read. The width
     * follows its layout params; the height is its fixed height, or as tall as its content.
     */
    public static void measure(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0 (UNSPECIFIED), a fixed width becomes EXACTLY that width, while
        // MATCH_PARENT and WRAP_CONTENT leave the width unbounded, so the view takes its content
        // width.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        // Only a positive height is fixed; 0, MATCH_PARENT and WRAP_CONTENT all measure unbounded,
        // to the content height.
        int heightSpec = params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }
}
