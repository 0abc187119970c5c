/*
 * Pager adapter for the three guide pages. Each position inflates its own layout, adds it to the
 * container and resizes it relative to the screen height. The count is fixed at 3, matching the
 * three indicator dots in CreateGuideActivity.
 */
package com.norvilia.withme.module.welcome.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;
import com.norvilia.withme.utils.ScreenUtils;

public class GuidePageAdapter extends BasePageAdapter {

    /**
     * Created once from the constructor's context and reused for every page.
     */
    private LayoutInflater inflater;

    public GuidePageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Only positions 0, 1 and 2 set a view, which covers every position the pager asks for
        // with a count of 3.
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.pager_item_empty_withme2, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.pager_item_empty_withme3, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.pager_item_empty_withme4, container, false);
                break;
        }
        // The view is added first so that addView installs MATCH_PARENT × WRAP_CONTENT params. The
        // next lines then overwrite the heights on those params.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image gets 3/8 of the screen height and the whole page 2/3. For example, a 1920 px
        // screen gives 720 px and 1280 px. requestLayout applies the changed params.
        view.findViewById(R.id.img).getLayoutParams().height = (int) (ScreenUtils.screenHeight * 3.0F / 8.0F);
        view.getLayoutParams().height = (int) (ScreenUtils.screenHeight * 2.0F / 3.0F);
        view.requestLayout();
        return view;
    }

}
