/*
 * Shows a phone's images in a ListView grouped by day, with a pinnable date header per day
 * followed by rows of up to three square thumbnails. needsAsyncPrepare takes the new image list,
 * carries earlier selections over to matching new objects, and groups them with
 * ImageGallery.groupByDay. Each notifyDataSetChanged then rebuilds the position-to-row map before
 * the base adapter redraws. Header buttons toggle a whole day and thumbnails toggle single images,
 * both through updateSelection under an optional ClickRule limit. A long press opens a
 * NativePhotoPickerPopup over all images, which scrolls the list with rowByPosition and closes
 * back onto a thumbnail found in imageViews.
 */
package com.norvilia.withme.module.imports.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common2.ImageGallery;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.DayImages;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.ui.listview.feature.ShadowFeature.ListFeature;
import com.norvilia.withme.ui.popup.NativePhotoPickerPopup;
import com.norvilia.withme.ui.popup.listener.ItemViewProvider;
import com.norvilia.withme.ui.popup.listener.OnPageChangeListener;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.ToastUtil;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are ListType entries: type 0 carries a DayImages header, type 1 carries a sublist of one to
 * three ImageInfo.
 */
public class DayImageAdapter extends BaseListAdapter<ImageInfo> implements ListFeature {

    private List<DayImages> days;
    private List<ImageInfo> images;


    private ClickRule selectionLimiter;
    private ListView listView;

    /**
     * One spring system is shared by every thumbnail animation; release removes its listeners.
     */
    private BaseSpringSystem springSystem = SpringSystem.create();


