/*
 * Connects the pull gestures of a refresh controller to a PullListener and can draw pinned section
 * headers over a list host. configure registers this object as the controller's pull callback, and
 * each trigger calls the listener and then ends the controller's pull state at once. Pinning is
 * delegated to its own ShadowFeature, which gets the host only when it is a BaseListView;
 * afterDraw runs it while pinning is on.
 */
package com.norvilia.withme.ui.listview.feature;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.callback.DrawCallback;
import com.dalriria.uikit.feature.features.pullrefresh.PullRefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.builders.BasePullRefreshBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullHeaderFooterBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullRefreshCallback;

/**
 * Pull feature for a list: a pull past the top calls the PullListener's onRefresh, a pull past the
 * bottom its onLoadMore; each pull can trigger again. With setPinnedEnabled(true) it also pins the
 * section headers of a ListFeature adapter, as ShadowFeature does.
 */
public class PinnedSectionFeature<T extends PullHeaderFooterBuilder> extends BasePullRefreshBuilder<T>
        implements PullRefreshCallback, DrawCallback {

    private PullListener pullListener;
    private boolean pinnedEnabled;
    /**
     * Gets the host only for BaseListView hosts; otherwise its host stays unset, which afterDraw
     * checks.
     */
    private ShadowFeature pinnedSections;

    public PinnedSectionFeature(Context context) {
        super(context);
        pinnedSections = new ShadowFeature(context);
    }

    @Override
    protected void configure(PullRefreshController controller) {
        controller.setPullCallback(this);
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    public void setPinnedEnabled(boolean pinnedEnabled) {
        // Takes effect at the next draw; the host is not invalidated here.
        this.pinnedEnabled = pinnedEnabled;
    }

    @Override
    public void setHost(T host) {
        super.setHost(host);
        if (host instanceof BaseListView) {
            pinnedSections.setHost((BaseListView) host);
        }
    }

    @Override
    public void beforeDraw(Canvas canvas) {
    }

    @Override
    public void afterDraw(Canvas canvas) {
        if (pinnedEnabled && pinnedSections.getHost() != null) {
            pinnedSections.afterDraw(canvas);
        }
    }

    @Override
    public void onRefreshTriggered() {
        if (pullListener != null) {
            pullListener.onRefresh();
        }
        // Stopped as soon as the listener returns, so the indicator never waits on the listener's
        // work and the next pull can trigger again.
        getController().stopUpRefresh();
    }

    @Override
    public void onLoadTriggered() {
        if (pullListener != null) {
            pullListener.onLoadMore();
        }
        // The same for the bottom: the load pull ends as soon as onLoadMore returns.
        getController().stopDownRefresh();
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onPullRelease() {
    }

    @Override
    public void onRefreshFinished() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onUpPulling(View v, int s, float mOverscrollDistance) {
    }

    @Override
    public void onDownPulling(View v, int s, float mOverscrollDistance) {
    }

    @Override
    public void onUpPull(View v, float dis) {
    }
}
