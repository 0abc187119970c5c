/*
 * Callbacks for a triggered refresh and a load-more request.
 */
package com.dalriria.uikit.feature.features.pullrefresh.callback;

public interface PullListener {
    void onRefresh();
    void onLoadMore();
}
