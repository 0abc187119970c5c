/*
 * Turns vertical drags at the host's edges into a pull distance that moves the content, fires
 * refresh and load-more triggers and animates back. The host's hooks drive it in a fixed order.
 * beforeDispatchTouchEvent may start a pull and rewrite the event, and afterDispatchTouchEvent
 * ends that one-event pass-through. consumeInterceptTouchEvent and consumeTouchEvent take the rest
 * of the gesture, and computeScroll plays the spring-back frame by frame. applyDistance is the one
 * place the distance reaches the view, and a triggered refresh or load blocks another of its kind
 * until its stop call.
 */
package com.dalriria.uikit.feature.features.pullrefresh;

import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.dalriria.uikit.feature.features.pullrefresh.builders.BasePullRefreshBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullHeaderFooterBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullModeBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullRefreshCallback;

/**
 * Drives the pull of a host view past its top (the up pull, which triggers a refresh) and past its
 * bottom (the down pull, which triggers a load-more). The builder passes the host's touch, scroll
 * and focus callbacks in, and the host's PullJudge says when a pull may start.
 * <p>
 * A pull starts on a move that goes on past the touch slop toward an edge the host shows. That
 * move reaches the host and its children as a cancel; the rest of the gesture comes to
 * consumeTouchEvent, which sets the pull distance (finger travel times the pull ratio). The content
 * follows the distance, except in PULL_STAND mode, where only the callbacks report it. On release
 * a pull that reached its trigger distance starts a refresh or load-more, and the distance springs
 * back to 0 through the Scroller; in PULL_STAY_REFRESH mode it stays at the trigger distance until
 * stopUpRefresh.
 */
public class PullRefreshController {
    /**
     * Length in milliseconds of every Scroller run that springBack starts, whatever the distance
     * to cover.
     */
    private static final int SPRING_BACK_DURATION = 300;
    private static final int DEFAULT_PULL_DISTANCE_DP = 64;

    private final BasePullRefreshBuilder<?> builder;
    private final Scroller scroller;
    private final int touchSlop;
    private View hostView;
    private PullRefreshCallback pullCallback;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean upPullEnabled = true;
    private boolean downPullEnabled = true;
    private PullModeBuilder.UpPullMode upPullMode = PullModeBuilder.UpPullMode.PULL_SMOOTH;
    private PullModeBuilder.DownPullMode downPullMode = PullModeBuilder.DownPullMode.PULL_SMOOTH;
    private float pullRatio = 0.5f;
    private int upPullDistance;
    private int downPullDistance;

    /**
     * downY is where the gesture went down and is used for the slop test, lastY is the previous
     * move and gives the direction, and startY is the virtual origin from which consumeTouchEvent
     * measures finger travel.
     */
    private float downY, lastY, startY;
    private boolean pulling;
    // Set while the move that started a pull, now a cancel, is on its way through the host
    private boolean cancelling;
    /**
     * Direction of the current or last pull; applyDistance reads it to know which way the distance
     * moves the content, so only startPull flips it, after clearing the old distance.
     */
    private boolean upPull = true;
    /**
     * Pull distance in pixels, never negative, for the direction upPull names; it holds both the
     * finger's result and the Scroller's position during a spring-back.
     */
    private float distance;
    /**
     * refreshing and loading are set when a trigger fires and cleared only by the matching stop
     * call; while one is set, release fires no new trigger of that kind.
     */
    private boolean refreshing;
    private boolean loading;

    public PullRefreshController(BasePullRefreshBuilder<?> builder, Scroller scroller) {
        this.builder = builder;
        this.scroller = scroller;
        touchSlop = ViewConfiguration.get(builder.getContext()).getScaledTouchSlop();
        // Both trigger distances start at 64dp converted to pixels and cut to an int: at density 3
        // that is 192, at density 1.5 it is 96.
        upPullDistance = downPullDistance = (int) (DEFAULT_PULL_DISTANCE_DP
                * builder.getContext().getResources().getDisplayMetrics().density);
    }

    public void setHostView(View hostView) {
        this.hostView = hostView;
    }

    public void setPullCallback(PullRefreshCallback pullCallback) {
        this.pullCallback = pullCallback;
    }

