/*
 * Hosts a swipeable pager of detail pages and a shared action bar whose buttons the visible page
 * configures. A caller passes a list of page descriptors and a start index; very long lists are
 * cut to a window around that index before they go into the intent. Only the fragment on the
 * current page may bind the action bar. It is also remembered as the target for key presses, which
 * it gets to handle before the activity does. Removing the last page closes the screen.
 */
package com.norvilia.withme.module.detailFix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.app.base.PageType;
import com.norvilia.withme.module.detailFix.adapter.BaseBao;
import com.norvilia.withme.module.detailFix.details.BaseDetailFragment;
import com.norvilia.withme.module.detailFix.details.EventCor;

import java.util.ArrayList;
import java.util.List;

public class FixDetailActivity extends BaseActivity {
    private final String tag = "FixDetailActivity";
    private static final String key_list = "page_list", key_index = "index";

    /**
     * A null or empty list starts nothing. Lists of 400 pages or fewer are passed whole, and the
     * index is left unchanged.
     */
    public static void start(Context from, int index, List<PageType> pages) {
        if (pages == null || pages.isEmpty()) return;
        ArrayList<PageType> list = new ArrayList<>();
        // keep at most 200 pages on each side of the index
        if(pages.size() > 400)
        {
            // The index is rebased into the window. For example, with 1000 pages and index 600, s
            // is 400 and pages 400 to 799 are kept, so the new index is 200. With index 50, s is 0
            // and pages 0 to 249 are kept, so the index stays 50.
            int s = Math.max(0,index - 200);
            list.addAll(pages.subList(s, Math.min(pages.size(), index + 200)));
            index -=s;
        }
        else
        {
            list.addAll(pages);
        }
        Intent intent = new Intent(from, FixDetailActivity.class);
        intent.putExtra(key_list, list);
        intent.putExtra(key_index, index);
        from.startActivity(intent);
    }

    /**
     * A single page is wrapped in a one-element list so that it takes the same path as the list
     * version.
     */
    public static void start(Context from, PageType page) {
        ArrayList<PageType> pages = new ArrayList<>();
        pages.add(page);
        start(from, 0, pages);
    }


    private ViewPager viewPager;
    private FixDetailPagerAdapter pagerAdapter;
    private BaseDetailFragment currentFragment;

    private View actionBar;
    private LinearLayout menuContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_home_detail);
        bindUploadService();

        // The action bar starts hidden. bindActionItems shows it only when the current fragment's
        // EventCor asks for it.
        actionBar = setViewVisible(R.id.detail_actionbar, false);
        menuContainer = (LinearLayout) findChildView(actionBar, R.id.menu_container);
        viewPager = findViewTyped(R.id.viewpager);
        pagerAdapter = new FixDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a fragment already cached for the selected position is refreshed. Its
                // refreshEventCor presumably leads back into bindActionItems for that fragment.
                if (pagerAdapter.getCachedFragment(position) != null) {
                    pagerAdapter.getCachedFragment(position).refreshEventCor();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: {
                        // A second refresh runs when scrolling settles, on the fragment at the
                        // current item.
                        pagerAdapter.getCachedFragment(viewPager.getCurrentItem()).refreshEventCor();
                        break;
                    }
                }
            }
        });
        loadPages();
    }

    public void loadPages() {
        List<PageType> pages = (List<PageType>) getIntent().getSerializableExtra(key_list);
        // A negative stored index is clamped to 0. Selecting the page must come after setPages, so
        // that the adapter already has a count covering the index.
        int page = Math.max(getIntent().getIntExtra(key_index, 0), 0);
        pagerAdapter.setPages(pages);
        viewPager.setCurrentItem(page);
    }

    /**
     * A call from any fragment other than the one cached at the current item is ignored. This
     * keeps off-screen pages, which the pager also creates, from taking over the bar.
     */
    public void bindActionItems(BaseDetailFragment detailFragment, EventCor eventCor) {
        if (isDestroyedOrFinishing() || actionBar == null) return;
        if (pagerAdapter.getCachedFragment(viewPager.getCurrentItem()) != detailFragment)
            return;
        this.currentFragment = detailFragment;
        // Every menu button is hidden first. Only the ids listed in the EventCor are then shown
        // and given the click and long-click listeners stored under those keys.
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            menuContainer.getChildAt(i).setVisibility(View.GONE);
        }
        actionBar.setVisibility(eventCor.isVisible() ? View.VISIBLE : View.GONE);
        for (Integer rid : eventCor.keySet()) {
            View view = findViewById(rid);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener((View.OnClickListener) eventCor.get(rid).get("cor_click"));
                view.setOnLongClickListener((View.OnLongClickListener) eventCor.get(rid).get("cor_long_click"));
            } else return;
        }
    }

    public void removeItem(BaseBao bao) {
        pagerAdapter.removeItem(bao);
        if (pagerAdapter.getCount() == 0) {
            onBackPressed();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The bound page fragment gets the first chance at a key press, then any top overlay. Only
        // after both does the default handling run.
        if (currentFragment != null && currentFragment.handleKeyDown(keyCode, event)) return true;
        if (dismissTopOverlay()) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the cached fragment views happens after super.onDestroy. The adapter is then
        // dropped, and the remembered fragment is cleared.
        pagerAdapter.clear();
        pagerAdapter = null;
        currentFragment = null;
    }


}
