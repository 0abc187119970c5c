/*
 * Extends a pinned-section list view by attaching a refresh feature, which each constructor
 * installs right after the parent constructor has run.
 */
package com.norvilia.withme.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.norvilia.withme.ui.listview.feature.RefreshFeature;

public class PinnedRefreshListView extends PinnedSectionListView {


    public PinnedRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupRefreshFeature();
    }



    RefreshFeature refreshFeature;

    public PinnedRefreshListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupRefreshFeature();
    }

    private void setupRefreshFeature() {
        // Uses the view's own context, so this step only works once the superclass constructor has
        // finished; the field keeps the feature for code in this package.
        refreshFeature=new RefreshFeature<>(getContext());
        addFeature(refreshFeature);
    }

}
