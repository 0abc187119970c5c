/*
 * The controller reports each gesture in a fixed order: onPullStart, the pulling calls for each
 * move, onPullRelease, then a trigger call if the trigger distance was reached; the finished calls
 * come only from the stop methods, and only while a trigger is pending.
 */
package com.dalriria.uikit.feature.features.pullrefresh.callback;

import android.view.View;

/**
 * Progress of the pulls a PullRefreshController drives. The up pull is the pull past the top
 * (refresh), the down pull the pull past the bottom (load more). The pulling calls come while the
 * finger drags, with the trigger distance and the current distance; onUpPull comes on every change
 * of the up pull distance, also while it springs back.
 */
public interface PullRefreshCallback {
    void onPullStart();

    void onPullRelease();

    void onLoadTriggered();

    void onRefreshTriggered();

    void onRefreshFinished();

    void onLoadFinished();

    void onUpPulling(View v, int s, float mOverscrollDistance);

    void onDownPulling(View v, int s, float mOverscrollDistance);

    void onUpPull(View v, float dis);
}
