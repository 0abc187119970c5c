/*
 * The scroll position is kept in scrollOffset, in pixels, not in the View's own scroll. onDraw
 * places item i at the centre plus i rows minus that offset. On release, a tap snaps to the tapped
 * row and a fling hands the offset to the Scroller. computeScroll feeds the Scroller's positions
 * back through scrollTo. Once the Scroller stops, the settling flag makes it snap to the nearest
 * row and, when the offset lines up, select that row.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel of text items: the selected item sits in the middle row, drawn larger.
 * Dragging or flinging scrolls it (onScrolled on each new middle item); when it comes to rest on
 * an item, that item is selected and onItemSelected is called. setSelection selects without a
 * callback.
 */
public class WheelView extends View {

    private final List<String> data = new ArrayList<>();
    private int selectedIndex;
    // Content scroll: the middle row shows the item at scrollOffset / itemHeight
    private float scrollOffset;
    /**
     * The index last sent to onScrolled, so each middle item is reported once per visit; it is -1
     * before any data.
     */
    private int lastScrolledIndex = -1;
    private int offset = 2;
    private float normalFont = 14;
    private float selectedFont = 18;
    /**
     * 40 dp per row in pixels, fixed at construction.
     */
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    /**
     * True while a fling or snap is running, so computeScroll knows to snap and select once the
     * scroller stops.
     */
    private boolean settling;
    private OnSelectListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        // A copy is kept, so later changes to the caller's list don't show here.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Any running fling or snap is cancelled so that it can't select an index in the new list.
        scroller.forceFinished(true);
        settling = false;
        // Keeps the earlier index, clamped to the size of the new list.
        setSelection(selectedIndex);
    }

    public void setSelection(int index) {
        // Clamped to 0 through size - 1. With an empty list the inner min gives -1 and the max
        // turns it into 0, which getSelectedText treats as out of range.
        selectedIndex = Math.max(0, Math.min(index, data.size() - 1));
        scrollOffset = selectedIndex * itemHeight;
        // Setting lastScrolledIndex to the same value keeps the next drag from reporting the item
        // already in the middle.
        lastScrolledIndex = selectedIndex;
        invalidate();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSelectedText() {
        return selectedIndex >= 0 && selectedIndex < data.size() ? data.get(selectedIndex) : "";
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setNormalFont(float sp) {
        normalFont = sp;
        invalidate();
    }

    public void setSelectedFont(float sp) {
        selectedFont = sp;
        invalidate();
    }

    /**
     * Rows shown above and below the middle one.
     */
    protected void setVisibleOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the middle row plus offset rows on each side; for example, offset 2
        // gives 5 rows, which is 200 dp plus padding.
        int height = itemHeight * (offset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // Rounding picks the item whose row is nearest the centre, so during a drag the highlight
        // moves on at half a row.
        int middle = Math.round(scrollOffset / itemHeight);
        paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            // Rows lying more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            boolean selected = i == middle;
            paint.setColor(selected ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    selected ? selectedFont : normalFont, getResources().getDisplayMetrics()));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline by the midpoint of ascent and descent so the text is centred on
            // y.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the wheel takes no touches, so they go to the default handling.
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers the offset, which brings earlier items into the
                // middle; scrollTo clamps the result.
                scrollTo(scrollOffset - (event.getY() - lastY));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // The tracker is recycled on each release and obtained again at the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                // A release within 200 ms of the press and slower than 100 px/s counts as a tap; a
                // cancel always flings.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 200
                        && Math.abs(velocity) < 100) {
                    // A tap above or below the middle row moves that row into the middle
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // With 120-pixel rows, a tap 130 pixels below the centre rounds to 1 row and
                    // brings the next item up. settleTo clamps any row past the ends.
                    settleTo(Math.round(scrollOffset / itemHeight) + rows);
                } else {
                    // The Scroller's y is the offset, so the finger velocity is negated: a
                    // downward fling moves towards earlier items, within 0 to maxOffset. The fling
                    // does not stop on a row, and computeScroll corrects that afterwards.
                    scroller.fling(0, Math.round(scrollOffset), 0, -velocity, 0, 0, 0, maxOffset());
                    settling = true;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the offset and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            invalidate();
        } else if (settling) {
            int index = Math.round(scrollOffset / itemHeight);
            // When the offset is off a row boundary, a 200 ms snap to the nearest row starts, and
            // the frame after it ends arrives here lined up.
            if (Math.round(scrollOffset) != index * itemHeight) {
                settleTo(index);
            } else {
                settling = false;
                // Selection through the listener happens only here, after motion stops on a row;
                // setSelection never reaches it.
                selectedIndex = index;
                if (listener != null) {
                    listener.onItemSelected(index, getSelectedText());
                }
            }
        }
    }

    private void settleTo(int index) {
        // Clamped, so a tap past the first or last item snaps to that end.
        index = Math.max(0, Math.min(index, data.size() - 1));
        int from = Math.round(scrollOffset);
        // Scrolls by the distance to the row's offset over 200 ms; for example, from 130 to row 3
        // with 40-pixel rows moves by -10.
        scroller.startScroll(0, from, 0, index * itemHeight - from, 200);
        settling = true;
        invalidate();
    }

    private int maxOffset() {
        // The offset of the last item; it is 0 for an empty or one-item list.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private void scrollTo(float y) {
        // Clamped so the content can't be dragged past the first or last item.
        scrollOffset = Math.max(0, Math.min(y, maxOffset()));
        int index = Math.round(scrollOffset / itemHeight);
        // The size check covers an empty list, where the clamped offset 0 gives index 0 with no
        // item behind it.
        if (index != lastScrolledIndex && index < data.size()) {
            lastScrolledIndex = index;
            if (listener != null) {
                listener.onScrolled(index, data.get(index));
            }
        }
        invalidate();
    }

    public interface OnSelectListener {
        void onItemSelected(int index, String text);

        void onScrolled(int index, String text);
    }
}
