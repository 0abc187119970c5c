/*
 * Shows one date's nodes in a ListView. The first row is a header, and each other row holds up to
 * three square photo cells, each showing the first photo of one node. setNodes stores the list
 * and, when its task finishes, rebuilds the row map together with a flat photo list and a
 * photo-to-row map. getView binds the cells and caches each cell's image view by photo index, so
 * the photo viewer can page through photos and scroll the list to the row of the shown photo.
 * displayMode decides whether a tap opens that viewer or toggles selection. The header shows the
 * date, weekday, upload progress and the user's avatar.
 */
package com.norvilia.withme.module.detailFix.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.uikit.font.FontUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.listview.feature.ShadowFeature;
import com.norvilia.withme.ui.popup.PhotoViewPopup;
import com.norvilia.withme.ui.popup.listener.OnPageChangeListener;
import com.norvilia.withme.ui.popup.listener.PhotoData;
import com.norvilia.withme.ui.popup.listener.PhotoProvider;
import com.norvilia.withme.ui.popup.listener.SimplePhotoData;
import com.norvilia.withme.ui.view.HoverProgressView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PhotoGridAdapter extends BaseAdapter implements ShadowFeature.ListFeature {

    public Activity getActivity() {
        return activity;
    }

    private Activity activity;

    private LayoutInflater inflater;

    /**
     * Maps each list position to its row. Key 0 is the header (type 0, no data), and keys from 1
     * up are type 1 rows holding a list of up to three nodes. getCount returns the map's size, so
     * the keys must stay contiguous from 0.
     */
    private HashMap<Integer, ListType> rows = new HashMap<>();
    /**
     * Holds the first photo of each node, in node order. A photo's index here is its node's index
     * in the list that buildRows read, and it is also the page index the viewer uses.
     */
    private List<WMPhoto> photos = new ArrayList<>();
    /**
     * Every header created by createHeaderView is kept here so updateProgress can rewrite their
     * progress text. Entries are only ever added.
     */
    private List<View> headerViews = new ArrayList<>();
    /**
     * toggleSelected keeps this list and selectedNodes in step: a node and its first photo are
     * added or removed together. setDisplayMode clears both when the mode changes.
     */
    private List<WMPhoto> selectedPhotos = new ArrayList<>();
    private List<WMNode> selectedNodes = new ArrayList<>();

    /**
     * Maps a photo index to its row key in rows. The viewer's page listener uses it to scroll the
     * list.
     */
    private SparseArray<Integer> positionToRow = new SparseArray<>();
    /**
     * Maps a photo index to the image view last bound for it. getView drops the entries exactly
     * columnCount before and after each index it binds.
     */
    private SparseArray<View> photoViews = new SparseArray<>();

    private String date;
    private int itemWidth;
    /**
     * The list last passed to setNodes. getNodes returns it, and removeNodes changes it in place.
     */
    private List<WMNode> nodes;

    private int columnCount = 0;
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Rows are rebuilt in onResult, on the UI thread that reads them, and the adapter is notified
     * there.
     */
    public void setNodes(List<WMNode> list) {
        this.nodes = list;
        // The background step only returns null, so the work happens in onResult. onResult reads
        // the nodes field rather than the parameter, so a task that finishes late still builds
        // from the latest list set.
        new LifecycleTask<Void, Void>(getActivity()) {
            @Override
            public Void runInBackground(Void... params) {
                return null;
            }

            @Override
            public void onResult(Void result) {
                buildRows(nodes);
                notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public PhotoGridAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        // Three cells share the screen width less 8 dp. For example, a 1080 px screen where 8 dp
        // is 24 px gives (1080 - 24) / 3 = 352 px per cell.
        itemWidth = (ScreenUtils.screenWidth - ScreenUtils.dpToPx(8.0F)) / 3;
        // Counts the cells in a screen height plus one spare row, three per row. For example, 1920
        // / 352 = 5, and (5 + 1) * 3 = 18. getView uses this count as the distance at which cached
        // views are dropped.
        columnCount = (ScreenUtils.screenHeight / itemWidth + 1) * 3;
    }

    /**
     * Clears all derived state and rebuilds it from nodes. Row 0 is always the header, and each
     * run of three nodes becomes one row. With 7 nodes, row 1 holds nodes 0-2, row 2 holds 3-5 and
     * row 3 holds node 6, and positionToRow maps those indices the same way. A null or empty list
     * leaves only the header.
     */
    private void buildRows(List<WMNode> nodes) {
        rows.clear();
        photos.clear();
        positionToRow.clear();
        // Cached views are keyed by photo index, and those indices may change with the new list,
        // so the cache is emptied.
        photoViews.clear();
        rows.put(0, new ListType(0, null));

        int count = nodes == null ? 0 : nodes.size();
        int start = 0;
        int rowIndex = 1;

        while (start < count) {
            int index = 0;
            List<WMNode> temp = new ArrayList<>();
            // A do-while is enough here because the outer loop only enters while start < count, so
            // at least one node remains. The size check ends a short last row.
            do {
                temp.add(nodes.get(start + index));
                // Every node must hold at least one photo, because get(0) is read for each one.
                photos.add(nodes.get(start + index).photos.get(0));
                positionToRow.put(start + index, rowIndex);
                index++;
            } while (start + index < nodes.size() && index < 3);
            rows.put(rowIndex, new ListType(1, temp));
            // Steps a full row even after a short last row; start then exceeds count and the loop
            // ends.
            start += 3;
            rowIndex++;
        }

    }

    /**
     * 0 means a tap opens the photo viewer. 1 and 2 both make a tap toggle selection, and getView
     * treats them alike.
     */
    private int displayMode = 0;

    /**
     * A real mode change clears both selection lists and redraws. Setting the current mode again
     * keeps the selection.
     */
    public void setDisplayMode(int displayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            selectedPhotos.clear();
            selectedNodes.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates a new header every time, fills it and records it in headerViews. The position and
     * convertView arguments are not read.
     */
    public View createHeaderView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_node_detail_head, parent, false);
        bindHeader(view);
        headerViews.add(view);
        return view;
    }

    /**
     * Stays null until updateProgress runs; until then bindHeader shows the already_update text.
     */
    private String progressText = null;

    /**
     * date must be set through setDate before a header is bound. It is read in yyyy-MM-dd form:
     * its dashes are shown as dots, and it is parsed for the weekday name.
     */
    public void bindHeader(View view) {
        TextView textView = (TextView) view.findViewById(R.id.node_date);
        textView.setTypeface(FontUtils.getTypeface(getActivity(), getActivity().getResources().getText(R.string.future_font).toString()));
        textView.setText(date.replace("-", "."));

        textView = (TextView) view.findViewById(R.id.node_week);
        textView.setText(DateUtils.getWeekdayName(getActivity(), DateUtils.parseDate(date, "yyyy-MM-dd")));

        textView = (TextView) view.findViewById(R.id.node_time);
        textView.setText(progressText == null ? getActivity().getString(R.string.already_update) : progressText);

        // With no avatar, the circle view shows the nickname as text; otherwise the image loader
        // draws the avatar.
        if (StringUtil.isBlank(UserStore.getAvatar())) {
            ((CircleTextImageView) view.findViewById(R.id.detail_avatar)).setText(UserStore.getNickName());
        } else {
            ImageLoadManager.getInstance().display(((CircleTextImageView) view.findViewById(R.id.detail_avatar)), ImageSize.SIZE_SSS, UserStore.getAvatar(), R.drawable.ic_default_icon);
        }
        view.findViewById(R.id.detail_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonCardActivity.start(getActivity(), UserStore.getUserId());
            }
        });
    }

    /**
     * Uses already_update2 with the total when finish equals total, including 0 of 0, and
     * uploading with both numbers otherwise. It writes the result into every header made so far;
     * headers made later pick it up in bindHeader.
     */
    public void updateProgress(int finish, int total) {
        this.progressText = finish == total ? String.format(getActivity().getString(R.string.already_update2), total) : String.format(getActivity().getString(R.string.uploading), finish, total);
        for (int i = 0; i < headerViews.size(); i++) {
            ((TextView) headerViews.get(i).findViewById(R.id.node_time)).setText(progressText);
        }
    }

    /**
     * Holds the views of one photo cell. getView makes three of these for each photo row and
     * stores them as the row view's tag.
     */
    static class GridItemHolder {

        public WMImageView imageView;
        public HoverProgressView progressView;
        public ImageView selectImage;

        public View rootView;
        public View errorView;

        public GridItemHolder(View view) {
            this.rootView = view;

            errorView = rootView.findViewById(R.id.photo_error);

            imageView = (WMImageView) rootView.findViewById(R.id.image);
            progressView = (HoverProgressView) rootView.findViewById(R.id.progressView);
            selectImage = (ImageView) rootView.findViewById(R.id.select);
        }

    }

    /**
     * Gives 0 for the header, 1 for photo rows and -1 for a position with no row. -1 equals
     * Adapter.IGNORE_ITEM_VIEW_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        return rows.get(position) == null ? -1 : rows.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Counts the header plus the photo rows, so 7 nodes give 1 + 3 = 4. After resetLayout it
     * returns 0.
     */
    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Taken from getView's parent. It stays null until a row has been drawn, and the viewer's page
     * listener scrolls it.
     */
    private ListView listView = null;

    /**
     * Only view type 0, the header, reports as pinned.
     */
    @Override
    public boolean isPinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cached so showPhotoViewer's page listener can scroll the list. This relies on the parent
        // always being a ListView.
        listView = (ListView) parent;
        int itemType = getItemViewType(position);
        // Views are built only when none is recycled. A recycled type 1 view already carries its
        // three holders as its tag.
        if (convertView == null) {
            switch (itemType) {
                case 0:
                    convertView = createHeaderView(position, null, parent);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_album_detail_photo_sss, parent, false);
                    GridItemHolder[] holders = {new GridItemHolder(convertView.findViewById(R.id.layout1)), new GridItemHolder(convertView.findViewById(R.id.layout2)), new GridItemHolder(convertView.findViewById(R.id.layout3))};
                    // Sets each cell's width and the row's height to itemWidth, so every cell is
                    // square.
                    holders[0].rootView.getLayoutParams().width = itemWidth;
                    holders[1].rootView.getLayoutParams().width = itemWidth;
                    holders[2].rootView.getLayoutParams().width = itemWidth;
                    convertView.getLayoutParams().height = itemWidth;
                    convertView.requestLayout();
                    convertView.setTag(holders);
                    break;
            }
        }
        switch (itemType) {
            case 1:
                GridItemHolder[] holders = (GridItemHolder[]) convertView.getTag();
                List<WMNode> nodes = (List<WMNode>) rows.get(position).data;
                for (int i = 0; i < holders.length; i++) {
                    // Only the last row can hold fewer than three nodes.
                    if (i < nodes.size()) {
                        final GridItemHolder holder = holders[i];
                        holder.rootView.setVisibility(View.VISIBLE);
                        WMPhoto photo = nodes.get(i).photos.get(0);
                        // Looks the photo up in photos to find its page index; the view is cached
                        // only when the photo is found.
                        int index = photos.indexOf(photo);
                        if (index >= 0) {
                            photoViews.put(index, holder.imageView);
                            // Removes the two entries exactly columnCount away. Binding index 20
                            // with columnCount 18 removes entries 38 and 2, so the cache holds
                            // views near the visible rows.
                            photoViews.remove(columnCount + index);
                            photoViews.remove(index - columnCount);
                        }

                        ImageOptions options = ImageOptions.getDefaultOption();
                        options.ofImageSize(ImageSize.SIZE_S);
                        options.ofPath(photo.sourceAddr);
                        options.ofUrl(photo.photoAddr);
                        options.ofFadeDur(200);
                        options.ofResetView(true);
                        // The error view shows only when the photo lacks an id or a URL and no
                        // file exists at its path. A photo with no id but an existing file at
                        // sourceAddr still loads.
                        if ((StringUtil.isBlank(photo.photoId) || StringUtil.isBlank(options.getUrl())) && !FileCache.fileExists(options.getPath())) {
                            holder.errorView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageBitmap(null);
                        } else {
                            holder.errorView.setVisibility(View.GONE);
                            ImageLoadManager.getInstance().display(holder.imageView, options);
                        }

                        // The progress overlay follows photoId alone: it is visible while the id
                        // is blank.
                        if (StringUtil.isBlank(photo.photoId)) {
                            holder.progressView.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressView.setVisibility(View.GONE);
                        }
                        switch (displayMode) {
                            case 0:
                                holder.selectImage.setVisibility(View.GONE);
                                // Captured for the listeners below, so a tap opens the viewer at
                                // this photo's page.
                                final int pos = photos.indexOf(photo);
                                holder.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPhotoViewer(pos);
                                    }
                                });
                                // A long click also opens the viewer and returns true to consume
                                // the event.
                                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        showPhotoViewer(pos);
                                        return true;
                                    }
                                });
                                break;
                            case 1:
                            case 2:
                                // The select mark reflects whether the node is currently selected,
                                // so recycled cells show the right state.
                                holder.selectImage.setVisibility(isSelected(nodes.get(i)) ? View.VISIBLE : View.GONE);
                                final WMNode node = nodes.get(i);
                                holder.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // With a selectionListener, the toggle runs only when
                                        // matches accepts the current count and the change, -1 for
                                        // a removal and 1 for an addition. With no listener, every
                                        // tap toggles.
                                        if (selectionListener == null || selectionListener.matches(getSelectedCount(), isSelected(node) ? -1 : 1)) {
                                            boolean check = toggleSelected(node);
                                            holder.selectImage.setVisibility(check ? View.VISIBLE : View.GONE);
                                        }
                                    }
                                });
                                break;
                        }

                    } else {
                        // Unused cells in a short row are hidden and lose their click listener.
                        holders[i].rootView.setVisibility(View.GONE);
                        holders[i].imageView.setOnClickListener(null);
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Needs the activity to be a BaseActivity. The provider reads photos and photoViews at call
     * time, so getView returns a view only for indices still in the cache. Each page change
     * scrolls the list to that page's row when the row is off screen.
     */
    private void showPhotoViewer(int position) {
        PhotoViewPopup popup = new PhotoViewPopup((BaseActivity) getActivity());
        popup.setPhotoDataProvider(new PhotoProvider() {
            @Override
            public int getCount() {
                return photos == null ? 0 : photos.size();
            }

            @Override
            public View getView(int position) {
                return photoViews.get(position);
            }

            @Override
            public PhotoData getPhotoData(int position) {
                return new SimplePhotoData(photos.get(position).sourceAddr, photos.get(position).photoAddr);
            }
        });
        popup.setPageListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Integer t = positionToRow.get(position);
                if (t != null) {
                    // Adds the ListView's own header views to the row key to get the list
                    // position. For example, photo 4 is in row 2, which becomes position 3 when
                    // there is one header view.
                    int toPos = t.intValue() + listView.getHeaderViewsCount();
                    if (toPos < listView.getFirstVisiblePosition() || toPos > listView.getLastVisiblePosition()) {
                        listView.setSelection(toPos);
                    }
                }
            }
        });
        popup.selectPage(position);
    }

    //选择
    private ClickRule selectionListener;

    /**
     * Adds or removes the node and its first photo together, and returns true when the node is now
     * selected. Both contains and remove match nodes through WMNode's equals.
     */
    public boolean toggleSelected(WMNode node) {
        boolean selected = false;
        if (selectedNodes.contains(node)) {
            selectedNodes.remove(node);
            selectedPhotos.remove(node.photos.get(0));
        } else {
            selectedNodes.add(node);
            selectedPhotos.add(node.photos.get(0));
            selected = true;
        }
        return selected;
    }

    public boolean isSelected(WMNode node) {
        return selectedNodes.contains(node);
    }

    public int getSelectedCount() {
        return selectedNodes.size();
    }

    public void setSelectionListener(ClickRule listener) {
        this.selectionListener = listener;
    }

    /**
     * Returns the adapter's own list, so the caller sees later toggles and clears.
     */
    public List<WMPhoto> getSelectedPhotos() {
        return selectedPhotos;
    }

    public List<WMNode> getSelectedNodes() {
        return selectedNodes;
    }

    /**
     * Does nothing before the first setNodes. Otherwise it removes the given nodes from the
     * current list in place, then passes a copy of that list to setNodes so the rows are rebuilt.
     */
    public void removeNodes(Set<WMNode> nodes) {
        if(this.nodes != null) {
            this.nodes.removeAll(nodes);
            setNodes(new ArrayList<>(this.nodes));
        }
    }

    public List<WMNode> getNodes() {
        return nodes;
    }

    public boolean hasNoPhotos() {
        // Each node of an album day holds one photo. nodes is set at once, photos only when the
        // rebuild in the background is done.
        return nodes == null || nodes.size() == 0;
    }

    /**
     * Empties the row map, photo-to-row map and view cache, but keeps nodes and photos. getCount
     * returns 0 until the next setNodes rebuilds the rows; this method does not notify the list.
     */
    public void resetLayout() {
        photoViews.clear();
        positionToRow.clear();
        rows.clear();
    }
}
