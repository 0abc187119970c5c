/*
 * Full-screen pager over local images in which the user toggles each image's selection. The
 * selected flag on each ImageInfo in imageList is the only selection state: getSelectedCount
 * recounts it, an optional ClickRule decides whether a toggle may happen, and an optional
 * selectedImages list provides the number drawn on the select badge. openFromView shows the popup
 * at a page, animating from a source view's screen rectangle when one is given, and closeToView
 * animates back to a view before releasing. dismiss hands off to an ItemViewProvider when one is
 * set and otherwise releases at once; after dismissAndRelease the adapter field is null.
 */
package com.norvilia.withme.ui.popup;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.ui.anim.visibility.VisibilityListener;
import com.norvilia.withme.ui.imageview.TextImageView;
import com.norvilia.withme.ui.imageview.TransformImageView;
import com.norvilia.withme.ui.popup.adapter.NativePhotoAdapter;
import com.norvilia.withme.ui.popup.listener.ItemViewProvider;
import com.norvilia.withme.ui.popup.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 本地图片选择
 */
public class NativePhotoPickerPopup extends BasePopupWindow implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * imageList is the caller's list itself, so toggled selected flags are visible to the caller;
     * selectedImages is only read here, through indexOf, to number the badge.
     */
    private List<ImageInfo> imageList, selectedImages;

    /**
     * Told about each toggle that the limiter allows, after the flag has changed.
     */
    private SelectListener bottomMenu;

    private ConfirmListener confirmListener;

    /**
     * Null means no limit and no maximum in the confirm label.
     */
    private ClickRule selectionLimiter;

    /**
     * When set, dismiss only calls its provideView with the current page and does not close the
     * window itself.
     */
    private ItemViewProvider dismissHandler;

    private TextView pageIndexView, confirmButton;

    private TextImageView selectView;

    private OnPageChangeListener pageListener;

    private NativePhotoAdapter adapter;

    private View topBar, bottomBar;

    /**
     * showBars sets it true and hideBars sets it false, and a page tap calls hideBars when it is
     * true and showBars otherwise, so taps alternate.
     */
    private boolean barsHidden = false;

    public void setSelectedImages(List<ImageInfo> selectedImages) {
        this.selectedImages = selectedImages;
        // Switches the badge to the numbered drawable, since the number now comes from
        // selectedImages.
        selectView.setImageResource(R.drawable.selector_num_photo_view);
    }

    public void setSelectionLimiter(ClickRule selectionLimiter) {
        this.selectionLimiter = selectionLimiter;
    }

    public NativePhotoPickerPopup(BaseActivity activity, List<ImageInfo> photoList) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.popup_native_photo_picker, null));
        viewPager = (ViewPager) getContentView().findViewById(R.id.viewpager);
        pageIndexView = (TextView) getContentView().findViewById(R.id.photo_num);
        confirmButton = (TextView) getContentView().findViewById(R.id.photo_button);
        selectView = (TextImageView) getContentView().findViewById(R.id.select);
        topBar = getContentView().findViewById(R.id.top_bar);
        bottomBar = getContentView().findViewById(R.id.bottom_bar);
        imageList = photoList;
        List<WMPhoto> wmPhotoList = new ArrayList<>();
        // Pages are built in list order, so a pager position is also an index into imageList.
        for (int i = 0; i < photoList.size(); i++)
            wmPhotoList.add(photoList.get(i).toWMPhoto());
        adapter = new NativePhotoAdapter(activity, wmPhotoList);
        viewPager.setAdapter(adapter);
        initListeners();
    }

    private void initListeners() {
        getContentView().findViewById(R.id.photo_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        adapter.setListener(new NativePhotoAdapter.NativePhotoListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (barsHidden)
                    hideBars();
                else
                    showBars();
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page with no matching ImageInfo.
                if (position >= imageList.size()) return;
                // Positions are 0-based, so position 0 of five images reads "1/5".
                pageIndexView.setText(position + 1 + "/" + imageList.size());
                selectView.setSelected(imageList.get(position).selected);
                if (pageListener != null)
                    pageListener.onPageSelected(position);
                // The badge number is the 1-based index in selectedImages, e.g. index 2 shows "3";
                // a selected image missing from that list gives indexOf -1 and shows "0".
                if (selectedImages != null && imageList.get(position).selected) {
                    selectView.setText(String.valueOf(selectedImages.indexOf(imageList.get(position)) + 1));
                } else {
                    selectView.setText(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 when the current image would be deselected, +1 when selected; passed with the
                // current count so the rule can judge the count after the change.
                int inc = imageList.get(viewPager.getCurrentItem()).selected ? -1 : 1;
                int selectedCount = getSelectedCount();
                // A rejected toggle changes nothing: flag, badge and label stay as they were.
                if (selectionLimiter == null || selectionLimiter.matches(selectedCount, inc)) {
                    ImageInfo selectedImage = imageList.get(viewPager.getCurrentItem());
                    selectedImage.selected = !selectedImage.selected;
                    selectView.setSelected(selectedImage.selected);
                    // Adjusts the count taken before the toggle instead of scanning the list
                    // again.
                    selectedCount += selectedImage.selected ? 1 : -1;
                    // With a positive maximum the label shows count/max, e.g. 3 of 9 gives
                    // "(3/9)"; otherwise only the count appears.
                    if (selectionLimiter != null && selectionLimiter.getMaxCount() > 0)
                        confirmButton.setText("完成(" + selectedCount + "/" + selectionLimiter.getMaxCount() + ")");
                    else
                        confirmButton.setText("完成(" + selectedCount + ")");
                    if (bottomMenu != null)
                        bottomMenu.onSelected(selectedImage);
                    // bottomMenu runs first, so if it adds the image to selectedImages the fresh
                    // number is shown here.
                    if (selectedImages != null && selectedImage.selected) {
                        selectView.setText(String.valueOf(selectedImages.indexOf(selectedImage) + 1));
                    } else {
                        selectView.setText(null);
                    }
                }
            }
        });
    }

    private void showBars() {
        AnimationHelper.showWithAnimation(topBar, R.anim.translate_down_show);
        AnimationHelper.showWithAnimation(bottomBar, R.anim.translate_up_show);
        barsHidden = true;
        // Both bar methods pass false to the activity's onScreenLockChanged.
        getActivity().onScreenLockChanged(false);
    }

    private void hideBars() {
        // The VisibilityListener passed with each hide animation is bound to the bar being hidden.
        AnimationHelper.showWithAnimation(topBar, R.anim.translate_up_hide, new VisibilityListener(topBar));
        AnimationHelper.showWithAnimation(bottomBar, R.anim.translate_down_hide, new VisibilityListener(bottomBar));
        barsHidden = false;
        getActivity().onScreenLockChanged(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photo_back:
                dismiss();
                break;
            // A confirm listener takes over completely and must close the popup itself; without
            // one, confirm just dismisses.
            case R.id.photo_button:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                } else {
                    dismiss();
                }
                break;
        }
    }

    /**
     * Jumps to the page without smooth scrolling and updates label, badge and listener here
     * directly instead of waiting for onPageSelected, which the pager may not call when the page
     * is already current.
     */
    private void selectPage(int index, boolean animated) {
        viewPager.setCurrentItem(index, false);
        pageIndexView.setText(index + 1 + "/" + imageList.size());
        selectView.setSelected(imageList.get(index).selected);
        if (pageListener != null) {
            pageListener.onPageSelected(index);
        }
        if (selectedImages != null && imageList.get(index).selected) {
            selectView.setText(String.valueOf(selectedImages.indexOf(imageList.get(index)) + 1));
        } else {
            selectView.setText(null);
        }
        pageIndexView.setText(index + 1 + "/" + imageList.size());
        // Same label rule as a toggle, but counted fresh from imageList.
        if (selectionLimiter != null && selectionLimiter.getMaxCount() > 0)
            confirmButton.setText("完成(" + getSelectedCount() + "/" + selectionLimiter.getMaxCount() + ")");
        else
            confirmButton.setText("完成(" + getSelectedCount() + ")");
        // The window is shown before any fade starts; the show is skipped when the host activity
        // is gone or has no window focus.
        showCenter();
        if (animated) {
            // Animated opening fades the pager background from transparent to black over 500 ms
            // and shows the bars once that time has passed, on a Handler for the calling thread's
            // looper.
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (int) ((float) animation.getAnimatedValue() * 255);
                    viewPager.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                }
            });
            va.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBars();
                }
            }, 500);
        } else {
            // Without a source view the whole content fades in and the bars appear at once.
            ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView(), "alpha", 0, 1);
            animator.setDuration(500);
            animator.start();
            showBars();
        }
    }

    /**
     * A view's screen position and size become the pending transform for that page, so the adapter
     * can grow the image from it; a null view opens with a plain fade.
     */
    public void openFromView(int index, View view) {
        if (view == null) {
            selectPage(index, false);
        } else {
            TransformImageView.TransForm transForm = new TransformImageView.TransForm();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            transForm.x = location[0];
            transForm.y = location[1];
            transForm.width = view.getWidth();
            transForm.height = view.getHeight();
            adapter.setPendingTransform(index, transForm);
            selectPage(index, true);
        }
    }

    public void closeToView(View view) {
        if (view == null) {
            dismissAndRelease();
        } else {
            TransformImageView.TransForm transForm = new TransformImageView.TransForm();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            transForm.x = location[0];
            transForm.y = location[1];
            transForm.width = view.getWidth();
            transForm.height = view.getHeight();
            // Bars and background are cleared first so only the image is seen shrinking back to
            // the view.
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            viewPager.setBackgroundColor(Color.argb(0, 0, 0, 0));
            // Release waits until the adapter reports the transform of the current page finished.
            adapter.bindTransform(viewPager.getCurrentItem(), transForm, new TransformImageView.OnTransformListener() {
                @Override
                public void onTransformFinished(int index) {
                    dismissAndRelease();
                }
            });
        }
    }

    /**
     * @return the number of selected images
     */
    public int getSelectedCount() {
        // Scans every ImageInfo on each call, so the cost grows with the list size.
        int count = 0;
        for (int i = 0; i < imageList.size(); i++)
            if (imageList.get(i).selected)
                count++;
        return count;
    }


    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setBottomMenu(SelectListener bottomMenu) {
        this.bottomMenu = bottomMenu;
    }

    public interface SelectListener {
        void onSelected(ImageInfo image);
    }

    public void setItemViewProvider(ItemViewProvider dismissHandler) {
        this.dismissHandler = dismissHandler;
    }

    public void setPageListener(OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void dismiss() {
        // The handler receives the current page index, presumably to pick the view to close
        // toward.
        if (dismissHandler != null) {
            dismissHandler.provideView(viewPager.getCurrentItem());
        } else {
            dismissAndRelease();
        }
    }

    public void dismissAndRelease() {
        // No anim target is set in this class, so the base dismiss closes the window at once and
        // unregisters it from the activity.
        super.dismiss();
        // The adapter is released after the window closes and then dropped; calls that use it
        // afterwards need a new instance.
        adapter.release();
        adapter = null;
        bottomMenu = null;
        confirmListener = null;
        selectionLimiter = null;
        pageListener = null;
        dismissHandler = null;
    }
}
