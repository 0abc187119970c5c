/*
 * Relays a host view's callbacks to its features by type: each method walks the list in add order
 * and calls only the features implementing the interface it serves. Methods that decide whether
 * the host takes an event OR every answer together and never stop early, so one feature's true
 * does not hide the event from later features. The host owns the call order: before methods ahead
 * of its superclass call, after methods behind it, with the after methods skipped when a before
 * method or judge returned true. A feature implementing several interfaces is called once per
 * interface.
 */
package com.dalriria.uikit.feature.base;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.dalriria.uikit.feature.abs.AbsFeature;
import com.dalriria.uikit.feature.callback.ComputeScrollCallback;
import com.dalriria.uikit.feature.callback.DispatchTouchEventCallback;
import com.dalriria.uikit.feature.callback.DrawCallback;
import com.dalriria.uikit.feature.callback.SetAdapterCallback;
import com.dalriria.uikit.feature.callback.SizeCallback;
import com.dalriria.uikit.feature.callback.TouchEventCallback;
import com.dalriria.uikit.feature.callback.ViewChangedCallback;
import com.dalriria.uikit.feature.event.DispatchTouchCallback;
import com.dalriria.uikit.feature.event.InterceptTouchCallback;
import com.dalriria.uikit.feature.event.ToggleCallback;
import com.dalriria.uikit.feature.judge.TouchConsumeJudge;
import com.dalriria.uikit.feature.judge.TouchJudge;
import com.dalriria.uikit.feature.listener.FeatureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The features of one host view. The host hands its view callbacks here, and each one goes to the
 * features that implement the matching interface, in the order the features were added. Every
 * feature gets the call, even after an earlier one has taken the event.
 */
public class FeatureHolder<T> {
    /**
     * Set once and given to each feature as its host through setHost.
     */
    private final T host;
    /**
     * No duplicate check: adding one feature twice makes it get every callback twice.
     */
    private final List<AbsFeature<? super T>> features = new ArrayList<>();

    public FeatureHolder(T host) {
        this.host = host;
    }

    public void addFeature(AbsFeature<? super T> feature) {
        // Indexed loops: a listener that adds a feature from its callback does not break them.
        for (int i = 0; i < features.size(); i++) {
            // Only features already in the list hear beforeAddFeature; the new one has not been
            // appended yet.
            if (features.get(i) instanceof FeatureListener) {
                ((FeatureListener) features.get(i)).beforeAddFeature(feature);
            }
        }
        // setHost runs before the feature is appended, so it has its host before it receives any
        // callback.
        feature.setHost(host);
        features.add(feature);
        for (int i = 0; i < features.size(); i++) {
            // This pass includes the new feature, so a FeatureListener being added hears
            // afterAddFeature about itself.
            if (features.get(i) instanceof FeatureListener) {
                ((FeatureListener) features.get(i)).afterAddFeature(feature);
            }
        }
    }

