/*
 * Extends the refresh/load list with a header pull view, supplied through setPullView. The view
 * stretches while the user pulls down and, when the finger lifts, snaps to fully shown or hidden
 * under an action-bar-high band. canPull measures the pull view until it gets a positive height
 * and sets the controller's top-pull distance to half that height. It gates the touch, scroll and
 * pull handlers. While the list scrolls, the pull view is translated to cancel its negative top,
 * and an optional TranslationListener receives the height and offset. Delayed actions go through a
 * CancellableHandler that is cleared on detach.
 */
package com.norvilia.withme.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.dalriria.uikit.log.Logger;
import com.dalriria.uikit.util.ViewUtils;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullModeBuilder;
import com.norvilia.withme.R;
import com.norvilia.withme.module.app.base.CancellableHandler;

public class TimeLineListView extends RefreshLoadListView {

    private static final String TAG = TimeLineListView.class.getSimpleName();

    private int actionBarHeight;

    private View pullView;
    private int pullOffset = 0;

    private boolean pullEnabled = false;
    private CancellableHandler handler = new CancellableHandler();

    public TimeLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimeLineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public TimeLineListView(Context context) {
        this(context, null);
    }

    private void initViews() {
        // The dimension is truncated to whole pixels and serves as the band that the pull view can
        // hide behind.
        actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
        enablePull();
    }

    public void disablePull() {
        if (pullEnabled) {
            getRefreshController().setUpPullMode(PullModeBuilder.UpPullMode.PULL_STAND);
            setUpPullToRefreshEnable(false);
            pullEnabled = false;
            // Jumps back to the first row only when the list is still near the top.
            if (getFirstVisiblePosition() <= 1) {
                setSelection(0);
            }
        }
    }

    public void enablePull() {
        if (!pullEnabled) {
            getRefreshController().setUpPullMode(PullModeBuilder.UpPullMode.PULL_STAND);
            setUpPullToRefreshEnable(true);
            if (getFirstVisiblePosition() <= 1) {
                // With actionBarHeight 56 and pullOffset 200, row 0 is placed 144px above the top,
                // leaving 56px of the pull view showing. Before measurement, pullOffset is 0, so
                // min(56, 0) gives 0.
                setSelectionFromTop(0, Math.min(actionBarHeight - pullOffset, 0));
            }
            pullEnabled = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When pulling is possible, a lifted or cancelled touch snaps the pull view before the
        // event goes on to the list.
        if (canPull()) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case -1:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    snapBack();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onUpPull(View v, float dis) {
        if (canPull()) {
            // The view grows by the pull distance from its measured height: pullOffset 200 and dis
            // 40 give a height of 240.
            pullView.getLayoutParams().height = (int) (pullOffset + dis);
            pullView.requestLayout();
        }
    }

    @Override
    public void onListScroll(AbsListView view, int s, int v, int t) {
        super.onListScroll(view, s, v, t);
        if (canPull()) {
            // Only applies while the pull view is one of the first two children on screen.
            if (pullView == getChildAt(0) || pullView == getChildAt(1)) {
                // A pull view whose top is -30 gets a translation of 30, which keeps it visually
                // in place as the list scrolls. The value is pushed when it changes, and on every
                // scroll while it is 0.
                int translationY = Math.max(-pullView.getTop(), 0);
                if (translationY != lastTranslation || translationY < 1) {
                    this.lastTranslation = translationY;
                    if (translationListener != null) {
                        translationListener.onTranslationChanged(pullOffset, lastTranslation);
                    }
                    pullView.setTranslationY(lastTranslation);
                }
            }
        }
    }

    // Measures the pull view once and reports whether pulling is currently possible
    private boolean canPull() {
        // Measurement repeats on each call until it yields a positive height; after that
        // pullOffset stays fixed.
        if (pullView != null && pullOffset == 0) {
            Logger.log(TAG, "preCheck");
            ViewUtils.measure(pullView);
            this.pullOffset = pullView.getMeasuredHeight();
            if (pullOffset > 0) {
                // Half the measured height becomes the trigger distance: a 200px view needs a
                // 100px pull.
                getRefreshController().setUpPullDistance((int) (pullOffset * 0.5));
            }
        }
        return pullEnabled && getChildCount() > 1 && pullOffset > 0;
    }

    @Override
    public boolean isReadyForPull() {
        // Ready only when the pull view sits flush with the list top and the first visible
        // position is 0.
        return pullView.getTop() == 0 && getFirstVisiblePosition() < 1;
    }

    public void setPullView(View pullView) {
        this.pullView = pullView;
    }

    // Scrolls so the pull view ends up either fully hidden or fully shown
    public void snapBack() {
        // With pullOffset 200 and actionBarHeight 56, the range is 144 and the threshold is 72. A
        // pullTop of 50 scrolls up by 50, hiding the pull view under the band. A pullTop of 100
        // scrolls by 100 - 144 = -44, bringing the view fully into sight. The duration is 4 ms per
        // pixel.
        int pullTop = getPullTop();
        if (pullTop != 0 && !isReadyForPull()) {
            if (pullTop < (pullOffset - actionBarHeight) / 2) {
                smoothScrollBy(pullTop, Math.abs(pullTop) * 4);
            } else {
                pullTop = pullTop - (pullOffset - actionBarHeight);
                smoothScrollBy(pullTop, Math.abs(pullTop) * 4);
            }
        }
    }

    /**
     * Scrolls by pullTop so the row after the pull view lands at actionBarHeight, even when action
     * is null. If an action is given and scrolling is needed, the list is disabled and the action
     * runs after the scroll time of 3 ms per pixel. The action runs and the list is re-enabled
     * only if the view is still attached.
     */
    public void scrollToTopThen(final Runnable action) {
        int pullTop = getPullTop();
        if (action != null) {
            if (pullTop == 0) {
                action.run();
            } else {
                setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached()) {
                            action.run();
                            setEnabled(true);
                        }
                    }
                }, Math.abs(pullTop) * 3);
            }
        }
        smoothScrollBy(pullTop, Math.abs(pullTop) * 3);
    }

    @Override
    public void onDetachedFromWindow() {
        // Pending delayed actions are dropped before detaching, so none run against a detached
        // list.
        handler.cancelAll();
        super.onDetachedFromWindow();
    }

    /**
     * Gives the top of the row after the pull view, measured from actionBarHeight. It returns 0
     * when the pull view is not child 0 or 1, or has no following child.
     */
    private int getPullTop() {
        int pullTop = 0;
        if (pullView == getChildAt(0) && getChildCount() > 1) {
            pullTop = getChildAt(1).getTop() - actionBarHeight;
        } else if (pullView == getChildAt(1) && getChildCount() > 2) {
            pullTop = getChildAt(2).getTop() - actionBarHeight;
        }
        return pullTop;
    }

    /**
     * Receives pullOffset as h and the current translation of the pull view as offset.
     */
    public interface TranslationListener {
        void onTranslationChanged(int h, int offset);
    }

    public void setTranslationYListener(TranslationListener listener) {
        this.translationListener = listener;
    }

    private TranslationListener translationListener;
    /**
     * Starts at -1 so the first computed translation, which is never negative, always differs and
     * gets applied.
     */
    private int lastTranslation = -1;
}
