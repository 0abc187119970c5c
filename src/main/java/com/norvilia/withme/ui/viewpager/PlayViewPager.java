/*
 * ViewPager that swaps in a ScaledScroller by reflection, so page changes animate over a scaled
 * duration that starts at 2.5 and is adjustable later. It also steps through pages like a
 * slideshow. scrollToNext moves one page in the current direction and, when cycling is on, turns
 * back at either end.
 */
package com.norvilia.withme.ui.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.norvilia.withme.ui.view.ScaledScroller;

import java.lang.reflect.Field;

public class PlayViewPager extends ViewPager
{
    /**
     * 1 steps forward and 0 steps backward; scrollToNext flips the value at the ends.
     */
    private int direction = 1;
    private ScaledScroller scroller;
    private boolean cycleEnabled = true;

    public PlayViewPager(Context context)
    {
        super(context);
        initialize();
    }

    public PlayViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        replaceScroller();
        if (scroller != null)
        {
            scroller.setDurationScale(2.5f);
        }
    }

    public void setDurationFactor(float factor)
    {
        if (scroller != null)
        {
            scroller.setDurationScale(factor);
        }
    }

    // Swaps the pager's private scroller for one with an adjustable duration
    private void replaceScroller()
    {
        try
        {
            // If either private field is missing, the exception is printed and scroller stays
            // null, so setDurationFactor and the default scale do nothing.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // The pager's own static interpolator is reused, so only the duration changes and the
            // easing curve stays the same.
            scroller = new ScaledScroller(getContext(), (Interpolator) interpolator.get(null));
            mScroller.set(this, scroller);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setCycle(boolean enable)
    {
        this.cycleEnabled = enable;
    }

    public void scrollToNext()
    {
        PagerAdapter adapter = getAdapter();
        int current = getCurrentItem();
        if (adapter != null)
        {
            int count = adapter.getCount();
            // A pager with zero or one page has nowhere to move.
            if (count > 1)
            {
                // Example with 3 pages, going forward from item 2: the target is 3, which equals
                // count, so with cycling on the pager turns around and moves to item 1.
                int targetPosition = direction == 0 ? current - 1 : current + 1;
                // With cycling off, an out-of-range target leaves both the page and the direction
                // unchanged.
                if (targetPosition < 0)
                {
                    if (cycleEnabled)
                    {
                        direction = 1;
                        setCurrentItem(1, true);
                    }
                }
                else if (targetPosition == count)
                {
                    if (cycleEnabled)
                    {
                        direction = 0;
                        setCurrentItem(count - 2, true);
                    }
                }
                else
                {
                    setCurrentItem(targetPosition, true);
                }
            }
        }
    }
}