    /**
     * True when a feature took the event; the host then returns true without dispatching it.
     */
    public boolean beforeDispatchTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // These enhanced for loops walk the ArrayList with an iterator, so adding a feature from
        // inside one of their callbacks throws ConcurrentModificationException on the next step.
        for (AbsFeature<? super T> feature : features) {
            // Every feature's AbsFeature.onTouchEvent runs on every event before dispatch,
            // whatever interfaces it implements, and its answer counts toward taking the event.
            consumed |= feature.onTouchEvent(event);
            if (feature instanceof DispatchTouchEventCallback) {
                ((DispatchTouchEventCallback) feature).beforeDispatchTouchEvent(event);
            }
            if (feature instanceof DispatchTouchCallback) {
                // A feature implementing both dispatch interfaces gets both before calls; only
                // this one's answer counts. Example: A returns false, B returns true, C returns
                // false, so consumed is true yet C was still called.
                consumed |= ((DispatchTouchCallback) feature).beforeDispatchTouchEvent(event);
            }
        }
        return consumed;
    }

    public void afterDispatchTouchEvent(MotionEvent event, boolean isInTouchMode) {
        // Reached only when the host dispatched the event itself, so a feature may see a before
        // call with no after.
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof DispatchTouchEventCallback) {
                ((DispatchTouchEventCallback) feature).afterDispatchTouchEvent(event, isInTouchMode);
            }
            // The boolean result is dropped.
            if (feature instanceof DispatchTouchCallback) {
                ((DispatchTouchCallback) feature).afterDispatchTouchEvent(event);
            }
        }
    }

    /**
     * True when a feature wants the host to intercept the gesture.
     */
    public boolean beforeInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof InterceptTouchCallback) {
                // Every implementer is asked even after one returned true.
                intercept |= ((InterceptTouchCallback) feature).beforeInterceptTouchEvent(event);
            }
        }
        return intercept;
    }

    public void afterInterceptTouchEvent(MotionEvent event) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof InterceptTouchCallback) {
                ((InterceptTouchCallback) feature).afterInterceptTouchEvent(event);
            }
        }
    }

    /**
     * Called even when a judge then consumes the event, so these hooks may run without a matching
     * afterOnTouchEvent.
     */
    public void beforeOnTouchEvent(MotionEvent event) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).beforeOnTouchEvent(event);
            }
        }
    }

    public void afterOnTouchEvent(MotionEvent event, boolean isInTouchMode) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof TouchEventCallback) {
                ((TouchEventCallback) feature).afterOnTouchEvent(event, isInTouchMode);
            }
        }
    }

    /**
     * Dispatch-time judging: true when a TouchJudge keeps the event from the children and the host
     * consumes it.
     */
    public boolean judgeTouchEvent(MotionEvent event) {
        boolean consumed = false;
        for (AbsFeature<? super T> feature : features) {
            // The && means judgeTouchEvent runs only for a judge whose judgeInterceptTouchEvent
            // returned true; the others are skipped for this event.
            if (feature instanceof TouchJudge && ((TouchJudge) feature).judgeInterceptTouchEvent(event)) {
                consumed |= ((TouchJudge) feature).judgeTouchEvent(event);
            }
        }
        return consumed;
    }

    public boolean consumeInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof TouchConsumeJudge) {
                // Every TouchConsumeJudge is asked; any true makes the host intercept.
                intercept |= ((TouchConsumeJudge) feature).consumeInterceptTouchEvent(event);
            }
        }
        return intercept;
    }

    /**
     * True when a judge consumes the event in the host's onTouchEvent.
     */
    public boolean consumeTouchEvent(MotionEvent event) {
        boolean consumed = false;
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof TouchConsumeJudge) {
                consumed |= ((TouchConsumeJudge) feature).consumeTouchEvent(event);
            }
            if (feature instanceof TouchJudge) {
                // Unlike judgeTouchEvent above, every TouchJudge is asked here without the
                // judgeInterceptTouchEvent check, and a feature implementing both judge interfaces
                // is asked twice.
                consumed |= ((TouchJudge) feature).judgeTouchEvent(event);
            }
        }
        return consumed;
    }

    public void beforeComputeScroll() {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof ComputeScrollCallback) {
                ((ComputeScrollCallback) feature).beforeComputeScroll();
            }
        }
    }

    public void afterComputeScroll() {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof ComputeScrollCallback) {
                ((ComputeScrollCallback) feature).afterComputeScroll();
            }
        }
    }

    public void beforeDraw(Canvas canvas) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof DrawCallback) {
                ((DrawCallback) feature).beforeDraw(canvas);
            }
        }
    }

    public void afterDraw(Canvas canvas) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof DrawCallback) {
                ((DrawCallback) feature).afterDraw(canvas);
            }
        }
    }

    public void beforeOnSizeChanged(int w, int h, int oldw, int oldh) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof SizeCallback) {
                ((SizeCallback) feature).beforeOnSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    public void afterOnSizeChanged(int w, int h, int oldw, int oldh) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof SizeCallback) {
                ((SizeCallback) feature).afterOnSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    /**
     * Hosts pass themselves as the view.
     */
    public void onFocusChanged(View view, boolean hasFocus) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof ViewChangedCallback) {
                ((ViewChangedCallback) feature).onFocusChanged(view, hasFocus);
            }
        }
    }

    /**
     * Index and count come straight from the host, read after its framework call.
     */
    public void onChildrenChanged(View view, int index, int count) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof ViewChangedCallback) {
                ((ViewChangedCallback) feature).onChildrenChanged(view, index, count);
            }
        }
    }

    public void beforeSetAdapter(ListAdapter adapter) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof SetAdapterCallback) {
                ((SetAdapterCallback) feature).beforeSetAdapter(adapter);
            }
        }
    }

    public void afterSetAdapter(ListAdapter adapter) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof SetAdapterCallback) {
                ((SetAdapterCallback) feature).afterSetAdapter(adapter);
            }
        }
    }

    /**
     * Scroll-listener relays for any feature implementing AbsListView.OnScrollListener; the view
     * and counts pass through unchanged.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof AbsListView.OnScrollListener) {
                ((AbsListView.OnScrollListener) feature).onScrollStateChanged(view, scrollState);
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsFeature<? super T> feature : features) {
            if (feature instanceof AbsListView.OnScrollListener) {
                ((AbsListView.OnScrollListener) feature).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Switches the switchable features; returns whether any of them took the switch.
     */
    public boolean setSwitchableEnabled(boolean enabled) {
        boolean handled = false;
        for (AbsFeature<? super T> feature : features) {
            // Features whose isSwitchable is false are left alone; setEnabled is called on every
            // switchable one, even after another took the switch. With no switchable features this
            // returns false.
            if (feature instanceof ToggleCallback && ((ToggleCallback) feature).isSwitchable()) {
                handled |= ((ToggleCallback) feature).setEnabled(enabled);
            }
        }
        return handled;
    }
}
