/*
 * Hosts the GuidePageAdapter pages in a PlayViewPager and keeps three dots in step with the
 * selected page. Only onPageSelected is used. The first updateIndicator(0) call is needed because
 * no selection event arrives for the page shown at start. The start button clears the guide flag
 * before leaving, so the guide is not shown again, then opens login and finishes this screen.
 */
package com.norvilia.withme.module.welcome;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.welcome.adpater.GuidePageAdapter;
import com.norvilia.withme.ui.viewpager.PlayViewPager;
import com.norvilia.withme.utils.LoginRedirect;

/**
 * Intro pages shown by SplashActivity to a logged-out user while PublicPrefs.shouldShowGuide;
 * the start button turns the guide off and opens the login screen.
 */
public class GuideActivity extends BaseActivity {

    private PlayViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_view);

        viewPager = findViewTyped(R.id.viewpager);
        viewPager.setAdapter(new GuidePageAdapter(this));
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
        updateIndicator(0);

        bindClick(R.id.start_use, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicPrefs.setShowGuide(false);
                LoginRedirect.startLogin(getBaseActivity());
                // Finishing removes the guide from the back stack, so pressing back from login
                // does not return here.
                finish();
            }
        });
    }

    /**
     * One dot per page of GuidePageAdapter (3).
     */
    private void updateIndicator(int position) {
        // Every dot is repainted on each call, so the dot that was blue before is reset. For
        // position 1, index2 turns blue, and index1 and index3 turn translucent black.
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
