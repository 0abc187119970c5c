/*
 * Connects a load-more feature's pull controller to the base list's refresh and load requests. The
 * controller reports pull events through the PullRefreshCallback methods. Triggers are forwarded
 * to onRefreshRequested and onLoadRequested, and the footer switches between loading and no-more
 * modes. The loadingMore flag is shared by onDownPulling, onPullRelease and the enable and no-more
 * methods. It makes the no-more text get written once per drag and re-armed when a drag ends or
 * the mode changes. stopRefreshing ends both pull directions and clears the feature's loading
 * state.
 */
package com.norvilia.withme.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullRefreshCallback;
import com.dalriria.uikit.feature.features.pullrefresh.PullRefreshController;
import com.norvilia.withme.ui.listview.base.BaseRefreshListView;
import com.norvilia.withme.ui.listview.feature.LoadMoreFeature;

public class RefreshLoadListView extends BaseRefreshListView implements PullRefreshCallback {

    private LoadMoreFeature<BaseListView> loadMoreFeature;
    private String footText;
    public RefreshLoadListView(Context context) {
        this(context, null);
    }

    public RefreshLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
        initLoadMore();
    }

    public RefreshLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(0);
        initLoadMore();
    }

    private void initLoadMore() {
        loadMoreFeature = new LoadMoreFeature<BaseListView>(getContext());
        loadMoreFeature.getController().setPullCallback(this);
        loadMoreFeature.getController().setPullRatio(1.0F);
        this.addFeature(loadMoreFeature);
        // Default text that onDownPulling writes into the footer when the no-more flag is set;
        // setFootText replaces it.
        footText = "没有更多了";
    }

    public String getFootText() {
        return footText;
    }

    public void setFootText(String footText) {
        this.footText = footText;
    }

    public PullRefreshController getRefreshController() {
        return loadMoreFeature.getController();
    }

    public void setUpPullToRefreshEnable(boolean enable) {
        loadMoreFeature.getController().setUpPullEnable(enable);
        if (!enable) {
            loadMoreFeature.setHeaderText("");
        }
    }

    public void setDownPullToRefreshEnable(boolean enable) {
        loadMoreFeature.getController().setDownPullEnable(enable);
        if (!enable) {
            loadMoreFeature.setFooterText("");
            // Re-arms onDownPulling so the no-more text can be written again once bottom pulling
            // is enabled.
            loadingMore = false;
        }
    }

    public void stopRefreshing() {
        loadMoreFeature.getController().stopUpRefresh();
        loadMoreFeature.getController().stopDownRefresh();
        loadMoreFeature.setLoading(false);
    }

    public void showNoMore() {
        // Sets the base flag that onDownPulling checks and that makes onLoadRequested call
        // onLoadMore first.
        setIsNoMore(true);
        loadMoreFeature.setFooterMode(LoadMoreFeature.FooterMode.SHOW_NO_MORE);
        loadMoreFeature.setFooterText("");
        loadingMore = false;
    }

    @Override
    public void onLoadMore() {
        // Only acts when bottom pulling is enabled: it clears the no-more flag, so onDownPulling
        // stops writing footText, and it puts the footer into loading mode.
        if (loadMoreFeature.getController().isDownPullEnabled()) {
            setIsNoMore(false);
            loadMoreFeature.setFooterText("");
            loadingMore = false;
            loadMoreFeature.setFooterMode(LoadMoreFeature.FooterMode.SHOW_LOADING);
            loadMoreFeature.setLoading(true);
        }
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullRelease() {
        loadingMore = false;
    }

    @Override
    public void onLoadTriggered() {
        onLoadRequested();
    }

    @Override
    public void onRefreshTriggered() {
        onRefreshRequested();
        // The callback is notified before the feature is marked loading; stopRefreshing clears
        // that state.
        loadMoreFeature.setLoading(true);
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

    // Set once the "no more" footer text has been shown for the current pull
    boolean loadingMore = false;
    @Override
    public void onDownPulling(View v, int s, float mOverscrollDistance) {
        // For example, after showNoMore the first onDownPulling of a drag writes footText. Later
        // calls in the same drag skip it until onPullRelease resets loadingMore.
        if (isNoMore() && !loadingMore) {
            loadMoreFeature.setFooterText(footText);
            loadingMore = true;
        }
    }

    @Override
    public void onUpPull(View v, float dis) {

    }
}
