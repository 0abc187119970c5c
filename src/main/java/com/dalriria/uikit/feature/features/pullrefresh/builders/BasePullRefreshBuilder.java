/*
 * Connects a host view's touch, scroll, focus, adapter and feature-add callbacks to one
 * PullRefreshController, which does the pull-to-refresh work. The constructor builds the
 * controller with a Scroller on the same context and passes it to the subclass's configure hook.
 * setHost later hands the host to it as a View. Touch dispatch, onTouchEvent, computeScroll and
 * both consume judgments go straight to the controller, while adding a feature or setting an
 * adapter makes it update its state.
 */
package com.dalriria.uikit.feature.features.pullrefresh.builders;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.dalriria.uikit.feature.abs.AbsFeature;
import com.dalriria.uikit.feature.abs.AbsViewFeature;
import com.dalriria.uikit.feature.callback.ComputeScrollCallback;
import com.dalriria.uikit.feature.callback.DispatchTouchEventCallback;
import com.dalriria.uikit.feature.callback.SetAdapterCallback;
import com.dalriria.uikit.feature.callback.TouchEventCallback;
import com.dalriria.uikit.feature.callback.ViewChangedCallback;
import com.dalriria.uikit.feature.features.pullrefresh.PullRefreshController;
import com.dalriria.uikit.feature.judge.TouchConsumeJudge;
import com.dalriria.uikit.feature.listener.FeatureListener;

public abstract class BasePullRefreshBuilder<T extends PullHeaderFooterBuilder> extends
        AbsViewFeature<T> implements DispatchTouchEventCallback, TouchEventCallback, ComputeScrollCallback,
        ViewChangedCallback, SetAdapterCallback, FeatureListener, TouchConsumeJudge {
    /**
     * Assigned once in the constructor and never replaced; every forwarding callback below uses
     * this same instance.
     */
    private PullRefreshController controller;
    private String tag = "RefreshFeatureBuilder";

    public BasePullRefreshBuilder(Context context) {
        super(context);
        controller = new PullRefreshController(this, new Scroller(context));
        // configure is called from this constructor, so a subclass override runs before that
        // subclass's field initializers and constructor body and must not depend on them.
        configure(controller);
    }

    protected abstract void configure(PullRefreshController controller);

    @Override
    public void beforeComputeScroll() {
        controller.computeScroll();
    }

    @Override
    public void afterComputeScroll() {

    }

    @Override
    public void beforeDispatchTouchEvent(MotionEvent event) {
        controller.beforeDispatchTouchEvent(event);
    }

    @Override
    public void afterDispatchTouchEvent(MotionEvent event, boolean isInTouchMode) {
        controller.afterDispatchTouchEvent(event, isInTouchMode);
    }

    @Override
    public void beforeOnTouchEvent(MotionEvent event) {
        controller.beforeOnTouchEvent(event);
    }

    @Override
    public void afterOnTouchEvent(MotionEvent event, boolean isInTouchMode) {
        controller.afterOnTouchEvent(event, isInTouchMode);
    }

    public PullRefreshController getController() {
        return controller;
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        controller.onFocusChanged(view, hasFocus);
    }

    @Override
    public void onChildrenChanged(View view, int index, int count) {

    }

    @Override
    public void beforeAddFeature(AbsFeature feature) {

    }

    @Override
    public void afterAddFeature(AbsFeature feature) {
        // Adding a feature and the moment just before an adapter is set both make the controller
        // recompute its state.
        controller.updateState();
    }

    @Override
    public void setHost(T host) {
        super.setHost(host);
        // The host is cast to View, so it must be a View as well as a PullHeaderFooterBuilder or
        // this throws ClassCastException; this is the only place the controller receives the host.
        controller.setHostView((View) host);
    }

    @Override
    public void beforeSetAdapter(ListAdapter adapter) {
        controller.updateState();
    }

    @Override
    public void afterSetAdapter(ListAdapter adapter) {

    }

    @Override
    public boolean consumeInterceptTouchEvent(MotionEvent event) {
        return controller.consumeInterceptTouchEvent(event);
    }

    @Override
    public boolean consumeTouchEvent(MotionEvent event) {
        return controller.consumeTouchEvent(event);
    }
}
