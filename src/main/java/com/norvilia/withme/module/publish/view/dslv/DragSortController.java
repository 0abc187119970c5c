/*
 * Turns touches on a DragSortListView into drag calls and supplies the image of the floating row.
 * Every event goes first to a GestureDetector, whose onDown looks for a visible drag handle under
 * the finger and asks the list to start a drag. Once the list reports isSwapping, onTouch consumes
 * the events and turns move, up and cancel into dragTo and stopDrag. sortEnabled and dragInitMode
 * decide whether a down may start a drag at all.
 */
package com.norvilia.withme.module.publish.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Starts and ends the drags of a DragSortListView. A touch on a row's drag handle (the view with
 * dragHandleId) starts a drag when the drag init mode is 0 (at once, on down); moving the finger
 * moves the row, lifting it drops the row. It is the list's touch listener and makes the floating
 * copy of the dragged row. Rows cannot be removed by this list.
 */
public class DragSortController extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView dslv;
    private final int dragHandleId;
    private final GestureDetector detector;

    private int dragInitMode = 0;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int backgroundColor;

    public DragSortController(DragSortListView dslv, int dragHandleId, int clickRemoveId, int flingHandleId) {
        this.dslv = dslv;
        this.dragHandleId = dragHandleId;
        // The detector calls back into this object's onDown.
        this.detector = new GestureDetector(dslv.getContext(), this);
    }

    public void setRemoveEnabled(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    /**
     * Background of the floating row.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getDragInitMode() {
        return dragInitMode;
    }

    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // The detector sees the event first. A down can therefore start a drag and be consumed by
        // the code below in the same call.
        detector.onTouchEvent(ev);
        if (!dslv.isSwapping()) {
            // With no drag running, the list handles the touch as usual.
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                dslv.dragTo((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger drops the row where it is; a cancel puts it back where it
                // was.
                dslv.stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                dslv.stopDrag(false);
                break;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // With any other mode, this class starts no drag on its own.
        if (dragInitMode == 0) {
            int position = startDragPosition(ev);
            if (position != -1) {
                startDragming(position, ev);
            }
        }
        return true;
    }

    /**
     * The list position (header views included) whose drag handle is under the touch, or -1.
     */
    public int startDragPosition(MotionEvent ev) {
        // With sorting disabled, no handle is ever hit.
        return sortEnabled ? viewIdHitPosition(ev, dragHandleId) : -1;
    }

    /**
     * Starts the drag of the row at position (header views included) from the touch ev.
     */
    public boolean startDragming(int position, MotionEvent ev) {
        return dslv.startDrag(position, (int) ev.getY());
    }

    /**
     * The list position (header views included) of the row whose view with the given id is
     * under the touch, or -1.
     */
    public int viewIdHitPosition(MotionEvent ev, int id) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = dslv.pointToPosition(x, y);
        // Header rows, footer rows and touches outside any row give -1.
        if (position == AdapterView.INVALID_POSITION || position < dslv.getHeaderViewsCount()
                || position >= dslv.getCount() - dslv.getFooterViewsCount()) {
            return -1;
        }
        // The child index is the position minus the first visible position.
        View row = dslv.getChildAt(position - dslv.getFirstVisiblePosition());
        View target = row == null ? null : row.findViewById(id);
        // A missing or hidden handle cannot start a drag.
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return -1;
        }
        int[] listLocation = new int[2];
        int[] targetLocation = new int[2];
        dslv.getLocationInWindow(listLocation);
        target.getLocationInWindow(targetLocation);
        // Converts the handle's place into list coordinates, where the touch already is. Example:
        // with the list at window y 100 and a handle at window y 340 that is 40 high, top is 240,
        // so y 250 hits and y 280 does not.
        int left = targetLocation[0] - listLocation[0];
        int top = targetLocation[1] - listLocation[1];
        if (x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight()) {
            return position;
        }
        return -1;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = dslv.getChildAt(position - dslv.getFirstVisiblePosition());
        // A row that is not on screen or not yet laid out gives no image, and then the drag does
        // not start.
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        // Takes a snapshot of the row at its current size, which the ImageView shows over
        // backgroundColor.
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView view = new ImageView(dslv.getContext());
        view.setBackgroundColor(backgroundColor);
        view.setImageBitmap(bitmap);
        return view;
    }

    /**
     * Drops the snapshot from the view. The cast holds for views made by onCreateFloatView.
     */
    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
    }
}
