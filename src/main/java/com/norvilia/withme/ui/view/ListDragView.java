/*
 * Draws a draggable thumb over a FeatureListView that shows scroll progress and the date of the
 * last visible item, and lets the user drag it to auto-scroll the list. bindListView attaches a
 * scroll listener that shows the view after sustained fast scrolling, updates the progress bar and
 * reads date parts from the item strings. Touches go through a ViewDragHelper: dragging the thumb
 * vertically turns its offset from the centre into an AutoScroller value, and on release the thumb
 * settles back to its laid-out position. A delayed runnable fades the view out once the list is
 * idle; showing the view, a scroll-state change or the end of a touch re-arms it.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalriria.uikit.view.FeatureListView;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.ui.anim.ListDragAnimator;
import com.norvilia.withme.ui.view.scroll.AutoScroller;
import com.norvilia.withme.utils.StringUtil;

public class ListDragView extends LinearLayout implements ListDragAnimator.ScaleListener{

    public static interface VisibilityListener{
        public void onVisibilityChanged(boolean visible);
    }


    /**
     * The callback captures only the first child (see DragCallback); 1f is the default touch
     * sensitivity.
     */
    private ViewDragHelper dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    private View dragView;
    private ProgressBar scrollProgress;
    private AutoScroller headerHelper;
    private ListDragAnimator animator;

    /**
     * Counts fast onScroll events while the view is hidden. It is reset to 0 on slow scrolling, on
     * each scroll-state change and when the count shows the view.
     */
    private int scrollCount = 0;
    private boolean touching = false;
    private int scrollState = 0;
    /**
     * Set to false while the current touch is over the thumb's vertical band, which stops
     * hideRunnable from acting.
     */
    private boolean dispatchToParent = true;
    private Handler handler = new Handler();
    private long hideDelay = 1000L;
    private WMTextView yearText,monthText,dayText;
    private VisibilityListener visibilityListener;
    /**
     * Thumb position from the latest layout, used as the point the thumb returns to on release.
     */
    private int contentLeft = 0;
    private int contentTop = 0;
    private String currentYear,currentMonth,currentDay;
    /**
     * Latest scale reported by the ListDragAnimator, reused for the day animation that starts when
     * the date changes.
     */
    private float scale = 1.0f;

    public ListDragView(Context context) {
        this(context, null);
    }

    public ListDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The thumb must be the first child and hold the progress bar and the three date text
        // views. With no child, the animator and text views stay null.
        dragView = getChildAt(0);
        if(dragView != null){
            scrollProgress = (ProgressBar) dragView.findViewById(R.id.progressBar);
            yearText = (WMTextView) dragView.findViewById(R.id.drag_text_year);
            monthText = (WMTextView) dragView.findViewById(R.id.drag_text_month);
            dayText = (WMTextView) dragView.findViewById(R.id.drag_text_day);

            animator = new ListDragAnimator(this);
        }
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing frame by frame until the settle started in onViewReleased finishes.
        if(dragHelper.continueSettling(true)){
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibilityListener != null) visibilityListener.onVisibilityChanged(visibility == View.VISIBLE);
        // Showing the view restarts the countdown, so it fades after hideDelay unless something
        // re-arms it.
        if(visibility == View.VISIBLE && handler != null){
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelay);
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the fade while a finger is held over the thumb; the end of that touch posts
            // this runnable again.
            if(touching && !dispatchToParent) return;
            // Fades out only when the list has stopped scrolling and the view is still visible.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && ListDragView.this.getVisibility() == View.VISIBLE){
                AnimationHelper.showWithAnimation(ListDragView.this, R.anim.fast_fade_out, new com.norvilia.withme.ui.anim.visibility.VisibilityListener(ListDragView.this));
            }
        }
    };

    public void bindListView(final FeatureListView listView){
        headerHelper = new AutoScroller(listView);
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            // Position and time of the previous counted onScroll call, used to estimate speed in
            // items per nanosecond.
            int lastPosition = 0;
            long lastNanos = 0;


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ListDragView.this.scrollState = scrollState;
                scrollCount = 0;
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
            }



            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Lists with fewer than twelve items never show or update the thumb.
                if(totalItemCount < 12) return;
                // Skipping calls with no change in position also keeps the divisor from being
                // zero.
                if(firstVisibleItem == lastPosition || System.nanoTime() == lastNanos) return;
                // Example: moving from item 40 to item 50 in 0.25 s gives 10 / 250,000,000 = 4e-8,
                // which is 40 items per second.
                double speed = 1.0 * (firstVisibleItem - lastPosition) / (System.nanoTime() - lastNanos);
                lastNanos = System.nanoTime();
                lastPosition = firstVisibleItem;

                // Below 2e-9, which is two items per second, the run of fast events is broken.
                if (Math.abs(speed) < 0.000000002) {
                    scrollCount = 0;
                }

                if (getVisibility() == View.VISIBLE) {
                    if (scrollProgress != null) {
                        scrollProgress.setMax(totalItemCount);
                        // Progress is the number of items up to and including the last visible
                        // one, out of the total.
                        scrollProgress.setProgress(firstVisibleItem + visibleItemCount);
                    }
                } else {
                    // Above 2e-8 (twenty items per second), the event counts toward the run; the
                    // ninth such event shows the thumb.
                    if (Math.abs(speed) > 0.00000002) {
                        scrollCount++;
                        if (scrollCount > 8) {
                            scrollCount = 0;

                            ListDragView.this.setVisibility(View.VISIBLE);
                            if (scrollProgress != null) {
                                scrollProgress.setMax(totalItemCount);
                                scrollProgress.setProgress(firstVisibleItem + visibleItemCount);
                            }
                        }
                    }
                }

                // Items are read as Strings. The item at the last visible position supplies the
                // year from characters 0-3, the month from 5-6 and the day from 8-9, so any
                // non-blank item needs at least ten characters.
                String s = (String) listView.getItemAtPosition(firstVisibleItem + visibleItemCount - 1);
                if(!StringUtil.isBlank(s) && (!s.substring(0,4).equals(currentYear) || !s.substring(5,7).equals(currentMonth) || !s.substring(8,10).equals(currentDay)))
                {
                    currentYear = s.substring(0,4);
                    currentMonth = s.substring(5,7);
                    currentDay = s.substring(8,10);
                    // The start and end sizes are both the current scale, so the day text is shown
                    // at the size the animator last set; fillAfter keeps that size after the
                    // animation ends.
                    Animation animation = new android.view.animation.ScaleAnimation(scale,scale,scale,scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setFillAfter(true);
                    applyDateAnimation(animation);
                }
            }
        });
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets ViewDragHelper take the gesture away from the children once it starts dragging the
        // thumb.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean shouldIntercept = super.dispatchTouchEvent(event);
        // A touch that nothing handled, and every gesture end, stops auto-scrolling, clears
        // touching and re-arms the hide delay.
        if(!shouldIntercept || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            if(headerHelper != null){
                headerHelper.stopScroll();
            }
            touching = false;
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelay);
        }
        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                handler.removeCallbacks(hideRunnable);
                // Only presses inside the thumb's vertical bounds expand it, toward whichever half
                // of the thumb the finger is on.
                if(event.getY() > dragView.getTop() && event.getY() < dragView.getBottom()){
                    boolean isRight = event.getX() > dragView.getLeft() + dragView.getWidth()/2;
                    animator.expand(isRight, this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(headerHelper != null){
                    headerHelper.stopScroll();
                }
                touching = false;
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
                animator.collapse(this);
                break;
        }
        // Touches in the thumb's vertical band are consumed here; all others fall back to default
        // handling.
        if(event.getY() > dragView.getTop() && event.getY() < dragView.getBottom()){
            dispatchToParent = false;
            return true;
        }else{
            dispatchToParent = true;
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        contentLeft = dragView.getLeft();
        contentTop = dragView.getTop();
    }

    public void applyDateAnimation(Animation animation){
        yearText.setText(currentYear);
        monthText.setText(currentMonth);
        dayText.setText(currentDay);
        dayText.clearAnimation();
        dayText.startAnimation(animation);
    }

    public void setOnVisibilityChangeListener(VisibilityListener listener){
        visibilityListener = listener;
    }


    /*********************************************************************************************
     * ScaleListener
     */
    @Override
    public void onScaleChanged(float scale,Animation animation) {
        // Stores the scale so that later date changes animate at the same size.
        this.scale = scale;
        applyDateAnimation(animation);
    }
    /**
     * ViewDragHelper callback
     */
    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == dragView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int topBound = getHeight() - dragView.getHeight();
            int result = Math.min(Math.max(top, getPaddingTop()), topBound);
            if(headerHelper != null && dragView.getHeight() > 0){
                // Offset of the thumb centre from this view's centre, positive below the centre.
                // Example: with a height of 1000, a thumb of 100 and top 700, this gives 700 - 500
                // + 50 = 250, and 250 * 3 / 100 = 7 is passed to startScroll. A centred thumb
                // gives 0, and top 0 gives -1350 / 100 = -13.
                int listCenterT = result - getHeight() / 2 + dragView.getHeight() / 2;
                headerHelper.startScroll(listCenterT * 3 / dragView.getHeight());
            }
            return result;
        }



        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == dragView) {

                // Returns the thumb to the position saved in onLayout; computeScroll drives the
                // motion.
                dragHelper.settleCapturedViewAt(contentLeft, contentTop);
                invalidate();
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range tells ViewDragHelper the child can be dragged along that axis when
            // it checks touch slop.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }
    }

}
