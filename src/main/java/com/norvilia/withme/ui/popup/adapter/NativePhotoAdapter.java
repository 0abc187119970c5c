/*
 * Pages through a list of WMPhoto objects in a ViewPager. Each photo is requested from its source
 * and photo addresses through ImageLoadManager and becomes zoomable once its bitmap arrives. Two
 * SparseArrays cache the image view and bitmap per position; instantiateItem fills them and
 * destroyItem empties them, so only live pages are held. A caller opening the viewer calls
 * setPendingTransform before the page is built to get an enter animation, and calls bindTransform
 * when closing to get the exit animation. Taps and long presses on a loaded photo are forwarded to
 * NativePhotoListener with the page position.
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
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.imageloader.ImageLoadListener;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.ui.imageview.TransformImageView;
import com.norvilia.withme.ui.view.CircularProgressBar;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class NativePhotoAdapter extends BasePageAdapter {

    /**
     * Decoded bitmaps keyed by page position. An entry exists only from the end of a successful
     * load until the page is destroyed.
     */
    private SparseArray<Bitmap> bitmaps;
    private SparseArray<TransformImageView> imageViews;
    private List<WMPhoto> photos;

    private NativePhotoListener listener;

    private LayoutInflater inflater;

    /**
     * Target page of the pending enter animation; it is only read while needsOriginalInfo is true.
     */
    private int position;
    private boolean needsOriginalInfo = false;
    private TransformImageView.TransForm transForm;

    public NativePhotoAdapter(Context context, List<WMPhoto> photos) {
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        bitmaps = new SparseArray<>();
        imageViews = new SparseArray<>();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = this.inflater.inflate(R.layout.pager_item_photo_view, container, false);
        TransformImageView imageView = (TransformImageView) view.findViewById(R.id.index_image);
        imageViews.put(position, imageView);
        loadImage(view, photos.get(position), position);
        // The enter animation runs once, on the first build of the pending position. Clearing the
        // flag keeps later re-creations of that page from animating again.
        if (needsOriginalInfo && position == this.position) {
            imageView.setOriginalInfo(transForm);
            imageView.transformIn();
            needsOriginalInfo = false;
        }
        // -1, -1 is MATCH_PARENT for both width and height.
        container.addView(view, -1, -1);
        return view;
    }

    /**
     * Call before the target page is instantiated. If that page already exists, the animation
     * waits until the page is destroyed and rebuilt.
     */
    public void setPendingTransform(int position, TransformImageView.TransForm transForm) {
        this.position = position;
        this.transForm = transForm;
        needsOriginalInfo = true;
    }

    /**
     * 绑定当前看图的图片控件和变换
     *
     * @param position     图片位置
     * @param form         变化参数
     * @param transListener 变化监听
     */
    public void bindTransform(int position, TransformImageView.TransForm form, TransformImageView.OnTransformListener transListener) {
        TransformImageView imageView = imageViews.get(position);
        // Animating out needs a drawable to start from. If the page is not live or its image has
        // not loaded, the listener is told at once with -1 so the caller can still finish closing.
        if (imageView != null && imageView.getDrawable() != null) {
            imageView.setOriginalInfo(form);
            imageView.transformOut();
            imageView.setOnTransformListener(transListener);
        } else if (transListener != null) {
            transListener.onTransformFinished(-1);
        }
    }

    private void loadImage(View itemView, WMPhoto photo, final int position) {
        final TransformImageView imageView = (TransformImageView) itemView.findViewById(R.id.index_image);

        final CircularProgressBar progressBar = (CircularProgressBar) itemView.findViewById(R.id.circular_progressbar);
        // Stays hidden unless onLoadingStarted shows it.
        progressBar.setVisibility(View.GONE);

        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofImageSize(ImageSize.SIZE_L);
        // Both the source address and the photo address are handed to the loader, which decides
        // which one it uses.
        options.ofPath(photo.sourceAddr);
        options.ofUrl(photo.photoAddr);
        options.ofResetView(true);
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
                    // Zoom and tap handling are attached only once a bitmap exists, so a page
                    // whose load failed or was cancelled never sends click callbacks.
                    PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
                    attacher.setMaximumScale(20f);
                    imageView.setImageBitmap(bitmap);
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
                // Skips progress updates while the view's window lacks focus.
                if (view.hasWindowFocus()) {
                    // A total of zero or less means the size is unknown, so the bar jumps to 100.
                    // Otherwise 512 of 2048 gives 25.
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
        // Drops the cached view and bitmap, so bindTransform never reaches a destroyed page.
        imageViews.remove(position);
        if (bitmaps != null) {
            bitmaps.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged, so list
        // changes are redrawn.
        return POSITION_NONE;
    }

    public void setListener(NativePhotoListener listener) {
        this.listener = listener;
    }

    /**
     * After release the inflater is null, so no further pages may be instantiated. The caches are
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

    public interface NativePhotoListener {

        void onItemClick(int position, View loadedView);

        void onItemLongClick(int position, View loadedView);
    }
}
