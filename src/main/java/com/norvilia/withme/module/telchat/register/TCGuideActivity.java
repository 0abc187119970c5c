/*
 * Presents a three-page introductory pager with a three-dot indicator and an open button that
 * moves the user on to identity setup. Page swipes reach updateIndicator through the listener
 * registered in setupListeners. The button starts TCPersonSetActivity and closes this screen.
 */
package com.norvilia.withme.module.telchat.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;
import com.norvilia.withme.ui.viewpager.PlayViewPager;
import com.norvilia.withme.utils.ScreenUtils;

public class TCGuideActivity extends BaseBarActivity {

    private PlayViewPager viewPager;
    /**
     * One indicator view per page; its length has to match the adapter's count of 3.
     */
    private int[] indexIds = new int[]{R.id.index1, R.id.index2, R.id.index3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_guide_view);
        setIconsVisible(R.id.action_back);
        viewPager = (PlayViewPager) findViewTyped(R.id.guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter(this));
        setupListeners();
    }

    private void setupListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bindClick(R.id.guide_open, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "type" extra is added, so TCPersonSetActivity reads mode 0 and shows its
                // registration flow.
                Intent intent = new Intent(getBaseActivity(), TCPersonSetActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so leaving the setup screen
                // does not come back here.
                finish();
            }
        });
    }

    /**
     * Styles each dot by whether it matches the selected page: position 2, for example, makes
     * index3 7dp solid white and index1, index2 5dp translucent. requestLayout applies the size
     * change made in place on the layout params.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < indexIds.length; i++) {
            View view = findViewById(indexIds[i]);
            if (index == i) {
                view.setBackgroundResource(R.drawable.shape_circle_white);
                view.getLayoutParams().width = ScreenUtils.dpToPx(7);
                view.getLayoutParams().height = ScreenUtils.dpToPx(7);
                view.requestLayout();
            } else {
                view.setBackgroundResource(R.drawable.shape_circle_alpha_white);
                view.getLayoutParams().width = ScreenUtils.dpToPx(5);
                view.getLayoutParams().height = ScreenUtils.dpToPx(5);
                view.requestLayout();
            }
        }
    }

    /**
     * Static, so it keeps only the context passed in instead of an implicit reference to the
     * enclosing activity.
     */
    static class GuidePagerAdapter extends BasePageAdapter {

        private Context context;

        GuidePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            switch (position) {
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.pager_item_tc_guide1, container, false);
                    break;
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.pager_item_tc_guide2, container, false);
                    break;
                // Position 2, and any other value, inflates the third guide layout.
                default:
                    view = LayoutInflater.from(context).inflate(R.layout.pager_item_tc_guide3, container, false);
                    break;
            }
            // Added at full size and returned as the page's key object.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }
    }
}
