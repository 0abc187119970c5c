/*
 * Draws a copy of the section header row for the section at the top of the list after the list has
 * drawn, so the header stays visible while its rows scroll by. afterDraw finds that section by
 * walking back from the first visible adapter position to the nearest row whose view type the
 * adapter marks as pinned. It pushes the copy up when the next header reaches it and draws a
 * fading shadow under it. bindPinnedView keeps one cached row view and rebinds it when the
 * position, adapter or data changes.
 */
package com.norvilia.withme.ui.listview.feature;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dalriria.uikit.feature.abs.AbsFeature;
import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.callback.DrawCallback;

/**
 * Pinned section headers for a list whose adapter is a ListFeature: the header row of the section
 * at the top of the list stays drawn at the top, pushed up by the next header, with a shadow under
 * it (setShadowVisible).
 */
public class ShadowFeature extends AbsFeature<BaseListView> implements DrawCallback {

    private boolean shadowVisible = true;
    private final Paint shadowPaint = new Paint();
    private final int shadowHeight;
    private View pinnedView;
    /**
     * Adapter position the cached view shows; -1 forces a rebind at the next draw and is set by
     * the data observer.
     */
    private int pinnedPosition = -1;
    private int pinnedType = -1;
    private ListAdapter pinnedAdapter;

    public ShadowFeature(Context context) {
        super(context);
        shadowHeight = (int) (4 * context.getResources().getDisplayMetrics().density);
        // Fades from black at 0x40 alpha at the top to transparent at shadowHeight, 4 dp below.
        shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, Color.argb(0x40, 0, 0, 0), Color.TRANSPARENT,
                Shader.TileMode.CLAMP));
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        if (getHost() != null) {
            getHost().invalidate();
        }
    }

    @Override
    public void beforeDraw(Canvas canvas) {
    }

    @Override
    public void afterDraw(Canvas canvas) {
        BaseListView list = getHost();
        if (list == null || list.getAdapter() == null || list.getChildCount() == 0) {
            return;
        }
        ListAdapter adapter = list.getAdapter();
        int headers = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            // List header rows come before adapter positions, so their count is subtracted from
            // the first visible position below.
            headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof ListFeature)) {
            return;
        }
        ListFeature feature = (ListFeature) adapter;
        int first = list.getFirstVisiblePosition() - headers;
        if (first < 0 || first >= adapter.getCount()) {
            return;
        }
        int section = first;
        // Walks back to the nearest header row; if there is none at or above the first visible
        // row, nothing is pinned.
        while (section >= 0 && !feature.isPinned(adapter.getItemViewType(section))) {
            section--;
        }
        if (section < 0) {
            return;
        }
        // The header itself is on screen and not scrolled past: nothing to pin
        if (section == first && list.getChildAt(0).getTop() >= list.getPaddingTop()) {
            return;
        }
        View view = bindPinnedView(list, adapter, section);
        int offset = 0;
        for (int i = 1; i < list.getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && feature.isPinned(adapter.getItemViewType(position))) {
                // Push-up example: a pinned view 60 px high and the next header 40 px below the
                // top padding give offset -20, so the copy slides up as that header arrives.
                int nextTop = list.getChildAt(i).getTop() - list.getPaddingTop();
                if (nextTop < view.getHeight()) {
                    offset = nextTop - view.getHeight();
                }
                // Only the first header below the top row matters.
                break;
            }
        }
        int save = canvas.save();
        canvas.translate(list.getPaddingLeft(), list.getPaddingTop() + offset);
        // The clip keeps the drawing within the row height plus the shadow band, if shown.
        canvas.clipRect(0, 0, view.getWidth(), view.getHeight() + (shadowVisible ? shadowHeight : 0));
        view.draw(canvas);
        if (shadowVisible) {
            canvas.translate(0, view.getHeight());
            canvas.drawRect(0, 0, view.getWidth(), shadowHeight, shadowPaint);
        }
        canvas.restoreToCount(save);
    }

    private View bindPinnedView(BaseListView list, ListAdapter adapter, int position) {
        int type = adapter.getItemViewType(position);
        if (pinnedAdapter != adapter) {
            // A change of the data rebinds the pinned row
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    pinnedPosition = -1;
                }

                @Override
                public void onInvalidated() {
                    pinnedPosition = -1;
                }
            });
        }
        if (pinnedView == null || pinnedPosition != position || pinnedAdapter != adapter) {
            // The cached view is passed as convertView only when it came from the same adapter
            // with the same view type.
            pinnedView = adapter.getView(position, type == pinnedType && pinnedAdapter == adapter ? pinnedView : null, list);
            pinnedPosition = position;
            pinnedType = type;
            pinnedAdapter = adapter;
        }
        int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        // Measured on every draw to the list's width inside its padding with free height, and laid
        // out at the origin so draw can place it by translation.
        pinnedView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        return pinnedView;
    }

    /**
     * The adapter of a list with pinned section headers.
     */
    public interface ListFeature {
        /**
         * Whether rows of this view type are section headers.
         */
        boolean isPinned(int viewType);
    }
}
