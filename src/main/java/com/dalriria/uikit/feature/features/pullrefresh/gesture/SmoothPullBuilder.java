/*
 * A pull-refresh builder whose controller starts with both refresh and load-more turned off and
 * the downward pull set to PULL_SMOOTH.
 */
package com.dalriria.uikit.feature.features.pullrefresh.gesture;

import android.content.Context;

import com.dalriria.uikit.feature.features.pullrefresh.PullRefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.builders.BasePullRefreshBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullHeaderFooterBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullModeBuilder;

public class SmoothPullBuilder<T extends PullHeaderFooterBuilder> extends BasePullRefreshBuilder<T> {

    @Override
    protected void configure(PullRefreshController controller) {
        // Runs inside the base constructor, right after the controller is built and before this
        // class's constructor body; the up-pull mode is left as the controller sets it.
        controller.setRefreshEnabled(false);
        controller.setLoadMoreEnabled(false);
        controller.setDownPullMode(PullModeBuilder.DownPullMode.PULL_SMOOTH);
    }

    public SmoothPullBuilder(Context context) {
        super(context);
    }
}
