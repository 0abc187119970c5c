/*
 * List view that adds a shadow feature when constructed and lets callers toggle the shadow's
 * visibility.
 */
package com.norvilia.withme.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.norvilia.withme.ui.listview.feature.ShadowFeature;

public class PinnedSectionListView extends WMFeatureListView {

    ShadowFeature shadowFeature;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFeature();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFeature();
    }

    private void initFeature() {
        shadowFeature = new ShadowFeature(getContext());
        addFeature(shadowFeature);
    }

    /**
     * All three constructors reach initFeature, so shadowFeature is set before any caller can get
     * here.
     */
    public void setShadowVisible(boolean visible) {
        shadowFeature.setShadowVisible(visible);
    }
}
