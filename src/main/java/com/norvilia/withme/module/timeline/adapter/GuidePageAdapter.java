/*
 * Supplies a fixed three-page guide to a pager, inflating one layout for each of positions 0 to 2
 * and adding it to the container at full size.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;

public class GuidePageAdapter extends BasePageAdapter {

    private LayoutInflater inflater;

    public GuidePageAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.pager_item_empty_withme2,container,false);
                break;
            case 1:
                view = inflater.inflate(R.layout.pager_item_empty_withme3,container,false);
                break;
            case 2:
                view = inflater.inflate(R.layout.pager_item_empty_withme4,container,false);
                break;
            default:
                break;
        }
        // -1, -1 are ViewGroup.LayoutParams.MATCH_PARENT for width and height, so each guide page
        // fills the pager.
        container.addView(view,-1,-1);
        return view;
    }

}
