/*
 * Base feature list view that turns off overscroll effects, offers a positioned selection that
 * works across platform versions, and keeps an attachment flag that isDetached reads.
 */
package com.norvilia.withme.ui.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.uikit.view.FeatureListView;

public class WMFeatureListView extends FeatureListView {

    public WMFeatureListView(Context context) {
        this(context, null);
    }

    public WMFeatureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public WMFeatureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public void setSelectionFromTopCompat(int position, int y) {
        // From Lollipop up, the direct call is used. Older versions jump to the row and then
        // smooth-scroll over 10 ms to bring it to offset y.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            super.setSelectionFromTop(position, y);
        } else {
            super.setSelection(position);
            super.smoothScrollToPositionFromTop(position, y, 10);
        }
    }

    /**
     * Starts true, so a view that was never attached does not report itself as detached.
     */
    boolean attached = true;

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * True after onDetachedFromWindow, until onAttachedToWindow sets attached back to true.
     */
    public boolean isDetached() {
        // Also requires a non-null context before reporting detached.
        return !attached && getContext() != null;
    }
}
