/*
 * A list view on AbsJudgeListView that fans each scroll and scroll-state event out to any number
 * of extra OnScrollListeners. Both overridden hooks first run the superclass handling, then call
 * the registered listeners in the order they were added. The list is created on the first
 * addOnScrollListener call, so with none registered the hooks skip the loop.
 */
package com.dalriria.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.dalriria.uikit.feature.abs.judge.AbsJudgeListView;

import java.util.ArrayList;
import java.util.List;

public class FeatureListView extends AbsJudgeListView {

    public FeatureListView(Context context) {
        // Passes a null attribute set on to the two-argument constructor.
        this(context, null);
    }

    public FeatureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        if (null != scrollListeners) {
            for (int i = 0; i < scrollListeners.size(); i++) {
                scrollListeners.get(i).onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (null != scrollListeners) {
            for (int i = 0; i < scrollListeners.size(); i++) {
                scrollListeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Null until the first listener is added. Duplicates are kept, so a listener added twice is
     * called twice per event.
     */
    List<OnScrollListener> scrollListeners;

    public void addOnScrollListener(OnScrollListener listener) {
        if (null != scrollListeners) {
            scrollListeners.add(listener);
        } else {
            scrollListeners = new ArrayList<>();
            scrollListeners.add(listener);
        }
    }
}
