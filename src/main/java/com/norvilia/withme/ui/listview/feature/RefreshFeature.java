/*
 * Configures a pull-refresh builder so only the pull past the top works; configure turns off the
 * pull past the bottom and changes nothing else.
 */
package com.norvilia.withme.ui.listview.feature;

import android.content.Context;

import com.dalriria.uikit.feature.features.pullrefresh.PullRefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.builders.BasePullRefreshBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullHeaderFooterBuilder;

/**
 * Pull-to-refresh only: the pull past the top; the pull past the bottom is off.
 */
public class RefreshFeature<T extends PullHeaderFooterBuilder> extends BasePullRefreshBuilder<T> {

    public RefreshFeature(Context context) {
        super(context);
    }

    @Override
    protected void configure(PullRefreshController controller) {
        controller.setDownPullEnable(false);
    }
}
