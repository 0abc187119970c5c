/*
 * FeatureRecyclerView subclass that only switches off the over-scroll effect. Both constructors
 * set OVER_SCROLL_NEVER after the parent constructor, so it replaces any mode set during
 * construction.
 */
package com.norvilia.withme.ui.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.uikit.view.FeatureRecyclerView;

public class WMFeatureRecyclerView extends FeatureRecyclerView {

    public WMFeatureRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public WMFeatureRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
