/*
 * Shows a three-column photo grid for picking several photos, optionally led by a camera cell that
 * asks the activity to open the camera. needsAsyncPrepare refills photos and carries the current
 * selection over. computeTag loads each thumbnail, and bindView draws the numbered badge and the
 * cell size and attaches the click handlers. A click checks selectionLimiter, toggles the photo,
 * updates the ordered selectedItems list, tells selectionListener the new count and animates the
 * image with a rebound spring. A long click opens NativePhotoPickerPopup on the same photos and
 * selectedItems lists. imageViews lets that popup close back onto the grid cell.
 */
package com.norvilia.withme.module.publish.album;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.listener.ClickCountListener;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.ui.imageview.TextImageView;
import com.norvilia.withme.ui.popup.NativePhotoPickerPopup;
import com.norvilia.withme.ui.popup.listener.ItemViewProvider;
import com.norvilia.withme.ui.popup.listener.OnPageChangeListener;
import com.norvilia.withme.utils.ScreenUtils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Three-column photo grid. When showCamera is true, grid position 0 is the camera cell and every
 * photo sits one position later than its index in photos.
 */
public class PhotoAdapter2 extends BaseListAdapter<ImageInfo> {

    private LayoutInflater inflater;
    private int itemSize;
    private BaseSpringSystem spring = SpringSystem.create();
    /**
     * Maps a photos index to the image view last bound for it; the popup closes back onto these
     * views.
     */
    private SparseArray<ImageView> imageViews = new SparseArray<>();
    private int visibleCount = 0;
    /**
     * -1 means no cell is animating. Otherwise this is the photos index whose size bindView must
     * leave alone while its spring runs.
     */
    private int animatingPosition = -1;
    private ArrayList<ImageInfo> photos;
    /**
     * Kept in selection order; a photo's badge number is its index in this list plus one.
     */
    private ArrayList<ImageInfo> selectedItems = new ArrayList<>();
    private ClickCountListener selectionListener;
    /**
     * Asked with the current count and a change of +1 (select) or -1 (deselect); a false answer
     * cancels the click.
     */
    private ClickRule selectionLimiter;
    private boolean showCamera = true;
    private BaseActivity activity;
    /**
     * Taken from createView's parent; the popup uses it to scroll the grid.
     */
    private GridView gridView;

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * Takes a grid position. With the camera cell, grid position p is photos index p - 1.
     */
    public ImageInfo getImageInfo(int position) {
        // With the camera cell shown, position 0 must not be passed here, since it maps to index
        // -1.
        return showCamera ? photos.get(position - 1) : photos.get(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                photos.get(i).selected = false;
            }
        }
        // Redraws the cells so every badge and shrunken image resets.
        refreshNow();
    }

    public ArrayList<ImageInfo> getSelectedItems() {
        // Returns the live list, so changes by the caller affect the adapter.
        return selectedItems;
    }


    /**
     * When true, a click still toggles the selection but skips the redraw and the spring
     * animation.
     */
    private boolean disableAnimation = false;
    public void setDisableAnimation(boolean disableAnimation) {
        this.disableAnimation = disableAnimation;
    }

    @Override
    public int getCount() {
        // For example, 10 photos with the camera cell gives 11 cells; with no list there are no
        // cells, not even the camera.
        return photos == null ? 0 : photos.size() + (showCamera ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return getImageInfo(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera cell and type 1 a photo; declaring two view types keeps recycled
        // views of one kind from being reused for the other.
        return showCamera && position == 0 ? 0 : 1;
    }

    public PhotoAdapter2(BaseActivity context) {
        super(context);
        activity = context;
        inflater = LayoutInflater.from(context);
        // Cell side in pixels: for example, with a 1080-px screen and 8 dp equal to 24 px, this
        // gives (1080 - 24) / 3 = 352.
        itemSize = (ScreenUtils.screenWidth - ScreenUtils.dpToPx(8.0F)) / 3;
        // number of cells that fit on one screen, plus one extra row
        visibleCount = (ScreenUtils.screenHeight / itemSize + 1) * 3;
    }

    @Override
    public boolean needsAsyncPrepare(List<ImageInfo> imageInfo) {
        // carry the current selection over to the matching items of the new list
        if (imageInfo != null && imageInfo.size() > 0 && selectedItems.size() > 0) {
            HashMap<String, Integer> map = new HashMap<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                // Each key is a selected item's string form and each value is its place in
                // selectedItems, so matching is by string form rather than by object.
                map.put(selectedItems.get(i).toString(), i);
            }
            for (int i = 0; i < imageInfo.size(); i++) {
                if (map.containsKey(imageInfo.get(i).toString())) {
                    // The new list's object takes the old one's place in selectedItems, so the
                    // selection order and badge numbers survive the reload. Selected items with no
                    // match in the new list stay in selectedItems as their old objects.
                    selectedItems.set(map.get(imageInfo.get(i).toString()), imageInfo.get(i));
                    imageInfo.get(i).selected = true;
                }
            }
            map.clear();
        }
        // Positions may change with the new list, so any running animation no longer holds
        // bindView back.
        animatingPosition = -1;
        // After the first call photos stays the same object, refilled in place, because it is also
        // handed to the photo picker popup.
        if (photos == null) {
            photos = imageInfo == null ? new ArrayList<ImageInfo>() : new ArrayList<>(imageInfo);
        } else {
            photos.clear();
            if (imageInfo != null) {
                photos.addAll(imageInfo);
            }
        }
        return true;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        // The adapter expects to be attached to a GridView, because of this cast.
        gridView = (GridView) parent;
        View view;
        switch (getItemViewType(position)) {
            case 1:
                view = inflater.inflate(R.layout.list_item_photo, parent, false);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Cells are forced to the square side computed in the constructor.
                params.height = itemSize;
                view.requestLayout();
                PhotoViewHolder viewHolder = new PhotoViewHolder();
                viewHolder.selectView = (TextImageView) view.findViewById(R.id.select);
                viewHolder.imageView = (WMImageView) view.findViewById(R.id.image);
                view.setTag(viewHolder);
                break;
            default:
                view = inflater.inflate(R.layout.list_item_camera, parent, false);
                ViewGroup.LayoutParams param = view.getLayoutParams();
                param.height = itemSize;
                view.requestLayout();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PhotosSelectActivity) (activity)).openCamera();
                    }
                });
                break;
        }
        return view;
    }

    @Override
    public boolean isViewUpToDate(int position, View view) {
        boolean upToDate = false;
        switch (getItemViewType(position)) {
            // The camera cell has no per-photo content: it is never reported up to date, and its
            // tag stays null.
            case 0:
                break;
            case 1:
                upToDate = isTagMatching(String.valueOf(getImageInfo(position)), view);
                break;
            default:
                break;
        }
        return upToDate;
    }

    @Override
    public String computeTag(int position, View view) {
        String tag = null;
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                PhotoViewHolder viewHolder = (PhotoViewHolder) view.getTag();
                ImageInfo item = getImageInfo(position);
                // Loads the small thumbnail of this photo's path.
                ImageOptions options = ImageOptions.getDefaultOption().ofEmptyColor(0).ofImageSize(ImageSize.SIZE_S).ofPath(item.path).ofResetView(true);
                ImageLoadManager.getInstance().display(viewHolder.imageView, options);
                // The same string form is compared by isViewUpToDate and used by needsAsyncPrepare
                // to carry the selection over.
                tag = String.valueOf(item);
                break;
            default:
                break;
        }
        return tag;
    }

    @Override
    public void bindView(final int position, View view) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                final PhotoViewHolder viewHolder = (PhotoViewHolder) view.getTag();
                final ImageInfo item = getImageInfo(position);
                final ImageInfo info = item;
                // Index into photos, without the camera offset.
                final int index = position - (showCamera ? 1 : 0);
                viewHolder.selectView.setSelected(item.selected);
                if (item.selected) {
                    // While this cell's spring runs, its size is left to the spring listener;
                    // otherwise the redraw in the click handler would snap the image to its final
                    // size.
                    if (animatingPosition != index) {
                        // A selected image takes 85% of the cell, for example 352 becomes 299.
                        viewHolder.imageView.getLayoutParams().width = (int) ((itemSize * 0.85));
                        viewHolder.imageView.getLayoutParams().height = (int) ((itemSize * 0.85));
                        viewHolder.imageView.requestLayout();
                    }
                    viewHolder.selectView.setImageResource(R.drawable.selector_num_photo_view);
                    // For example, the third photo picked shows "3".
                    viewHolder.selectView.setText(String.valueOf(selectedItems.indexOf(item) + 1));
                } else {
                    if (animatingPosition != index) {
                        viewHolder.imageView.getLayoutParams().width = itemSize;
                        viewHolder.imageView.getLayoutParams().height = itemSize;
                        viewHolder.imageView.requestLayout();
                    }
                    viewHolder.selectView.setImageDrawable(null);
                    viewHolder.selectView.setText(null);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionLimiter != null && !selectionLimiter.matches(selectedItems.size(), (info.selected ? -1 : 1))) {
                            return;
                        }
                        info.selected = !info.selected;
                        viewHolder.selectView.setSelected(info.selected);
                        if (info.selected) {
                            selectedItems.add(item);
                        } else {
                            // Removing a photo moves every later selection up one place, so their
                            // badge numbers fall by one on the next redraw.
                            selectedItems.remove(item);
                        }
                        if (info.selected) {
                            viewHolder.selectView.setImageResource(R.drawable.selector_num_photo_view);
                            viewHolder.selectView.setText(String.valueOf(selectedItems.indexOf(item) + 1));
                        } else {
                            viewHolder.selectView.setImageDrawable(null);
                            viewHolder.selectView.setText(null);
                        }
                        if (selectionListener != null) {
                            selectionListener.onCount(selectedItems.size());
                        }

                        if (disableAnimation) {
                            return;
                        }

                        // This is set before the redraw so that the redraw skips resizing this
                        // cell.
                        animatingPosition = index;
                        refreshNow();

                        // shrink the selected image to 85% of the cell, grow it back when deselected
                        Spring s = spring.createSpring();
                        // Spring value 0 means full size and 1 means 85%; the spring starts from
                        // the state before the click. The end value is set only after the listener
                        // is attached, so the listener sees every step.
                        s.setCurrentValue(info.selected ? 0 : 1);
                        s.addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {
                                float value = (float) spring.getCurrentValue();
                                // Value 1 gives scale 0.85, and value 0.5 gives 0.925.
                                float currentScale = 1f - 0.15f * value;
                                viewHolder.imageView.getLayoutParams().width = (int) (itemSize * currentScale);
                                viewHolder.imageView.getLayoutParams().height = (int) (itemSize * currentScale);
                                viewHolder.imageView.requestLayout();
                                if (value == spring.getEndValue()) {
                                    // Once the spring reaches its end, bindView is free to size
                                    // this cell again.
                                    animatingPosition = -1;
                                }
                            }
                        });
                        s.setEndValue(info.selected ? 1 : 0);

                    }
                });
                // The listener gets the photos index, not the grid position.
                PhotoLongClickListener photoviewOnLongClick = new PhotoLongClickListener(index, viewHolder.imageView);
                view.setOnLongClickListener(photoviewOnLongClick);

                // Drops the entries exactly visibleCount indexes away on either side; with
                // visibleCount 18, binding index 30 removes 12 and 48. This way, entries for cells
                // scrolled far off are cleared as new cells bind.
                imageViews.remove(index - visibleCount);
                imageViews.remove(visibleCount + index);
                imageViews.put(index, viewHolder.imageView);
                break;
            default:
                break;
        }
    }

    public void setSelectionListener(ClickCountListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectionLimiter(ClickRule selectionLimiter) {
        this.selectionLimiter = selectionLimiter;
    }

    @Override
    public void release() {
        super.release();
        // Stops the spring callbacks, empties the selection and drops the references to the
        // activity and callbacks.
        spring.removeAllListeners();
        selectedItems.clear();
        imageViews.clear();
        activity = null;
        selectionListener = null;
        selectionLimiter = null;
    }

    class PhotoLongClickListener implements View.OnLongClickListener {


        /**
         * A photos index, without the camera offset.
         */
        private int position;
        private ImageView imageView;

        public PhotoLongClickListener(int position, ImageView imageView) {
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public boolean onLongClick(View v) {
            // The popup gets the adapter's own photos and selectedItems lists, not copies.
            final NativePhotoPickerPopup picker = new NativePhotoPickerPopup(activity, photos);
            picker.setSelectedImages(selectedItems);
            picker.setBottomMenu(new NativePhotoPickerPopup.SelectListener() {
                @Override
                public void onSelected(ImageInfo info) {
                    // The info object's selected flag decides whether it is added to or removed
                    // from selectedItems. The grid is then redrawn so the badges match.
                    if (info.selected) {
                        selectedItems.add(info);
                    } else {
                        selectedItems.remove(info);
                    }
                    if (selectionListener != null) {
                        selectionListener.onCount(selectedItems.size());
                    }
                    notifyDataSetChanged();
                }
            });
            picker.setConfirmListener(new NativePhotoPickerPopup.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ((PhotosSelectActivity) activity).confirmSelection();
                }
            });
            // The popup gets the same limiter, so both views enforce the same selection rule.
            picker.setSelectionLimiter(selectionLimiter);
            picker.setPageListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // scroll the grid to the photo shown in the popup when it is off screen
                    int cell = position + (showCamera ? 1 : 0);
                    if (gridView != null && (cell < gridView.getFirstVisiblePosition() || cell > gridView.getLastVisiblePosition())) {
                        gridView.setSelection(cell);
                    }
                }
            });
            picker.setItemViewProvider(new ItemViewProvider() {
                @Override
                public void provideView(int position) {
                    // The popup's position is a photos index, matching the keys of imageViews.
                    picker.closeToView(imageViews.get(position));
                }
            });
            picker.openFromView(position, imageView);
            // Returning true consumes the long press, so the cell's click handler does not also
            // fire.
            return true;
        }
    }

    static class PhotoViewHolder {
        WMImageView imageView;
        TextImageView selectView;
    }
}
