/*
 * Shows a fade-animated popup holding a two-page pager of avatar images and a matching row of dot
 * indicators. The constructor inflates the layout, attaches the adapter, and registers a page
 * listener that calls updateIndicator on each selection. Tapping any page dismisses the popup.
 */
package com.norvilia.withme.module.telchat.person.preview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.popup.BasePopupWindow;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;
import com.norvilia.withme.ui.viewpager.PlayViewPager;
import com.norvilia.withme.utils.ScreenUtils;

public class AvatarPreviewPopup extends BasePopupWindow {

    private PlayViewPager viewPager;
    /**
     * One indicator view per page; the length has to match the adapter's count of 2, or a dot goes
     * missing or is never highlighted.
     */
    private int[] indexIds = new int[]{R.id.index1, R.id.index2};

    public AvatarPreviewPopup(BaseActivity baseActivity) {
        super(baseActivity, LayoutInflater.from(baseActivity).inflate(R.layout.popup_angel_avatar_preview_view, null));
        viewPager = (PlayViewPager) findView(R.id.viewpager);
        viewPager.setAdapter(new AvatarPagerAdapter(baseActivity));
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
        setAnimationStyle(R.style.PopupFadeAnimation);
        // Highlights the first dot at setup, because showing page 0 initially does not fire
        // onPageSelected.
        updateIndicator(0);
    }


    /**
     * The selected dot gets the solid white shape at 7dp and every other dot the translucent shape
     * at 5dp; for example index 1 makes index2 7dp and index1 5dp. requestLayout is needed because
     * editing the existing layout params in place does not re-measure the view.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < indexIds.length; i++) {
            View view = findView(indexIds[i]);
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
     * Non-static inner class, so each page's click handler can call the enclosing popup's dismiss.
     */
    class AvatarPagerAdapter extends BasePageAdapter {

        private Context context;

        AvatarPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 2;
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
                    view = LayoutInflater.from(context).inflate(R.layout.pager_item_angel_avatar1, container, false);
                    break;
                // Any position other than 0 gets the second avatar layout.
                default:
                    view = LayoutInflater.from(context).inflate(R.layout.pager_item_angel_avatar2, container, false);
                    break;
            }
            // Added at full size, and the view itself is returned as the page's key object.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }
    }

}
