/*
 * Contract for a host that takes header and footer views and reports pullability through
 * PullJudge.
 */
package com.dalriria.uikit.feature.features.pullrefresh.builders;

import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.judge.PullJudge;

public interface PullHeaderFooterBuilder extends PullJudge {

    public void addHeaderView(View headerView);

    public void addFooterView(View footerView);
}
