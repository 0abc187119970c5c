/*
 * Adds row dragging to a FeatureListView by drawing a floating view over the list and hiding the
 * row underneath. The single touch listener is stored here and called from dispatchTouchEvent
 * before anything else, and it drives startDrag, dragTo and stopDrag in that order. floatView,
 * dragPosition, floatTop and touchOffset hold the drag state. A non-null floatView means a drag is
 * running, and stopDrag clears that state before it tells the DropListener.
 */
package com.norvilia.withme.module.publish.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.builders.BasePullRefreshBuilder;
import com.dalriria.uikit.view.FeatureListView;

/**
 * A list whose rows can be dragged to another place. A drag is started by the list's touch
 * listener (a DragSortController); while it lasts, a floating copy of the row (made by the
 * FloatViewManager) follows the finger and the row itself is not drawn. On release the
 * DropListener gets the old and the new position, both without header views.
 */
public class DragSortListView extends FeatureListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        /**
         * A view that looks like the row at position (header views included), or null for no drag.
         */
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private OnTouchListener touchListener;

    private View floatView;
    private int dragPosition = -1;      // list position of the dragged row, header views included
    private int floatLeft;
    private int floatTop;               // top of the floating row in list coordinates
    private int touchOffset;            // touch y minus the row's top when the drag started

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the pull-to-refresh builder through FeatureListView's feature mechanism.
     */
    public void setPullBuilder(BasePullRefreshBuilder<? super BaseListView> builder) {
        addFeature(builder);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setFloatViewManager(FloatViewManager floatViewManager) {
        this.floatViewManager = floatViewManager;
    }

    /**
     * The listener sees every touch of the list before its rows and the list itself do.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener is stored here instead of being passed to the superclass, so
        // dispatchTouchEvent is what calls it.
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An event the listener consumes reaches neither the rows nor the list's own scrolling.
        if (touchListener != null && touchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether a row is being dragged.
     */
    public boolean isSwapping() {
        return floatView != null;
    }

    /**
     * Starts dragging the row at position (header views included), touched at y.
     */
    public boolean startDrag(int position, int y) {
        // Only one drag runs at a time, and none without a FloatViewManager.
        if (floatView != null || floatViewManager == null) {
            return false;
        }
        // Rows that are off screen cannot be dragged.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        // The floating view is never added as a child, so it is measured and laid out here to the
        // row's size to make it drawable.
        view.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        view.layout(0, 0, row.getWidth(), row.getHeight());
        floatView = view;
        dragPosition = position;
        floatLeft = row.getLeft();
        // The offset is clamped to the row. Example: row top 200, height 80 and a touch at 230
        // give offset 30, so the floating row starts at 200, exactly over the row.
        touchOffset = Math.max(0, Math.min(y - row.getTop(), row.getHeight()));
        floatTop = y - touchOffset;

        // Whoever had this touch so far (a row, the list's scrolling) lets go of it.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, y, 0);
        // The cancel goes to the superclass directly, so the touch listener never sees it and
        // stopDrag is not triggered.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            // Keeps a parent container from intercepting the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    /**
     * Moves the floating row with the touch at y; near the top or bottom edge the list scrolls.
     */
    public void dragTo(int y) {
        if (floatView == null) {
            return;
        }
        floatTop = y - touchOffset;
        // Example: height 600 gives edge 100. At y 40 the list scrolls 60 up and at y 560 it
        // scrolls 60 down, each over 50 ms; in between it does not scroll.
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(y - edge, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(y - (getHeight() - edge), 50);
        }
        invalidate();
    }

    /**
     * Ends the drag. With drop, the row goes to the place under the middle of the floating row;
     * otherwise it stays where it was.
     */
    public void stopDrag(boolean drop) {
        if (floatView == null) {
            return;
        }
        int from = dragPosition;
        int to = drop ? dropPosition() : from;
        // The state is cleared before the listener runs, so the listener already sees a list that
        // is not dragging.
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        dragPosition = -1;
        invalidate();
        if (dropListener != null) {
            // The positions lose the header views: with one header, 3 to 5 arrives as 2 to 4. A
            // cancel still calls the listener, with from equal to to.
            dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
        }
    }

    private int dropPosition() {
        // This is the middle of the floating row; its height comes from the layout done in
        // startDrag.
        int y = floatTop + floatView.getHeight() / 2;
        int position = dragPosition;
        int count = getChildCount();
        if (count > 0) {
            // Above the first child, the row drops at the first visible position. Below all
            // children it drops at the last visible one. Otherwise it drops at the first child
            // whose bottom is below y. Example: with first visible 0, bottoms 80, 160 and 240, and
            // y 120, the result is position 1.
            if (y < getChildAt(0).getTop()) {
                position = getFirstVisiblePosition();
            } else {
                position = getFirstVisiblePosition() + count - 1;
                for (int i = 0; i < count; i++) {
                    if (y < getChildAt(i).getBottom()) {
                        position = getFirstVisiblePosition() + i;
                        break;
                    }
                }
            }
        }
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        // Clamped so the row never lands on a header or a footer.
        return Math.max(first, Math.min(position, last));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The dragged row is not drawn, which leaves its slot empty while the copy floats.
        if (floatView != null && getFirstVisiblePosition() + indexOfChild(child) == dragPosition) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it lies on top. The save and restore keep the translation
        // away from later drawing.
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatLeft, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
