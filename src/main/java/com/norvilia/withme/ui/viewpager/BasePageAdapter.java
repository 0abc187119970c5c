/*
 * Pager adapter base whose page objects are the views themselves, so a view matches only itself.
 * Destroyed pages are released through ViewUtil before they are removed from the container.
 */
package com.norvilia.withme.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.withme.utils.ViewUtil;

public abstract class BasePageAdapter extends PagerAdapter
{
    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if (object != null && object instanceof View)
        {
            ViewUtil.releaseView((View) object);
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every item as gone makes the pager destroy and recreate all pages on
        // notifyDataSetChanged instead of reusing them.
        return POSITION_NONE;
    }
}
