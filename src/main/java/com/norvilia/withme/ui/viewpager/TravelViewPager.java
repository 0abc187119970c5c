/*
 * Pager with a fade-and-zoom page transition and tap detection. onPageScrolled records the page a
 * scroll started from and calls transformPages. The incoming right page is pinned in place while
 * it fades in, and the left page is pinned, zoomed and faded out, both on hardware layers. Once
 * the offset settles near zero, layers are cleared, state returns to IDLE and nearby pages are
 * reset. Page views come only from an adapter that implements PageViewProvider; with any other
 * adapter no transform happens.
 */
package com.norvilia.withme.ui.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TravelViewPager extends PlayViewPager
{
    /**
     * Scratch values recomputed on every frame; they carry nothing between frames.
     */
    private float translationX;
    private float scale;

    private State state = State.IDLE;
    private View.OnClickListener clickListener;
    /**
     * The page the current scroll began on, captured when a scroll starts from rest.
     */
    private int lastPosition = 0;
    /**
     * The scale the leaving page reaches at a full offset of 1.
     */
    private float maxScale = 1.3f;
    private PageViewProvider pageAdapter;
    private TouchRecord touchRecord = new TouchRecord();

    public TravelViewPager(Context context)
    {
        super(context);
        setupDuration();
    }

    public TravelViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupDuration();
    }

    private void setupDuration()
    {
        // Ten times the normal duration; the parent constructor has already set 2.5, and this call
        // replaces it.
        setDurationFactor(10.0f);
    }

    public void setOnViewPagerClickListener(View.OnClickListener onViewPagerClickListener)
    {
        this.clickListener = onViewPagerClickListener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);
        if (adapter instanceof PageViewProvider)
        {
            this.pageAdapter = (PageViewProvider) adapter;
        }
    }

    /**
     * Does nothing while IDLE, so pages are transformed only during a scroll that onPageScrolled
     * has registered.
     */
    private void transformPages(View leftPage, View rightPage, float positionOffset, float positionOffsetPixel)
    {
        if (state != State.IDLE)
        {
            if (rightPage != null && nonNullView(rightPage) != null)
            {
                setHardwareLayer(rightPage, true);
                // The right page would sit at width plus margin minus the scrolled pixels, and
                // this translation subtracts exactly that, so the page stays at the left edge.
                translationX = -getWidth() - getPageMargin() + positionOffsetPixel;
                rightPage.setTranslationX(translationX);
                nonNullView(rightPage).setAlpha(positionOffset);
            }
            if (leftPage != null && nonNullView(leftPage) != null)
            {
                setHardwareLayer(leftPage, true);
                translationX = positionOffsetPixel;
                // The scale grows linearly from 1 to maxScale; at an offset of 0.5 with maxScale
                // 1.3 it is 1.15.
                scale = 1 + (maxScale - 1) * positionOffset;
                leftPage.setTranslationX(translationX);
                leftPage.setScaleX(scale);
                leftPage.setScaleY(scale);
                nonNullView(leftPage).setAlpha(1 - positionOffset);
            }
        }
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // lastPosition is updated only at the start of a scroll from rest, so it keeps the
        // starting page for the whole gesture.
        if (state == State.IDLE && positionOffset > 0)
        {
            lastPosition = getCurrentItem();
        }
        // Only IDLE versus non-IDLE affects transformPages; the two moving states are not told
        // apart there.
        state = (position == lastPosition ? State.GOING_RIGHT : State.GOING_LEFT);
        transformPages(getPageView(position), getPageView(position + 1), positionOffset, positionOffsetPixels);
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // A float offset below 0.0001 counts as settled. The reset runs after super so that it
        // undoes this frame's transforms once the pager has come to rest.
        if (isSettled(positionOffset))
        {
            clearLayerTypes();
            state = State.IDLE;
            resetPageTransforms();
        }
    }

    private boolean isSettled(float positionOffset)
    {
        return Math.abs(positionOffset) < 0.0001;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                touchRecord.downTime = System.currentTimeMillis();
                touchRecord.downX = ev.getX();
                touchRecord.downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            {
                // A click needs a touch held longer than 20 ms and shorter than 2000 ms that moves
                // less than 10 pixels on each axis. The event still goes to super, so swipes keep
                // working.
                if (System.currentTimeMillis() - touchRecord.downTime > 20
                        && System.currentTimeMillis() - touchRecord.downTime < 2000 && Math.abs(ev.getX() - touchRecord.downX) < 10
                        && Math.abs(ev.getY() - touchRecord.downY) < 10 && clickListener != null)
                {
                    clickListener.onClick(this);
                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private View nonNullView(View view)
    {
        return view == null ? null : view;
    }

    public View getPageView(int index)
    {
        // Returns null when the adapter is not a PageViewProvider, which makes every transform and
        // reset skip that page.
        return pageAdapter == null ? null : pageAdapter.getPageView(index);
    }

    public void resetPageTransforms()
    {
        // Covers two pages on each side of the current one. Indices past the last page go to the
        // provider unchanged.
        int minIdx = getCurrentItem() - 2;
        int maxIdx = getCurrentItem() + 2;
        for (int i = minIdx; i <= maxIdx; i++)
        {
            if (i < 0)
            {
                // Clamping jumps the loop straight to page 0 instead of visiting each negative
                // index.
                i = 0;
            }
            View cView = getPageView(i);
            if (cView != null && nonNullView(cView) != null)
            {
                cView.setTranslationX(0);
                cView.setScaleX(1);
                cView.setScaleY(1);
                nonNullView(cView).setAlpha(1);
            }
        }
    }

    private void clearLayerTypes()
    {
        // Clears the layers of every child, not only the two pages that were transformed.
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child.getLayerType() != LAYER_TYPE_NONE)
            {
                child.setLayerType(LAYER_TYPE_NONE, null);
            }
        }
    }

    private void setHardwareLayer(View view, boolean hardware)
    {
        int targetLayer = hardware ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE;
        // The layer is changed only when it differs, which avoids calling setLayerType on every
        // frame.
        if (targetLayer != view.getLayerType())
        {
            view.setLayerType(targetLayer, null);
        }
    }

    public enum State
    {
        IDLE, GOING_LEFT, GOING_RIGHT
    }

    /**
     * Time and position of the last ACTION_DOWN, which are compared on ACTION_UP.
     */
    static class TouchRecord
    {
        long downTime;
        float downX;
        float downY;
    }
}