    public void setPullRatio(float pullRatio) {
        this.pullRatio = pullRatio;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setUpPullEnable(boolean enable) {
        this.upPullEnabled = enable;
    }

    public void setDownPullEnable(boolean enable) {
        this.downPullEnabled = enable;
    }

    public boolean isDownPullEnabled() {
        return downPullEnabled;
    }

    public void setUpPullMode(PullModeBuilder.UpPullMode upPullMode) {
        this.upPullMode = upPullMode;
    }

    public void setDownPullMode(PullModeBuilder.DownPullMode downPullMode) {
        this.downPullMode = downPullMode;
    }

    /**
     * The up pull distance a release needs to trigger a refresh.
     */
    public void setUpPullDistance(int upPullDistance) {
        this.upPullDistance = upPullDistance;
    }

    /**
     * Ends a refresh: onRefreshFinished, and a distance kept by PULL_STAY_REFRESH springs back.
     */
    public void stopUpRefresh() {
        if (refreshing) {
            refreshing = false;
            if (pullCallback != null) {
                pullCallback.onRefreshFinished();
            }
            // Springs back only when no finger is down and the last pull was upward; during a
            // pull, release picks the target, and with refreshing now false it chooses 0 unless
            // the pull triggers again.
            if (!pulling && upPull) {
                springBack(0);
            }
        }
    }

    /**
     * No spring-back here, because a released down pull always returns to 0.
     */
    public void stopDownRefresh() {
        if (loading) {
            loading = false;
            if (pullCallback != null) {
                pullCallback.onLoadFinished();
            }
        }
    }

    /**
     * Puts the host back at rest: drops a pull in progress and its distance. Called when a feature
     * is added and before a new adapter.
     */
    public void updateState() {
        // Stopping the Scroller keeps computeScroll from reapplying the old run; the refreshing
        // and loading flags are left as they are.
        scroller.forceFinished(true);
        pulling = false;
        // applyDistance needs hostView, and it reads upPull to undo the distance in the direction
        // it was applied.
        if (distance != 0 && hostView != null) {
            applyDistance(0);
        }
    }

    public void onFocusChanged(View view, boolean hasFocus) {
        // Losing focus mid-pull counts as a release, so a pull past its trigger distance still
        // fires.
        if (!hasFocus && pulling) {
            release();
        }
    }

    public void computeScroll() {
        // Each frame the Scroller's current y becomes the distance, and another frame is requested
        // while the run lasts.
        if (hostView != null && scroller.computeScrollOffset()) {
            applyDistance(scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(hostView);
        }
    }

    public void beforeDispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture whose end never came to the controller is released now
                if (pulling) {
                    release();
                }
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // The slop is measured from downY over the whole gesture, so once past it any
                // later move can start a pull, for example when the same finger scrolls a list up
                // to its top. With slop 24 and a down at y 100, moves to 110 and then 130 start an
                // up pull at 130 if the host can pull up.
                if (!pulling && hostView != null && Math.abs(y - downY) > touchSlop) {
                    PullHeaderFooterBuilder host = builder.getHost();
                    // A move down the screen (y growing) pulls past the top, and a move up the
                    // screen pulls past the bottom; a move with an unchanged y starts nothing.
                    if (y > lastY && upPullEnabled && host.canPullUp()) {
                        startPull(true, y, event);
                    } else if (y < lastY && downPullEnabled && host.canPullDown()) {
                        startPull(false, y, event);
                    }
                }
                lastY = y;
                break;
            default:
                break;
        }
    }

    public void afterDispatchTouchEvent(MotionEvent event, boolean isInTouchMode) {
        // Runs after the rewritten cancel has passed through dispatch, so the next event of the
        // pull is the first one that consumeTouchEvent takes.
        cancelling = false;
    }

    public void beforeOnTouchEvent(MotionEvent event) {
        // Nothing to do: pulls are found at dispatch time and taken in consumeTouchEvent.
    }

    public void afterOnTouchEvent(MotionEvent event, boolean isInTouchMode) {
    }

    public boolean consumeInterceptTouchEvent(MotionEvent event) {
        // While pulling, the host intercepts, so its children get no more of the gesture and the
        // moves reach consumeTouchEvent.
        return pulling;
    }

