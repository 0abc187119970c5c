/*
 * Forwards each ListView callback, including setAdapter, to a FeatureHolder, and answers the pull
 * checks from the list's scroll position. Touch events go through the holder's before hooks and
 * three protected hooks that return false here; a true answer ends the call before ListView runs,
 * else ListView handles the event and the after hooks follow. setFastScrollEnabled is routed to
 * switchable features first and reaches ListView only when none takes it.
 */
package com.dalriria.uikit.feature.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalriria.uikit.feature.abs.AbsFeature;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullHeaderFooterBuilder;

/**
 * A ListView that holds features and passes its touch, scroll, draw, size, focus, child and
 * adapter callbacks to them. It is also the pull host: header and footer slots come from ListView,
 * and the pull checks ask whether the list can still scroll. Touch judging is left to
 * AbsJudgeListView.
 */
public class BaseListView extends ListView implements PullHeaderFooterBuilder {
    /**
     * Still null while ListView's constructor runs, because field initializers run only after the
     * superclass constructor returns.
     */
    private final FeatureHolder<BaseListView> features = new FeatureHolder<>(this);

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFeature(AbsFeature<? super BaseListView> feature) {
        features.addFeature(feature);
    }

    protected FeatureHolder<BaseListView> getFeatures() {
        return features;
    }

    /**
     * Whether the list shows its top, so a pull past the top may start.
     */
    public boolean isReadyForPull() {
        // canScrollVertically(-1) is false once no more content lies above, for example when the
        // first row sits at the top edge or the list is empty.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // True at the top of the list, the same check as isReadyForPull.
        return isReadyForPull();
    }

    @Override
    public boolean canPullDown() {
        // True at the bottom. When all rows fit, or there are none, both pull checks are true,
        // since the list cannot scroll either way.
        return !canScrollVertically(1);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Features see the list's previous adapter in the before hook and the new one in place in
        // the after hook.
        features.beforeSetAdapter(adapter);
        super.setAdapter(adapter);
        features.afterSetAdapter(adapter);
    }

    /**
     * Switchable features (an index bar, say) stand in for the list's own fast scroller; the list's
     * scroller is switched only when none of them takes the switch.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // AbsListView's constructor calls this before the features exist.
        if (features == null || !features.setSwitchableEnabled(enabled)) {
            // Example: with two switchable features where one returns true from setEnabled, the
            // holder returns true and ListView's own fast scroller stays as it was.
            super.setFastScrollEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both calls always run; on true ListView neither dispatches nor handles the event and the
        // after hooks are skipped.
        if (features.beforeDispatchTouchEvent(ev) | judgeTouchEvent(ev)) {
            return true;
        }
        boolean result = super.dispatchTouchEvent(ev);
        features.afterDispatchTouchEvent(ev, isInTouchMode());
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (features.beforeInterceptTouchEvent(ev) | consumeInterceptTouchEvent(ev)) {
            return true;
        }
        boolean result = super.onInterceptTouchEvent(ev);
        features.afterInterceptTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        features.beforeOnTouchEvent(ev);
        if (consumeTouchEvent(ev)) {
            return true;
        }
        boolean result = super.onTouchEvent(ev);
        features.afterOnTouchEvent(ev, isInTouchMode());
        return result;
    }

    /**
     * Dispatch-time touch judging; true keeps the event from the list. None here.
     */
    protected boolean judgeTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Intercept-time hook; true takes the gesture from the list's children before ListView checks
     * for a scroll.
     */
    protected boolean consumeInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    protected boolean consumeTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void computeScroll() {
        features.beforeComputeScroll();
        super.computeScroll();
        features.afterComputeScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        features.beforeDraw(canvas);
        super.dispatchDraw(canvas);
        features.afterDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        features.beforeOnSizeChanged(w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        features.afterOnSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        features.onFocusChanged(this, gainFocus);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        features.onChildrenChanged(child, indexOfChild(child), getChildCount());
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        features.onChildrenChanged(child, indexOfChild(child), getChildCount());
    }
}
