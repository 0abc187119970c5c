// Stand-in for the swipeable card stack library com.wenchao.cardstack, which is not served here, written from its callers: a FrameLayout holding the adapter's top cards; the top card follows the finger and is swiped away one at a time.
package com.wenchao.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards come from the adapter, from getCurrIndex() on; the top card is the last child. A change of
 * the adapter's data starts the stack again at its first item (the app's adapters keep the cards
 * from the current one on). Directions: 0 left-up, 1 right-up, 2 left-down, 3 right-down.
 */
public class CardStack extends FrameLayout {

    public interface CardEventListener {
        /** The finger is lifted after a drag; true swipes the top card away, false puts it back. */
        boolean swipeEnd(int direction, float distanceX, float distanceY);

        void swipeStart(int direction, float distanceX, float distanceY);

        void swipeContinue(int direction, float distanceX, float distanceY);

        /** The card at index was swiped away; getCurrIndex() is the next one. */
        void discarded(int direction, int index);

        /** The card at index is now the top card. */
        void topCardChanged(int direction, int index);

        /** The top card was tapped; data is the adapter's item for it. */
        void topCardTapped(Object data);
    }

    private Adapter adapter;
    private CardEventListener listener;
    private int currIndex = 0;
    private int visibleCardNum = 3;
    private int stackMargin = 0;
    /** Index 0 is the top card. */
    private final List<View> cards = new ArrayList<>();

    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            currIndex = 0;
            refresh();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public CardStack(Context context) {
        this(context, null);
    }

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        currIndex = 0;
        refresh();
    }

    public void setListener(CardEventListener listener) {
        this.listener = listener;
    }

    /** Each card below the top one sits this many pixels lower than the card above it. */
    public void setStackMargin(int margin) {
        stackMargin = margin;
        refresh();
    }

    public void setVisibleCardNum(int num) {
        visibleCardNum = num;
        refresh();
    }

    public int getCurrIndex() {
        return currIndex;
    }

    public View getTopView() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    private void refresh() {
        List<View> old = new ArrayList<>(cards);
        cards.clear();
        removeAllViews();
        for (int d = 0; adapter != null && d < visibleCardNum && currIndex + d < adapter.getCount(); d++) {
            View card = adapter.getView(currIndex + d, d < old.size() ? old.get(d) : null, this);
            if (card.getParent() instanceof ViewGroup) ((ViewGroup) card.getParent()).removeView(card);
            card.setTranslationX(0);
            card.setTranslationY(d * stackMargin);
            cards.add(card);
        }
        for (int d = cards.size() - 1; d >= 0; d--) {
            View card = cards.get(d);
            addView(card, card.getLayoutParams() != null ? card.getLayoutParams()
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private static int direction(float dx, float dy) {
        return (dx < 0 ? 0 : 1) + (dy < 0 ? 0 : 2);
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && getTopView() != null && Math.hypot(dx, dy) > touchSlop) {
            dragging = true;
            if (listener != null) listener.swipeStart(direction(dx, dy), dx, dy);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopView();
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return top != null;
            case MotionEvent.ACTION_MOVE:
                if (top != null && startDrag(ev)) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    if (listener != null) listener.swipeContinue(direction(dx, dy), dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (top == null) return true;
                if (dragging) {
                    dragging = false;
                    int direction = direction(dx, dy);
                    if (listener != null && listener.swipeEnd(direction, dx, dy)) {
                        int index = currIndex++;
                        // The swiped card vanishes at once on refresh, with no fly-off animation
                        // as in the card stack library.
                        refresh();
                        listener.discarded(direction, index);
                        listener.topCardChanged(direction, currIndex);
                    } else {
                        top.setTranslationX(0);
                        top.setTranslationY(0);
                    }
                } else if (listener != null) {
                    listener.topCardTapped(adapter.getItem(currIndex));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (top != null) {
                    top.setTranslationX(0);
                    top.setTranslationY(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
