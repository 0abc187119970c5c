/*
 * Forwards each ScrollView callback to one FeatureHolder. Touch events meet the holder's before
 * hooks and judges first; a true answer returns at once, otherwise ScrollView runs and the after
 * hooks follow. Scroll, draw and size callbacks are wrapped by before and after calls, and focus
 * and child changes are reported once ScrollView has handled them.
 */
package com.dalriria.uikit.feature.abs.judge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dalriria.uikit.feature.abs.AbsFeature;
import com.dalriria.uikit.feature.base.FeatureHolder;

/**
 * A ScrollView that holds features, passes its touch, scroll, draw, size, focus and child
 * callbacks to them, and lets its TouchJudge and TouchConsumeJudge features decide where touches
 * go.
 */
public abstract class AbsJudgeScrollView extends ScrollView {
    private final FeatureHolder<AbsJudgeScrollView> features = new FeatureHolder<>(this);

    public AbsJudgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsJudgeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFeature(AbsFeature<? super AbsJudgeScrollView> feature) {
        features.addFeature(feature);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both sides of | always run. A true result keeps the event from ScrollView entirely, so
        // neither the child nor ScrollView's own scrolling sees it, and afterDispatchTouchEvent is
        // skipped.
        if (features.beforeDispatchTouchEvent(ev) | features.judgeTouchEvent(ev)) {
            return true;
        }
        boolean result = super.dispatchTouchEvent(ev);
        features.afterDispatchTouchEvent(ev, isInTouchMode());
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On true, ScrollView's own drag check does not see this event and
        // afterInterceptTouchEvent is not called.
        if (features.beforeInterceptTouchEvent(ev) | features.consumeInterceptTouchEvent(ev)) {
            return true;
        }
        boolean result = super.onInterceptTouchEvent(ev);
        features.afterInterceptTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        features.beforeOnTouchEvent(ev);
        // A consumed event never reaches ScrollView's onTouchEvent, so it does not scroll the
        // view.
        if (features.consumeTouchEvent(ev)) {
            return true;
        }
        boolean result = super.onTouchEvent(ev);
        features.afterOnTouchEvent(ev, isInTouchMode());
        return result;
    }

    @Override
    public void computeScroll() {
        features.beforeComputeScroll();
        // ScrollView's computeScroll advances an active fling, so the after hooks see the updated
        // scroll position.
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
        // Index and count are read after the framework call returns.
        features.onChildrenChanged(child, indexOfChild(child), getChildCount());
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        features.onChildrenChanged(child, indexOfChild(child), getChildCount());
    }
}
