/*
 * Pages through photos supplied by a PhotoProvider in a ViewPager. Each page's image is loaded
 * through ImageLoadManager using the provider's path and URL, and becomes zoomable once the bitmap
 * arrives. instantiateItem caches each page's image view, and destroyItem drops that view along
 * with the loaded bitmap, so getBitmap and bindTransform only see live pages. An optional enter
 * animation is queued with setPendingTransform before the target page is built, and bindTransform
 * plays the exit animation when the viewer closes. Taps and long presses on a loaded photo go to
 * PhotoListener with the page position.
 */
package com.norvilia.withme.ui.popup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.withme.R;
import com.norvilia.withme.module.app.imageloader.ImageLoadListener;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.ui.imageview.TransformImageView;
import com.norvilia.withme.ui.popup.listener.PhotoProvider;
import com.norvilia.withme.ui.view.CircularProgressBar;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoAdapter extends BasePageAdapter {

    /**
     * Raw PhotoProvider. It must be non-null, because getCount and instantiateItem call it without
     * a check.
     */
    private PhotoProvider dataSource;

    private SparseArray<Bitmap> bitmaps;
    private SparseArray<TransformImageView> imageViews;

    private PhotoListener listener;

    private LayoutInflater inflater;

    private int position;
    private boolean needsOriginalInfo = false;
    private TransformImageView.TransForm transForm;

    public PhotoAdapter(Context context, PhotoProvider dataSource) {
        this.inflater = LayoutInflater.from(context);
        bitmaps = new SparseArray<Bitmap>();
        imageViews = new SparseArray<TransformImageView>();
        this.dataSource = dataSource;
    }

    /**
     * Returns null until that page's bitmap has loaded, and again after the page is destroyed.
     */
    public Bitmap getBitmap(int position) {
        return bitmaps.get(position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = this.inflater.inflate(R.layout.pager_item_photo_view, container, false);
        TransformImageView imageView = (TransformImageView) view.findViewById(R.id.index_image);
        imageViews.put(position, imageView);
        // Each page's path and URL are read from the provider at build time, so provider changes
        // show up once pages are rebuilt.
        loadImage(view, dataSource.getPhotoData(position).getPath(), dataSource.getPhotoData(position).getUrl(), position);
        // Plays the queued enter animation once, and only for the matching position. Clearing the
        // flag stops a rebuilt page from animating again.
        if (needsOriginalInfo && position == this.position) {
            imageView.setOriginalInfo(transForm);
            imageView.transformIn();
            needsOriginalInfo = false;
        }
        // -1, -1 is MATCH_PARENT for width and height.
        container.addView(view, -1, -1);
        return view;
    }

    /**
     * Call before the target page is instantiated; the animation runs the next time that position
     * is built.
     */
    public void setPendingTransform(int position, TransformImageView.TransForm transForm) {
        this.position = position;
        this.transForm = transForm;
        needsOriginalInfo = true;
    }

    /**
     * 绑定当前看图的图片控件和变换
     *
     * @param i     图片位置
     * @param form         变化参数
     * @param listener 变化监听
     */
    public void bindTransform(int i, TransformImageView.TransForm form, TransformImageView.OnTransformListener listener) {
        TransformImageView imageView = imageViews.get(i);
        // With no live view or no drawable there is nothing to animate from, so the listener gets
        // -1 right away and the caller can still close.
        if (imageView != null && imageView.getDrawable() != null) {
            imageView.setOriginalInfo(form);
            imageView.transformOut();
            imageView.setOnTransformListener(listener);
        } else if (listener != null) {
            listener.onTransformFinished(-1);
        }
    }

    private void loadImage(View view, String path, String url, final int position) {
        final TransformImageView imageView = (TransformImageView) view.findViewById(R.id.index_image);

        final CircularProgressBar progressBar = (CircularProgressBar) view.findViewById(R.id.circular_progressbar);
        // Stays hidden unless onLoadingStarted shows it.
        progressBar.setVisibility(View.GONE);

        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofImageSize(ImageSize.SIZE_L);
        options.ofPath(path);
        options.ofUrl(url);
        options.ofResetView(true);
        options.ofDisplayImage(true);
        options.ofEmptyColor(Color.argb(0, 0, 0, 0));
        ImageLoadManager.getInstance().display(imageView, options, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setMax(100);
                progressBar.setBackgroundColor(Color.argb(68, 255, 255, 255));
                progressBar.setPrimaryColor(Color.WHITE);
                progressBar.setCircleWidth(3f);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public void onLoadFailed(String s, View view) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapLoaded(int code, String s, final View loadedView, Bitmap bitmap) {
                if (bitmaps != null) {
                    progressBar.setVisibility(View.GONE);
                    // The zoom attacher and its tap and long-press listeners exist only after a
                    // bitmap has loaded, so failed or cancelled pages never call PhotoListener.
                    PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
                    attacher.setMaximumScale(20f);
                    imageView.setImageBitmap(bitmap);
                    // Cached by position so getBitmap can return it.
                    bitmaps.put(position, bitmap);
                    attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float v, float v2) {
                            if (listener != null) {
                                listener.onItemClick(position, loadedView);
                            }
                        }
                    });
                    attacher.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onItemLongClick(position, loadedView);
                            }
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onDrawingCacheHit(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i2) {
                if (view.hasWindowFocus()) {
                    // Progress as a percentage: 300 of 1200 gives 25. A total of zero or less
                    // means the size is unknown, so the bar shows 100.
                    if (i2 > 0) {
                        progressBar.setProgress(i * 100 / i2);
                    } else {
                        progressBar.setProgress(100);
                    }
                }
            }
        });

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached entries so getBitmap and bindTransform never hand out a destroyed
        // page.
        imageViews.remove(position);
        if (bitmaps != null) {
            bitmaps.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    /**
     * The inflater becomes null, so the pager must not build pages after this. The caches are
     * cleared, not nulled.
     */
    public void release() {
        listener = null;
        if (imageViews != null) {
            imageViews.clear();
        }
        if (bitmaps != null) {
            bitmaps.clear();
        }
        inflater = null;
    }

    public interface PhotoListener {

        void onItemClick(int position, View loadedView);

        void onItemLongClick(int position, View loadedView);
    }
}
