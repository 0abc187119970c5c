/*
 * Forwards each FrameLayout callback to a FeatureHolder, with the touch-taking steps split out
 * into three protected hooks that return false here. In dispatchTouchEvent, onInterceptTouchEvent
 * and onTouchEvent, a true from the holder's before hooks or from the matching hook ends the call
 * before FrameLayout runs; otherwise FrameLayout handles the event and the after hooks follow.
 * Subclasses override the hooks and reach the holder through getFeatures.
 */
package com.dalriria.uikit.feature.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalriria.uikit.feature.abs.AbsFeature;

/**
 * A FrameLayout that holds features and passes its touch, scroll, draw, size, focus and child
 * callbacks to them. Touch judging is left to AbsJudgeFrameLayout.
 */
public class BaseFrameLayout extends FrameLayout {
    private final FeatureHolder<BaseFrameLayout> features = new FeatureHolder<>(this);

    /**
     * The Context-only constructor lets the view be built in code as well as inflated.
     */
    public BaseFrameLayout(Context context) {
        super(context);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFeature(AbsFeature<? super BaseFrameLayout> feature) {
        features.addFeature(feature);
    }

    /**
     * Gives subclasses the holder so their overridden hooks can ask its judges.
     */
    protected FeatureHolder<BaseFrameLayout> getFeatures() {
        return features;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The | evaluates both calls, so judgeTouchEvent runs even when a before hook already took
        // the event; on true FrameLayout does not dispatch it and the after hooks are skipped.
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
     * Dispatch-time touch judging; true keeps the event from the children. None here.
     */
    protected boolean judgeTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Intercept-time hook; true makes the host take the gesture from its children before
     * FrameLayout is asked.
     */
    protected boolean consumeInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * onTouchEvent hook; true consumes the event after the before hooks ran, and skips FrameLayout
     * and the after hooks.
     */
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
