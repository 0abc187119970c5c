/*
 * Shows a three-page pager of guide screens with dot indicators, plus two buttons that both open
 * AddTwoPersonHouseActivity and close this screen. onCreate binds the views and attaches
 * GuidePageAdapter. The page-change listener keeps the dots in step with the selected page through
 * updateIndicator. The skip button differs only in first storing a flag with
 * UserStore.setSkipGuide(true), so later code can tell that the user chose to skip.
 */
package com.norvilia.withme.module.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.timeline.common.AddTwoPersonHouseActivity;
import com.norvilia.withme.module.welcome.adpater.GuidePageAdapter;
import com.norvilia.withme.ui.viewpager.PlayViewPager;

public class CreateGuideActivity extends BaseBarActivity {

    private LinearLayout emptyLayout;
    private PlayViewPager viewPager;
    private WMTextView buildHouseButton;
    private WMTextView skipGuideButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_guide);
        setIconsVisible(R.id.action_back);
        setLeftTitle("引导");
        emptyLayout = findViewTyped(R.id.empty_layout);
        emptyLayout.setVisibility(View.VISIBLE);

        viewPager = findViewTyped(R.id.viewpager);
        buildHouseButton = findViewTyped(R.id.build_house);
        skipGuideButton = findViewTyped(R.id.skip_guide);

        viewPager.setAdapter(new GuidePageAdapter(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 to 2 map to the dots index1 to index3. updateIndicator runs only on a
                // page change, so the dots shown before the first swipe are whatever the inflated
                // layout sets.
                updateIndicator(viewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        buildHouseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateGuideActivity.this, AddTwoPersonHouseActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so pressing back on the house
                // screen does not return here.
                finish();
            }
        });
        skipGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the next screen starts, so it is already stored when
                // that screen runs.
                UserStore.setSkipGuide(true);
                Intent intent = new Intent(CreateGuideActivity.this, AddTwoPersonHouseActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Highlights one dot. The dot whose index equals position gets the blue circle and every other
     * dot gets the translucent black one. For example, position 1 makes index2 blue and index1 and
     * index3 black. The three ids match GuidePageAdapter's fixed count of 3. A position outside
     * 0..2 leaves no dot highlighted.
     */
    private void updateIndicator(int position) {
        final int indics[] = new int[]{R.id.index1, R.id.index2, R.id.index3};
        for (int i = 0; i < indics.length; i++) {
            View view = findViewById(indics[i]);
            if (position == i)
                view.setBackgroundResource(R.drawable.shape_circle_blue);
            else
                view.setBackgroundResource(R.drawable.shape_circle_alpha_black);
        }
    }

}