    public DayImageAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);

        // Screen width less 16dp, split into three cells; e.g. 1080px wide at density 3 gives
        // (1080 - 48) / 3 = 344px.
        itemSize = (ScreenUtils.screenWidth - ScreenUtils.dpToPx(16)) / 3;
        // Visible photo rows plus one, by integer division, then times three, as a rough count of
        // thumbnails on screen; e.g. 1920px high gives (1920 - 144) / 344 + 1 = 6 rows, so 18.
        columnCount = (ScreenUtils.screenHeight - ScreenUtils.dpToPx(48)) / itemSize + 1;
        columnCount *= 3;
    }

    /**
     * Always returns true; with a non-empty list and existing selections, selected entries are
     * matched to new objects by toString before the list is regrouped.
     */
    @Override
    public boolean needsAsyncPrepare(List<ImageInfo> minfo) {

        if (minfo != null && minfo.size() > 0 && selectedImages.size() > 0) {

            // Maps each selected image's toString to its index in selectedImages; if two share a
            // string, the later index wins.
            HashMap<String, Integer> honored = new HashMap<>();

            for (int i = 0; i < selectedImages.size(); i++) {
                honored.put(selectedImages.get(i).toString(), i);
            }

            for (int i = 0; i < minfo.size(); i++) {
                if (honored.containsKey(minfo.get(i).toString())) {
                    // The selection list now holds the newly shown objects, whose selected flag
                    // the rows read and toggle.
                    selectedImages.set(honored.get(minfo.get(i).toString()), minfo.get(i));
                    minfo.get(i).selected = true;
                }
            }

            honored.clear();
        }
        images = minfo;
        days = ImageGallery.groupByDay(images);
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows must be rebuilt first so getCount and getItemViewType answer for the new data when
        // the base adapter refreshes.
        rebuildRows();
        super.notifyDataSetChanged();
    }


    /**
     * 按天重建列表：每天一行日期标题，之后每三张照片一行
     */
    public void rebuildRows() {
        // x is the list position; y counts images across days in grouped order, which is the key
        // the popup's page listener looks up.
        listItems.clear();
        rowByPosition.clear();
        imageViews.clear();
        int x = 0;
        int y = 0;
        if (days != null) {
            for (int i = 0; i < days.size(); i++) {
                // Days with no images get neither a header nor rows.
                if (!days.get(i).isEmpty()) {
                    listItems.put(x, new ListType(0, days.get(i)));
                    x++;
                    int rowCount = 0;
                    List<ImageInfo> imageInfo = days.get(i).imageList;
                    while (rowCount < imageInfo.size()) {
                        // Clamps the last row; e.g. a day of 4 images yields rows [0,3) and [3,4),
                        // so with a following day of 2 the positions are header 0, rows 1 and 2,
                        // header 3, row 4, and images 0-2 map to 1, image 3 to 2, images 4-5 to 4.
                        int rowEnd = rowCount + Math.min(imageInfo.size() - rowCount, 3);
                        for (int j = rowCount; j < rowEnd; j++) {
                            rowByPosition.put(y, x);
                            y++;
                        }
                        // The row holds a subList view of the day's list.
                        listItems.put(x, new ListType(1, imageInfo.subList(rowCount, rowEnd)));
                        rowCount += 3;
                        x++;
                    }
                }
            }
        }
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        // The parent is kept so the popup page listener can scroll it; this cast needs the adapter
        // to be attached to a ListView.
        listView = (ListView) parent;
        View view = null;
        switch (getItemViewType(position)) {
            case 0: // 日期标题
                view = inflater.inflate(R.layout.item2_import_date_title, parent, false);

                break;
            case 1: // 照片行
                view = inflater.inflate(R.layout.item2_import_photo_sss, parent, false);
                // Each photo row always has three holders; the array becomes the view tag read by
                // computeTag and bindView.
                PhotoHolder[] holders = new PhotoHolder[]{
                        new PhotoHolder(view.findViewById(R.id.layout1)),
                        new PhotoHolder(view.findViewById(R.id.layout2)),
                        new PhotoHolder(view.findViewById(R.id.layout3)),
                };
                for (PhotoHolder holder : holders) {
                    holder.container.getLayoutParams().width = itemSize;

                }
                // Row height equal to the cell width keeps cells square.
                view.getLayoutParams().height = itemSize;
                view.setTag(holders);
                break;

        }
        return view;
    }

    @Override
    public boolean isViewUpToDate(int position, View view) {
        return isTagMatching(listItems.get(position).data, view);
    }

    /**
     * For headers this sets labels and the select-all listener and returns null; for photo rows it
     * loads thumbnails and returns the row data as a string.
     */
    @Override
    public String computeTag(int position, final View view) {
        switch (getItemViewType(position)) {

            case 0:
                final DayImages dayImages = (DayImages) listItems.get(position).data;
                final TextView selectButton = (TextView) view.findViewById(R.id.title_select);
                TextView dayTitle = (TextView) view.findViewById(R.id.title_day);

                selectButton.setText(dayImages.isSelected ? "取消全选" : "选择全天");
                // The day's time string is parsed as yyyy-MM-dd and shown in the month-day-year
                // format.
                dayTitle.setText(DateUtils.formatDate(DateUtils.parseDateToMillis(dayImages.time, "yyyy-MM-dd"), "M月d日 yyyy年"));

                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dayImages.isSelected = !dayImages.isSelected;
                        selectButton.setText(dayImages.isSelected ? "取消全选" : "选择全天");

                        if (!dayImages.isEmpty()) {
                            // Set when at least one image was skipped because the limit was
                            // already reached, to trigger the toast.
                            boolean manner = false;
                            if (!dayImages.isSelected) {
                                for (int i = 0; i < dayImages.imageList.size(); i++) {
                                    dayImages.imageList.get(i).selected = false;
                                    updateSelection(dayImages.imageList.get(i));
                                }
                            } else {
                                for (int i = 0; i < dayImages.imageList.size(); i++) {
                                    if (!dayImages.imageList.get(i).selected) {
                                        // The limit is checked before each add, so a day fills up
                                        // to getMaxCount and stops; e.g. with max 9 and 7
                                        // selected, a day of 5 unselected images adds 2 and shows
                                        // the toast.
                                        if (selectionLimiter != null && selectedImages.size() >= selectionLimiter.getMaxCount()) {
                                            manner = true;
                                        } else {
                                            dayImages.imageList.get(i).selected = true;
                                            updateSelection(dayImages.imageList.get(i));
                                        }
                                    }
                                }
                            }

                            if (selectionLimiter != null) {
                                // A delta of 0 reports the new count to the limiter without asking
                                // for a change.
                                selectionLimiter.matches(selectedImages.size(), 0);
                            }

                            if (manner) {
                                ToastUtil.showText("一次最多导入" + selectionLimiter.getMaxCount() + "张照片");
                            }
                        }

                        // A full refresh re-binds every row so thumbnails pick up the new flags.
                        notifyDataSetChanged();
                    }
                });

                return null;

            case 1:
                List<ImageInfo> imageInfo = (List<ImageInfo>) listItems.get(position).data;
                PhotoHolder[] holders = (PhotoHolder[]) view.getTag();
                for (int i = 0; i < holders.length; i++) {
                    // Holders past the row's size are hidden, which only happens in a day's last,
                    // short row.
                    if (i < imageInfo.size()) {
                        holders[i].container.setVisibility(View.VISIBLE);
                        ImageOptions options = ImageOptions.getDefaultOption()
                                .ofEmptyColor(Color.TRANSPARENT)
                                .ofImageSize(ImageSize.SIZE_S)
                                .ofPath(imageInfo.get(i).path)
                                .ofResetView(true);
                        ImageLoadManager.getInstance().display(holders[i].imageView, options);
                    } else {
                        holders[i].container.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return String.valueOf(listItems.get(position).data);
    }

    /**
     * Only photo rows need binding; headers are fully set up in computeTag.
     */
    @Override
    public void bindView(int position, View view) {
        switch (getItemViewType(position)) {
            case 0:

                break;

            case 1:
                List<ImageInfo> infoList = (List<ImageInfo>) listItems.get(position).data;
                PhotoHolder[] photoHolders = (PhotoHolder[]) view.getTag();

                for (int i = 0; i < infoList.size(); i++) {
                    final PhotoHolder holder = photoHolders[i];
                    final ImageInfo image = infoList.get(i);
                    // Index in the flat images list, the numbering the popup's pages and
                    // provideView use.
                    int index = images.indexOf(image);
                    if (index >= 0) {
                        imageViews.put(index, holder.imageView);
                        // A recycled view may still be keyed one screen away; e.g. with
                        // columnCount 18, binding index 30 drops keys 48 and 12.
                        imageViews.remove(columnCount + index);
                        imageViews.remove(index - columnCount);
                    }

                    holder.selectView.setVisibility(image.selected ? View.VISIBLE : View.GONE);

                    // Selected thumbnails rest at 85% of the cell, the same size the spring ends
                    // at.
                    holder.imageView.getLayoutParams().width = image.selected ? (int) (itemSize * 0.85f) : itemSize;
                    holder.imageView.getLayoutParams().height = image.selected ? (int) (itemSize * 0.85f) : itemSize;
                    holder.imageView.requestLayout();

                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The limiter is asked with -1 for a deselect and +1 for a select;
                            // with no limiter every toggle goes through.
                            if (selectionLimiter == null || selectionLimiter.matches(selectedImages.size(), image.selected ? -1 : 1)) {
                                image.selected = !image.selected;
                                holder.selectView.setVisibility(image.selected ? View.VISIBLE : View.GONE);
                                updateSelection(image);

                                Spring spring = springSystem.createSpring();
                                // Selecting runs the spring 0 to 1 and deselecting 1 to 0, so size
                                // animates between full and 85%.
                                spring.setCurrentValue(image.selected ? 0 : 1);
                                spring.addListener(new SimpleSpringListener() {
                                    @Override
                                    public void onSpringUpdate(Spring spring) {
                                        // scale = 1 - value * 0.15; e.g. value 0.5 gives 0.925 of
                                        // itemSize.
                                        float scale = 1 - ((float) spring.getCurrentValue()) * 0.15f;
                                        holder.imageView.getLayoutParams().width = (int) (scale * itemSize);
                                        holder.imageView.getLayoutParams().height = (int) (scale * itemSize);
                                        holder.imageView.requestLayout();
                                    }
                                });
                                spring.setEndValue(image.selected ? 1 : 0);
                            }
                        }
                    });

                    holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The popup pages through every image, not just this row; the context
                            // must be a BaseActivity.
                            final NativePhotoPickerPopup popup = new NativePhotoPickerPopup((BaseActivity) getContext(), images);
                            popup.setBottomMenu(new NativePhotoPickerPopup.SelectListener() {
                                @Override
                                public void onSelected(ImageInfo info) {
                                    // Selections made in the popup are synced into selectedImages
                                    // and the list is redrawn.
                                    updateSelection(info);
                                    notifyDataSetChanged();
                                }
                            });
                            popup.setSelectionLimiter(selectionLimiter);
                            popup.setPageListener(new OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                    // Maps the popup page to its list row, adds header views, and
                                    // scrolls only when that row is off screen.
                                    Integer pos = rowByPosition.get(position);
                                    if (pos != null) {
                                        pos += listView.getHeaderViewsCount();
                                        if (pos < listView.getFirstVisiblePosition() || pos > listView.getLastVisiblePosition()) {
                                            listView.setSelection(pos);
                                        }
                                    }

                                }
                            });
                            popup.setItemViewProvider(new ItemViewProvider() {
                                @Override
                                public void provideView(int position) {
                                    // Gives the popup the thumbnail to close onto; the entry is
                                    // null when that image's view is not currently registered.
                                    popup.closeToView(imageViews.get(position));
                                }
                            });
                            // Falls back to the first page if the image is no longer in the list.
                            int pos = images.indexOf(image);
                            popup.openFromView(pos >= 0 ? pos : 0, holder.imageView);
                            return true;
                        }
                    });
                }
                break;
        }
    }

    /**
     * 添加或者删除选择的image
     */
    public void updateSelection(ImageInfo image) {
        if (image.selected) {
            if (!selectedImages.contains(image)) {
                selectedImages.add(image);
            }
        } else {
            if (selectedImages.contains(image)) {
                selectedImages.remove(image);
            }
        }
    }

    /**
     * 清理所有的选择
     */
    public void clearSelection() {
        if (days != null) {
            for (int i = 0; i < days.size(); i++) {
                days.get(i).isSelected = false;
            }
        }

        if (images != null) {
            for (int i = 0, c = images.size(); i < c; i++) {
                images.get(i).selected = false;
            }
        }

        selectedImages.clear();
        notifyDataSetChanged();
        if (selectionLimiter != null) {
            selectionLimiter.matches(0, 0);
        }
    }

    public void setSelectionLimiter(ClickRule selectionLimiter) {
        this.selectionLimiter = selectionLimiter;
    }

    /**
     * Returns the adapter's own list, so callers see later changes.
     */
    public List<ImageInfo> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with no row report type -1.
        return listItems.get(position) == null ? -1 : listItems.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isPinned(int viewType) {
        // View type 0 (a day header) is pinned.
        return viewType == 0;
    }


    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public void release() {
        super.release();
        imageViews.clear();
        rowByPosition.clear();
        springSystem.removeAllListeners();
    }


    /**
     * Caches one cell's container, thumbnail and selection marker.
     */
    static class PhotoHolder {
        public View container;
        public WMImageView imageView;
        public View selectView;

        public PhotoHolder(View container) {
            this.container = container;
            this.imageView = (WMImageView) container.findViewById(R.id.image);
            this.selectView = container.findViewById(R.id.select);
        }
    }


    private LayoutInflater inflater;

    private int itemSize;
    private int columnCount = 0;
    /**
     * List position to row, rebuilt by rebuildRows.
     */
    private SparseArray<ListType> listItems = new SparseArray<ListType>();
    private List<ImageInfo> selectedImages = new ArrayList<>();
    private SparseArray<Integer> rowByPosition = new SparseArray<Integer>(); //key:index  value:rowPostion
    /**
     * Flat image index to its current thumbnail view, filled in bindView.
     */
    private SparseArray<View> imageViews = new SparseArray<>();

}
