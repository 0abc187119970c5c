/*
 * Pages the centre of the home screen between TimeHomeFragment (index 0) and GroupHomeFragment
 * (index 1), each given its own copy of this fragment's arguments. The activity switches pages
 * through setCurrentPage and reads the visible page through getCurrentIndex and
 * getCurrentFragment. Page changes are reported back to HomePageActivity.updateTabButtons, both on
 * selection and when scrolling settles. The adapter writes the instances it shows back into the
 * shared pages array.
 */
package com.norvilia.withme.module.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.module.timeline.TimeHomeFragment;
import com.norvilia.withme.module.timeline.group.GroupHomeFragment;

public class HomePageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    /**
     * Null until onActivityCreated; the same array is shared with the adapter, which may replace
     * its entries.
     */
    private BaseFragment[] pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_home_pager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pager = findViewTyped(R.id.viewpager);

        TimeHomeFragment timeHomeFragment = new TimeHomeFragment();
        GroupHomeFragment groupHomeFragment = new GroupHomeFragment();
        // Each page gets a separate Bundle copy, so the two pages never share one arguments
        // object.
        timeHomeFragment.setArguments(new Bundle(getArguments()));
        groupHomeFragment.setArguments(new Bundle(getArguments()));
        pages = new BaseFragment[]{timeHomeFragment, groupHomeFragment};
        pager.setAdapter(new FragmentArrayAdapter(getChildFragmentManager()
                , pages));
        pager.addOnPageChangeListener(this);
    }

    public BaseFragment getCurrentFragment() {
        return pages[pager.getCurrentItem()];
    }

    public int getCurrentIndex(){
        return pager.getCurrentItem();
    }

    public void setCurrentPage(int index) {
        if (isAdded() && pager != null) {
            // The index wraps by page count, so 2 gives 0 and 3 gives 1; does nothing before the
            // fragment is added and the pager exists.
            pager.setCurrentItem(index % pages.length);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((HomePageActivity) getActivity()).updateTabButtons(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager's idle state; syncing there keeps the buttons right after a drag
        // that settles back on the same page.
        if (state == 0) {
            ((HomePageActivity) getActivity()).updateTabButtons(pager.getCurrentItem());
        }
    }

    static class FragmentArrayAdapter extends FragmentStatePagerAdapter {

        private BaseFragment[] fragments;

        public FragmentArrayAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        /**
         * Returns the instances built in onActivityCreated; instantiateItem records the instance
         * the pager shows, so getCurrentFragment sees the same objects the pager shows.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // After a restore, the state adapter can hand back a recreated fragment without
            // calling getItem; storing it keeps the pages array pointing at the live page.
            fragments[position] = (BaseFragment) item;
            return item;
        }
    }
}
