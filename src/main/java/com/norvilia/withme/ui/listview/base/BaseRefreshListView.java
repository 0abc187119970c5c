/*
 * Abstract list that holds a no-more flag and forwards load and refresh requests to one
 * PullListener. When the flag is set, onLoadRequested first calls the subclass's onLoadMore and
 * then notifies the listener. Both request methods skip the listener when it is null.
 */
package com.norvilia.withme.ui.listview.base;

import android.content.Context;
import android.util.AttributeSet;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.withme.ui.listview.WMFeatureListView;

public abstract class BaseRefreshListView extends WMFeatureListView implements LoadMoreListener {

    public BaseRefreshListView(Context context) {
        super(context);
    }

    public BaseRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean noMore = false;
    public void setIsNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean isNoMore() {
        return noMore;
    }


    public void onLoadRequested() {
        // In RefreshLoadListView, this onLoadMore clears the flag and switches the footer to
        // loading when bottom pulling is enabled.
        if (noMore) {
            onLoadMore();
        }
        if (loadCallback != null) {
            loadCallback.onLoadMore();
        }
    }

    public void onRefreshRequested() {
        if (loadCallback != null) {
            loadCallback.onRefresh();
        }
    }

    public void setLoadCallBack(PullListener loadCallback) {
        this.loadCallback = loadCallback;
    }

    private PullListener loadCallback;
}
