/*
 * Full-screen viewer for photos that a PhotoProvider supplies, with a page index label and a
 * long-press option to save the image. setPhotoDataProvider creates the adapter, so it must run
 * before selectPage, dismiss or any page change. selectPage shows the popup at an index, giving
 * the adapter the source view's content rectangle so the image can animate out of it. dismiss
 * animates back to the provider's view for the current page, or closes at once when there is none,
 * and then releases the adapter. showPreview wraps a single image in this flow.
 */
package com.norvilia.withme.ui.popup;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.ui.dialog.ListDialog;
import com.norvilia.withme.ui.imageview.TransformImageView;
import com.norvilia.withme.ui.popup.adapter.PhotoAdapter;
import com.norvilia.withme.ui.popup.listener.OnPageChangeListener;
import com.norvilia.withme.ui.popup.listener.PhotoData;
import com.norvilia.withme.ui.popup.listener.PhotoProvider;
import com.norvilia.withme.ui.popup.listener.SimplePhotoData;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.io.File;

/**
 * Des: 只大图查看和保存
 */
public class PhotoViewPopup extends BasePopupWindow {

    private ViewPager viewPager;

    private TextView indexView;

    private PhotoAdapter photoAdapter;

    private PhotoProvider photoDataProvider;

    private OnPageChangeListener pageListener;

    public PhotoViewPopup(BaseActivity activity) {
        super(activity, R.layout.dialog_photo_view);
        viewPager = (ViewPager) getContentView().findViewById(R.id.viewpager);
        indexView = (TextView) getContentView().findViewById(R.id.pager_index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Latest position from scroll and select callbacks, read once scrolling settles.
            private int currentPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (pageListener != null)
                    pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Label and adapter refresh only when the pager comes to rest, not on every scroll
                // frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    indexView.setText(currentPage + 1 + "/" + photoDataProvider.getCount());
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setPhotoDataProvider(PhotoProvider photoDataProvider) {
        this.photoDataProvider = photoDataProvider;
        // Each call replaces both the provider and the adapter, dropping the old adapter's pages.
        photoAdapter = new PhotoAdapter(getActivity(), photoDataProvider);
        viewPager.setAdapter(photoAdapter);
        photoAdapter.setListener(new PhotoAdapter.PhotoListener() {
            @Override
            public void onItemClick(int pos, View view) {
                // A tap closes through dismiss, so the image animates back to its source view.
                dismiss();
            }

            @Override
            public void onItemLongClick(final int pos, View view) {
                final ListDialog listDialog = new ListDialog(getActivity());
                listDialog.addItem("保存到手机", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileCache fileCache = FileCache.getInstance(getActivity());
                        // The file is named from the current time in milliseconds; a blank
                        // returned path counts as a failed save.
                        String path = fileCache.saveBitmap(fileCache.getPhotosPath(), "IMG_" + System.currentTimeMillis(), photoAdapter.getBitmap(pos));
                        if (StringUtil.isBlank(path)) {
                            ToastUtil.showText("保存失败");
                        } else {
                            ToastUtil.showText("图片保存到" + path);
                            // The media scanner broadcast makes the saved file visible to gallery
                            // apps.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(new File(path));
                            mediaScanIntent.setData(contentUri);
                            getActivity().sendBroadcast(mediaScanIntent);
                        }
                        listDialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * One-page provider whose only view is the given view, used both to open from and to close
     * back to.
     */
    public static void showPreview(BaseActivity activity, final View view, final String url, final String localPath) {
        PhotoViewPopup popup = new PhotoViewPopup(activity);
        popup.setPhotoDataProvider(new PhotoProvider<PhotoData>() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public View getView(int index) {
                return view;
            }

            @Override
            public PhotoData getPhotoData(int index) {
                return new SimplePhotoData(url, localPath);
            }
        });
        popup.selectPage(0);
    }

    public void selectPage(int index) {
        View view = photoDataProvider.getView(index);
        if (view != null) {
            TransformImageView.TransForm transForm = new TransformImageView.TransForm();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The rectangle excludes padding: a 100x100 view with 10 px padding on all sides gives
            // x+10, y+10 and 80x80.
            transForm.x = location[0] + view.getPaddingLeft();
            transForm.y = location[1] + view.getPaddingTop();
            transForm.width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            transForm.height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            // A null view skips the transform and the page simply appears.
            photoAdapter.setPendingTransform(index, transForm);
        }
        viewPager.setCurrentItem(index, false);
        indexView.setText(index + 1 + "/" + photoDataProvider.getCount());
        if (pageListener != null)
            pageListener.onPageSelected(index);
        // The background darkens from transparent to black over 500 ms while the image transforms.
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
        showCenter();
    }

    public void closeToView(View view) {
        if (view == null) {
            // Calls the base dismiss directly; this class's dismiss would call closeToView again.
            super.dismiss();
            release();
        } else {
            TransformImageView.TransForm transForm = new TransformImageView.TransForm();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            transForm.x = location[0] + view.getPaddingLeft();
            transForm.y = location[1] + view.getPaddingTop();
            transForm.width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            transForm.height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            // Background cleared so only the image is seen moving back.
            viewPager.setBackgroundColor(Color.argb(0, 0, 0, 0));
            photoAdapter.bindTransform(viewPager.getCurrentItem(), transForm, new TransformImageView.OnTransformListener() {
                @Override
                public void onTransformFinished(int index) {
                    // The base dismiss closes the window at once, as no anim target is set, and
                    // the adapter is released only after that.
                    PhotoViewPopup.super.dismiss();
                    release();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through closeToView, targeting the provider's view for the current
        // page.
        closeToView(photoDataProvider.getView(viewPager.getCurrentItem()));
    }

    public void release() {
        photoAdapter.release();
        // Dropped after release, so a new provider must be set before the popup is used again.
        photoAdapter = null;
        pageListener = null;
    }

    public void setPageListener(OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }
}
