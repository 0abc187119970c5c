/*
 * Concrete pull feature that leaves the controller as it was constructed. T is bounded by
 * PullHeaderFooterBuilder, the type that the controller asks through getHost whether a pull may
 * start.
 */
package com.dalriria.uikit.feature.features.pullrefresh.impl;

import android.content.Context;

import com.dalriria.uikit.feature.features.pullrefresh.PullRefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.builders.BasePullRefreshBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullHeaderFooterBuilder;

/**
 * Pull builder with the controller's defaults: both pulls on, content following the finger.
 */
public class PullRefreshFeature<T extends PullHeaderFooterBuilder> extends BasePullRefreshBuilder<T> {

    public PullRefreshFeature(Context context) {
        super(context);
    }

    /**
     * Left empty, so the controller keeps its field defaults, among them a pull ratio of 0.5 and
     * trigger distances of 64dp.
     */
    @Override
    protected void configure(PullRefreshController controller) {
    }
}
