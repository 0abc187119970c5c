/*
 * Routes the list's scroll callbacks through two overridable methods into the feature holder, and
 * answers BaseListView's three touch hooks from the same holder.
 */
package com.dalriria.uikit.feature.abs.judge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.dalriria.uikit.feature.base.BaseListView;

/**
 * A feature ListView that also lets its TouchJudge and TouchConsumeJudge features decide where
 * touches go, and passes its scroll to the features that are AbsListView.OnScrollListeners. It
 * keeps the list's one OnScrollListener slot for itself; subclasses hook in through
 * onListScrollStateChanged and onListScroll.
 */
public abstract class AbsJudgeListView extends BaseListView {

    public AbsJudgeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors call init, so the scroll listener is in place however the list is
        // built.
        init();
    }

    public AbsJudgeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // AbsListView holds one OnScrollListener; a later setOnScrollListener call replaces this
        // one, and the features then stop seeing scroll.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onListScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * A subclass that overrides this or onListScroll must call super, or the features miss the
     * scroll.
     */
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        getFeatures().onScrollStateChanged(view, scrollState);
    }

    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        getFeatures().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    protected boolean judgeTouchEvent(MotionEvent ev) {
        // Each touch hook returns the holder's answer unchanged.
        return getFeatures().judgeTouchEvent(ev);
    }

    @Override
    protected boolean consumeInterceptTouchEvent(MotionEvent ev) {
        return getFeatures().consumeInterceptTouchEvent(ev);
    }

    @Override
    protected boolean consumeTouchEvent(MotionEvent ev) {
        return getFeatures().consumeTouchEvent(ev);
    }
}