    /**
     * Takes the events of a pull in progress, so the host does not scroll with them.
     */
    public boolean consumeTouchEvent(MotionEvent event) {
        // The cancel that started the pull goes on to the host, which resets its own touch state
        if (!pulling || cancelling) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Travel is counted toward the pulled edge and damped by pullRatio: with ratio
                // 0.5, startY 280 and y 480 on an up pull, d is 100.
                float travel = upPull ? event.getY() - startY : startY - event.getY();
                // Dragging back past the start holds the distance at 0 but keeps the pull going,
                // so the host still does not scroll.
                float d = Math.max(0, travel * pullRatio);
                applyDistance(d);
                if (pullCallback != null) {
                    if (upPull) {
                        pullCallback.onUpPulling(hostView, upPullDistance, d);
                    } else {
                        pullCallback.onDownPulling(hostView, downPullDistance, d);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
        return true;
    }

    private void startPull(boolean up, float y, MotionEvent event) {
        scroller.forceFinished(true);
        if (up != upPull) {
            // The old distance belongs to the old direction, so it is cleared while upPull still
            // names that direction.
            if (distance != 0) {
                applyDistance(0);
            }
            upPull = up;
        }
        // A distance still showing (springing back, or kept for a refresh) is picked up
        startY = up ? y - distance / pullRatio : y + distance / pullRatio;
        pulling = true;
        cancelling = true;
        // The move is rewritten in place into a cancel, so the host passes it to its children as
        // one and they drop the gesture; cancelling lets it pass consumeTouchEvent as well.
        event.setAction(MotionEvent.ACTION_CANCEL);
        ViewParent parent = hostView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (pullCallback != null) {
            pullCallback.onPullStart();
        }
    }

    private void release() {
        // pulling is cleared before the callbacks run, so a stopUpRefresh called from
        // onRefreshTriggered sees no pull in progress.
        pulling = false;
        if (pullCallback != null) {
            pullCallback.onPullRelease();
        }
        float target = 0;
        if (upPull) {
            // Reaching the trigger exactly is enough: with a trigger of 192, a distance of 192
            // fires and 191.9 does not.
            if (refreshEnabled && !refreshing && distance >= upPullDistance) {
                refreshing = true;
                if (pullCallback != null) {
                    pullCallback.onRefreshTriggered();
                }
            }
            // While a refresh runs, the stay mode holds the content at the trigger distance or at
            // a shorter pull's own distance: a pull to 250 with trigger 192 springs to 192, and a
            // pull to 40 stays at 40.
            if (refreshing && upPullMode == PullModeBuilder.UpPullMode.PULL_STAY_REFRESH) {
                target = Math.min(distance, upPullDistance);
            }
        } else if (loadMoreEnabled && !loading && distance >= downPullDistance) {
            loading = true;
            if (pullCallback != null) {
                pullCallback.onLoadTriggered();
            }
        }
        springBack(target);
    }

    private void springBack(float target) {
        int from = Math.round(distance);
        // Positions are compared after rounding, so a distance within half a pixel of the target
        // starts no animation and is left as it is.
        if (from != Math.round(target)) {
            // The Scroller runs over distance values, not scroll offsets; computeScroll turns each
            // value into a scroll through applyDistance.
            scroller.startScroll(0, from, 0, Math.round(target) - from, SPRING_BACK_DURATION);
            ViewCompat.postInvalidateOnAnimation(hostView);
        }
    }

    private void applyDistance(float d) {
        distance = d;
        if (upPull) {
            if (upPullMode != PullModeBuilder.UpPullMode.PULL_STAND) {
                // A negative scroll shifts the content down to open space above it, so d 60.4
                // gives scrollY -60; PULL_STAND leaves the content in place, and only the
                // callbacks see d.
                hostView.scrollTo(0, -Math.round(d));
            }
            if (pullCallback != null) {
                pullCallback.onUpPull(hostView, d);
            }
        } else if (downPullMode != PullModeBuilder.DownPullMode.PULL_STAND) {
            // A positive scroll lifts the content to open space below it; the down pull has no
            // per-change callback.
            hostView.scrollTo(0, Math.round(d));
        }
    }
}
