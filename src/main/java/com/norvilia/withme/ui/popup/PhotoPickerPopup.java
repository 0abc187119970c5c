/*
 * Shows a full-screen pager of photos where the user marks each photo as kept or dropped before
 * confirming. setPhotoList must run before showFirstPage, because it creates the PhotoAdapter that
 * showFirstPage reads for the page count. setPhotoList also seeds selectedMap so every photo
 * starts selected. The toggle button flips the flag for the pager's current page. The page-change
 * listener then repaints the button and the "n/total" counter from that same map whenever another
 * page is selected.
 */
package com.norvilia.withme.ui.popup;

import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.ui.popup.adapter.PhotoAdapter;
import com.norvilia.withme.ui.popup.listener.PhotoData;
import com.norvilia.withme.ui.popup.listener.PhotoProvider;

/**
 *  图片选择
 */
public class PhotoPickerPopup extends BasePopupWindow implements View.OnClickListener {

    private ViewPager viewPager;

    private PhotoAdapter photoAdapter;
    private TextView photoNumText;
    private TextView photoButton;

    /**
     * Selection flag for each page index. Keys that are absent read as false, so only the indices
     * seeded by setPhotoList start out selected.
     */
    private SparseBooleanArray selectedMap;


    public PhotoPickerPopup(BaseActivity activity) {
        super(activity, R.layout.popup_preview_photo_picker);
        setAnimationStyle(R.style.PopupFadeAnimation);
        setClippingEnabled(true);
        this.viewPager = (ViewPager) this.getContentView().findViewById(R.id.viewpager);
        this.photoNumText = (TextView) this.getContentView().findViewById(R.id.photo_num);
        this.photoButton = (TextView) this.getContentView().findViewById(R.id.photo_button);
        // Starts selected to match the all-selected state that setPhotoList seeds.
        this.photoButton.setSelected(true);
        selectedMap = new SparseBooleanArray();
        bindListeners();
    }

    private void bindListeners() {
        this.getContentView().findViewById(R.id.photo_back).setOnClickListener(this);
        this.photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // Flips only the current page's flag, so tapping twice restores the earlier state.
                selectedMap.put(position, !selectedMap.get(position));
                photoButton.setSelected(selectedMap.get(position));
                if (selectedMap.get(position)) {
                    photoButton.setText("已选");
                } else {
                    photoButton.setText("未选");
                }
            }
        });
    }

    public void setPhotoList(PhotoProvider<PhotoData> dataSource) {
        for(int i = 0;i < dataSource.getCount();i++) {
            selectedMap.put(i, true);
        }
        this.photoAdapter = new PhotoAdapter(getActivity(), dataSource);
        this.viewPager.setAdapter(photoAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Ignores indices beyond the adapter's count. With 3 photos, index 1 shows the
                // counter 2/3.
                if (i < photoAdapter.getCount()) {
                    photoNumText.setText((i + 1) + "/" + photoAdapter.getCount());
                    photoButton.setSelected(selectedMap.get(i));
                    if(selectedMap.get(i)) {
                        photoButton.setText("已选");
                    } else {
                        photoButton.setText("未选");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Returns the live map rather than a copy, so callers see every toggle made while the popup
     * was open.
     */
    public SparseBooleanArray getSelectedMap() {
        return selectedMap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_back:
                dismiss();
                break;
        }
    }

    public void showFirstPage() {
        // Sets the counter for page one here, since the only other place it is written is
        // onPageSelected. Throws if setPhotoList has not created photoAdapter yet.
        photoNumText.setText("1/" + photoAdapter.getCount());
        showCenter();
    }

}
