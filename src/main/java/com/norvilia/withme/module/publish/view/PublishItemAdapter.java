/*
 * Backs the publish editor's list, where the items are ContentNode rows: text rows (view type 0)
 * shown as EditTexts, photo or video rows (type 1) whose sign is a key into photoMap, and a map
 * row (type 2) added when a location is set. Every notifyDataSetChanged first runs rebuildItems,
 * which merges adjacent blank text rows, drops photo rows without a photoMap entry, records item
 * ids and appends the map row. getView then creates a view by type, updateItemView loads the image
 * or moves the map, and bindItemView wires focus, drag-hover sizing and delete or play actions.
 * Focus state (focusedIndex, focusedEditText) is shared between binding and insertText, typed text
 * is written back into node.sign, and deletions rebuild the rows by parsing getContent() again.
 */
package com.norvilia.withme.module.publish.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.app.imageloader.BitmapCacheLoader;
import com.norvilia.withme.module.app.imageloader.ImageEffects;
import com.norvilia.withme.module.app.imageloader.ImageLoadListener;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.map.MapActivity;
import com.norvilia.withme.module.map.MapController;
import com.norvilia.withme.module.publish.view.ContentFormatter.ContentNode;
import com.norvilia.withme.module.video.VideoPlayerActivity;
import com.norvilia.withme.ui.dialog.ListDialog;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishItemAdapter extends BaseAdapter {

    /**
     * Five types are reported, but rows use only 0 (text), 1 (photo) and 2 (map).
     */
    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list yield -1, which getView's type switches treat as no known
        // type.
        if (position >= 0 && position < items.size()) {
            return items.get(position).type;
        } else {
            return -1;
        }
    }

    @Override
    public Object getItem(int position) {
        return getNode(position);
    }

    /**
     * Returns null for a position at or past the end of the list.
     */
    public ContentNode getNode(int position) {
        if (position < items.size()) {
            return items.get(position);
        } else
            return null;
    }

    /**
     * The id is the node's index in the list that existed before the last rebuild, so ids skip the
     * indexes of dropped nodes. The map row is never put in itemIds and therefore reports -1.
     */
    @Override
    public long getItemId(int position) {
        long itemId = -1;

        if (position >= 0 && position < items.size()) {
            final ContentNode item = items.get(position);

            if (itemIds.get(item) == null) {
                return -1;
            } else {
                itemId = itemIds.get(item);
            }
        }

        return itemId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are created here; update and bind run on every call, so a recycled view is
        // fully re-bound to the new position.
        if (convertView == null) {
            convertView = createItemView(position, parent);
        }
        updateItemView(position, convertView);
        bindItemView(position, convertView);
        return convertView;
    }

    // final
    // ===========================================================
    final Map<ContentNode, Integer> itemIds;

    // Constants
    // ===========================================================
    public final int viewTypeCount = 5;

    // 地点
    private MapView mapView;
    /**
     * Only kept when both |latitude| and |longitude| exceed 1 does the map row appear; see
     * rebuildItems.
     */
    private LatLng location;
    /**
     * Holds the controller of the most recently created map row, which updateItemView moves and
     * release destroys.
     */
    private MapController mapController;

    // Fields
    // ===========================================================

    private int focusedIndex; // 当前聚焦的Item
    /**
     * When set, the last text row gets the cursor at its end on its next bind, after which the
     * flag is cleared.
     */
    private boolean pendingFocusLast;       // 是否聚焦到最后一个Item
    private EditText focusedEditText;       // 当前聚焦的Item
    private LayoutInflater inflater;
    /**
     * Derived as screen width minus 40dp, this value is both the base width and the upper bound
     * for photo row heights. For example, 1080 px minus 120 px (40dp at density 3) gives 960.
     */
    private int photoWidth;

    private Context context;
    /**
     * Replaced by a fresh list on every rebuild, so callers must not keep a reference to it.
     */
    private List<ContentFormatter.ContentNode> items = new ArrayList<>();
    /**
     * Maps each position to the view last bound there and is emptied on every rebuild.
     */
    private SparseArray<View> cachedViews = new SparseArray<>();

    /**
     * Posts the delayed refresh, and release cancels it through cancelAll.
     */
    private CancellableHandler handler = new CancellableHandler();

    private OnEditFocusListener changeListener;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PublishItemAdapter(Context context) {
        this.itemIds = new HashMap<>();
        this.focusedIndex = 0;
        this.pendingFocusLast = false;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Starts from the parse of empty content, so the list begins in whatever state
        // ContentFormatter gives for no text.
        items = ContentFormatter.parse("");
        photoWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(40);
    }

    // Getter & Setter
    // ===========================================================
    public Context getContext() {
        return context;
    }

    public void setEditListView(EditListView editListView) {
        this.editListView = editListView;
    }
    private EditListView editListView;

    /**
     * Clearing photoMap before setItems makes the rebuild drop every photo row, and the null
     * location drops the map row.
     */
    public void reset() {
        photoMap.clear();
        focusedIndex = 0;
        focusedEditText = null;
        location = null;

        setItems(new ArrayList<ContentFormatter.ContentNode>());
    }

    /**
     * Copies into the current list instead of keeping the caller's list, and clears moved so
     * photos load through the image loader again instead of coming from the cache.
     */
    public void setItems(List<ContentFormatter.ContentNode> items) {
        if (null == items) {
            this.items.clear();
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
        moved = false;
        notifyDataSetChanged();
    }

    // 地点
    public void setLocation(LatLng location) {
        // The notify triggers a rebuild, which adds or removes the map row for the new location.
        this.location = location;
        if (items != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true for an empty list or when every node's isSignBlank() holds, and false at the
     * first node for which it does not.
     */
    public boolean isAllValid() {
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSignBlank()) {
                return false;
            }
        }
        return true;
    }

    // Methods
    // ===========================================================
    private void rebuildItems() {

        // Works on a copy so that the old list stays intact while the new one is built.
        List<ContentNode> nodes = new ArrayList<>(items);
        List<ContentNode> rs = new ArrayList<>();
        final int itemsSize = nodes.size();
        itemIds.clear();
        hoverIndex = -1;
        cachedViews.clear();

        ContentNode node;
        for (int i = 0; i < itemsSize; i++) {
            node = nodes.get(i);

            switch (node.type) {
                // Consecutive blank text nodes collapse into one. For example, blank, blank, "a"
                // becomes blank, "a".
                case 0: // text
                    // consecutive nodes for which isSignBlank() holds are collapsed into one
                    if (!node.isSignBlank() || rs.isEmpty() || !rs.get(rs.size() - 1).isSignBlank()) {
                        rs.add(node);
                        // The id is the index i in the old list, which keeps ids stable across
                        // rebuilds that drop nothing.
                        itemIds.put(node, i);
                    }
                    break;
                case 1: // photo
                    // A photo row survives only while photoMap has an entry for its sign, so
                    // removing the entry removes the row on the next rebuild.
                    if (photoMap.get(node.sign) != null) {
                        rs.add(node);
                        itemIds.put(node, i);
                    }
                // Any other type is dropped, including the map row from the previous rebuild,
                // which is re-added below if the location still qualifies.
                break;
            }
        }

        // Both coordinates must exceed 1 in absolute value. For example, (0.5, 120.3) adds no map
        // row, while (31.2, 121.5) adds one.
        if (location != null && Math.abs(location.latitude) > 1 && Math.abs(location.longitude) > 1) {
            rs.add(new ContentNode(location.latitude, location.longitude));
        }
        items = rs;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rebuild has to happen before the base notify, so the ListView reads counts and types
        // from the rebuilt list. This also means setLocation, moveItem and setItems all re-filter
        // the rows.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    /**
     * Positions refer to the current list, and the insertion happens in the list after the
     * removal. For example, with [A,B,C], moving 0 to 2 removes A to give [B,C] and then inserts
     * at 2 to give [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            ContentNode item = items.remove(fromPosition);
            items.add(toPosition, item);
            this.hoverIndex = toPosition;
            // Set so that photo rows are drawn from the bitmap cache instead of being reloaded
            // while rows move.
            moved = true;
            notifyDataSetChanged();
        }
    }

    private int hoverIndex = -1;
    private boolean moved = false;

    public void refreshLocation() {
        // Re-parses the concatenated content after 100 ms, which regenerates all rows from text.
        // Because it goes through the cancellable handler, release stops any pending run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setItems(ContentFormatter.parse(getContent()));
            }
        }, 100l);
    }

    /**
     * Keys are node signs. Callers fill this map through getPhotoMap, for example with keys from
     * PhotoKeyGenerator, and the rebuild reads it to decide which photo rows survive.
     */
    HashMap<String, WMPhoto> photoMap = new HashMap<>();

    public HashMap<String, WMPhoto> getPhotoMap() {
        return photoMap;
    }

    /**
     * Returns the photos in row order, skipping non-photo rows and signs with no map entry.
     */
    public List<WMPhoto> getPhotos() {
        List<WMPhoto> wmPhotos = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            ContentFormatter.ContentNode node = items.get(i);
            if (node == null || node.type != 1 || StringUtil.isBlank(node.sign) || !(photoMap.get(node.sign) instanceof WMPhoto)) {
                continue;
            }
            WMPhoto photo = photoMap.get(node.sign);
            if (photo != null ){
                wmPhotos.add(photo);
            }
        }
        return wmPhotos;
    }


    // placeholder
    private String placeholder;

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    // content
    public String getContent() {
        // Concatenates each node's getText() in row order, and this string is what refreshLocation
        // and photo deletion parse back into rows.
        StringBuilder rs = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            rs.append(items.get(i).getText());
        }
        return rs.toString();
    }

    /**
     * Builds a new content string with text inserted and leaves items unchanged. An empty list
     * yields just text.
     */
    public String insertText(String text) {
        StringBuilder sb = new StringBuilder();

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (i == focusedIndex) {
                    if (focusedEditText != null) {
                        // The cursor is an offset into the focused node's getText(), and -1 (no
                        // selection) puts the text first. Example: a node whose getText() is
                        // "abcd", cursor 2 and text "X" give "abXcd".
                        int index = Math.max(focusedEditText.getSelectionStart(), 0);
                        if (index > 0) {
                            sb.append(items.get(i).getText().substring(0, index));
                        }

                        sb.append(text);
                        if (index < items.get(i).getText().length()) {
                            sb.append(items.get(i).getText().substring(index));
                        }
                    } else {
                        sb.append(text);
                    }
                } else {
                    sb.append(items.get(i).getText());
                }
            }
        } else {
            sb.append(text);
        }

        return sb.toString();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, 0);

    /**
     * Needs a Context that is an Activity, because the map click casts it to start MapActivity.
     */
    public View createItemView(int position, ViewGroup parent) {

        View rs;
        switch (getItemViewType(position)) {
            case 0: {
                rs = inflater.inflate(R.layout.item_tw_edittext, parent, false);
            }
            break;
            case 1: {
                rs = inflater.inflate(R.layout.item_tw_photo, parent, false);

            }
            break;
            case 2: {
                rs = inflater.inflate(R.layout.item_tw_map, parent, false);
                mapView = (MapView) rs.findViewById(R.id.map);
                // Passes no saved state to the map view.
                mapView.onCreate(null);
                mapController = new MapController(mapView.getMap());

                // Set Map
                mapController.setGesturesEnabled(false);
                mapController.setMarkerVisible(true);
                mapController.getAMap().setOnMapClickListener(new AMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(getContext(), MapActivity.class);
                        intent.putExtra("data", location);
                        intent.putExtra("type", 1);
                        ((Activity) getContext()).startActivityForResult(intent, 55);
                    }
                });
            }
            break;
            default: {
                // Unknown types get an empty placeholder view.
                rs = new View(getContext());
            }
            break;
        }
        return rs;
    }

    public String updateItemView(final int position, final View rs) {
        switch (getItemViewType(position)) {
            case 2: {
                // Uses the controller made in createItemView and recentres the map on the current
                // location at every bind.
                mapController.moveToLatLng(location);
            }
            break;
            case 1: {
                final WMImageView photoView = (WMImageView) rs.findViewById(R.id.tw_photo);
                final WMImageView hoverView = (WMImageView) rs.findViewById(R.id.tw_photo_hover);
                // Takes the photo looked up through the node's sign; a null result leaves the view
                // as it was.
                final WMPhoto photo = photoMap.get(items.get(position).sign);
                if (photo != null) {
                    photoView.setVisibility(View.VISIBLE);

                    ImageOptions imageOptions = ImageOptions.getDefaultOption();
                    imageOptions.ofImageSize(ImageSize.SIZE_S);
                    imageOptions.ofPath(photo.sourceAddr);
                    imageOptions.ofUrl(photo.photoAddr);
                    imageOptions.ofResetView(true);
                    imageOptions.ofEmptyColor(Color.TRANSPARENT);
                    imageOptions.ofDefaultImage(0);
                    imageOptions.ofFadeDur(0);
                    imageOptions.ofDisplayImage(true);
                    // During a move, the cached small bitmap is set synchronously instead of
                    // starting an asynchronous load.
                    if (moved) {
                        photoView.setImageBitmap(BitmapCacheLoader.getInstance().getCachedBitmap(imageOptions.getPath(), imageOptions.getImageSize()));
                    } else {
                        ImageLoadManager.getInstance().display(photoView, imageOptions, new ImageLoadListener() {
                            @Override
                            public void onBitmapLoaded(int source, String path, View view, Bitmap bitmap) {
                                // A weight of 0 means the size is not known yet, so it is derived
                                // once from the first loaded bitmap. The height is (screen width
                                // minus 40dp) times height over width, plus 16dp. For example, 960
                                // px and an 800x600 bitmap give 960*600/800 = 720, plus 48 = 768.
                                if (photo.weight == 0 && bitmap != null) {
                                    photo.weight = ScreenUtils.screenWidth;
                                    photo.height = (ScreenUtils.screenWidth - ScreenUtils.dpToPx(40)) * bitmap.getHeight() / bitmap.getWidth() + ScreenUtils.dpToPx(16);
                                    rs.getLayoutParams().width = photo.weight;
                                    rs.getLayoutParams().height = photo.height;
                                }
                                // Produces a blurred copy (radius 16) of the same image in
                                // hoverView, which bindItemView shows while the row is the hover
                                // row.
                                ImageOptions imageOptions = ImageOptions.getDefaultOption();
                                imageOptions.ofBlur(16);
                                imageOptions.ofPath(photo.sourceAddr);
                                imageOptions.ofUrl(photo.photoAddr);
                                imageOptions.ofDisplayImage(false);
                                ImageEffects.applyBlur(hoverView, imageOptions, bitmap);
                            }

                            @Override
                            public void onDrawingCacheHit(String path, View view, Bitmap bitmap) {

                            }
                        });
                    }
                }
            }
            break;
        }
        return String.valueOf(items.get(position));
    }


    /**
     * Gives the row height for a photo: photoWidth scaled by height over weight and capped at
     * photoWidth. For example, 960 * 768 / 1080 = 682. An unknown size (weight 0) or a missing
     * photo gives a square of photoWidth.
     */
    public int getPhotoHeight(int position) {

        WMPhoto photo = photoMap.get(items.get(position).sign);
        int photoHeight = photoWidth;
        if (photo != null) {
            if (photo.weight > 0) {
                photoHeight = Math.min(photoWidth * photo.height / photo.weight, photoWidth);
            }
        }

        return photoHeight;
    }

    public void bindItemView(final int position, final View rs) {

        // Records the view under its position so getCachedView can return it until the next
        // rebuild.
        cachedViews.put(position, rs);
        switch (getItemViewType(position)) {
            case 1: {

                // A photo row cannot hold focus, so focus moves to the previous row; at position 0
                // it moves to the next row instead.
                if (focusedIndex == position) {
                    focusedIndex = position > 0 ? position - 1 : position + 1;
                }

                int photoHeight = getPhotoHeight(position);

                // A normal row is sized to the photo height plus 16dp, and the later assignment
                // overrides the first one. The hover row shrinks to a 48dp strip showing the
                // blurred overlay and then clears hoverIndex.
                if (hoverIndex != position) {
                    rs.getLayoutParams().height = photoHeight;
                    rs.findViewById(R.id.tw_photo_hover).setVisibility(View.GONE);
                    rs.getLayoutParams().height = photoHeight + ScreenUtils.dpToPx(16);
                    rs.requestLayout();
                } else {
                    rs.findViewById(R.id.tw_photo_hover).setVisibility(View.VISIBLE);
                    rs.getLayoutParams().height = ScreenUtils.dpToPx(48);
                    rs.requestLayout();
                    hoverIndex = -1;
                }


                // The label depends on the media type. Confirming removes the map entry and the
                // row, then re-parses the content so the text around the removed photo is
                // regrouped. The position is the one captured at bind time and is checked against
                // the current size.
                rs.findViewById(R.id.tw_photo_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ListDialog dialog = new ListDialog(getContext());
                        dialog.addItem(
                                photoMap.get(items.get(position).sign).type == Media.TYPE_VIDEO ? context.getString(R.string.delete_video) : context.getString(R.string.delete_photo)
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        if (position < items.size()) {
                                            photoMap.remove(items.get(position).sign);
                                            items.remove(position);
                                            setItems(ContentFormatter.parse(getContent()));
                                        }
                                    }
                                }).show();
                    }
                });


                final WMPhoto photo = photoMap.get(items.get(position).sign);
                // Only video rows show the play button, which opens VideoPlayerActivity with that
                // photo.
                if (photo != null && photo.getType() == Media.TYPE_VIDEO) {
                    rs.findViewById(R.id.tw_player).setVisibility(View.VISIBLE);
                    rs.findViewById(R.id.tw_player).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoPlayerActivity.startWithPhoto((Activity) getContext(), photo, false);
                        }
                    });
                } else {
                    rs.findViewById(R.id.tw_player).setVisibility(View.GONE);
                }
            }
            break;
            case 0: {
                // 当前光标位置
                int selectionStart = -1;
                if (focusedEditText != null) {
                    selectionStart = focusedEditText.getSelectionStart();
                }

                // 内容
                final ContentNode node = items.get(position);

                // Setup UI Components
                final LinearLayout editTextContainer = (LinearLayout) rs.findViewById(R.id.edit_text_container);
                // A new WMEditText is created on every bind, so a recycled row never keeps the
                // listeners of its old node.
                editTextContainer.removeAllViews();

                final EditText editText = new WMEditText(getContext());
                editText.setTextColor(Color.parseColor("#14171e"));
                editText.setHintTextColor(Color.parseColor("#c6c6c6"));
                editText.setGravity(Gravity.TOP | Gravity.LEFT);
                editText.setBackgroundColor(Color.TRANSPARENT);
                // Each text row is limited to 5000 characters.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
                editText.setFocusableInTouchMode(true);
                editText.setClickable(true);
                editText.setLineSpacing(0f, 1.25f);
                editText.setSingleLine(false);
                editText.setTextSize(14f);
                editText.setText(node.getText());
                // Only the first row shows the caller's placeholder.
                editText.setHint(position == 0 ? placeholder : "添加文字");
                editTextContainer.addView(editText, new LinearLayout.LayoutParams(-1, -2));
                // A click records focus, shows the keyboard, and informs editListView and the
                // focus listener of the row.
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        focusedIndex = position;
                        focusedEditText = (EditText) v;
                        KeyboardUtils.showKeyboard(focusedEditText);
                        if (editListView != null) {
                            editListView.notifyEditClick(position, v);
                        }
                        if (changeListener != null) {
                            changeListener.onFocusChanged(focusedIndex);
                        }
                    }
                });
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Focus is recorded on touch-down, before the click fires, and returning
                        // false lets the EditText handle the touch normally.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            focusedIndex = position;
                            focusedEditText = (EditText) v;
                        }
                        return false;
                    }
                });

                // Setup Logic
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Dispatches the stored ACTION_DOWN key event on every text change.
                        editText.dispatchKeyEvent(deleteKeyEvent);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Keeps node.sign equal to the typed text, so the node reflects edits
                        // without a rebind.
                        node.sign = s.toString();
                    }
                });
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returning false leaves editor actions to the default handling.
                        return false;
                    }
                });

                // Focus goes to the row at focusedIndex, or to the first text row bound when
                // nothing is focused yet.
                if (focusedEditText == null || focusedIndex == position) {

                    // Get focus
                    focusedEditText = editText;
                    focusedEditText.requestFocus();

                    if (pendingFocusLast && position == getCount() - 1) {

                        // Move the cursor to the end
                        if (editText.getText().length() > 0) {
                            focusedEditText.setSelection(items.get(position).getText().length());
                        }
                        pendingFocusLast = false;
                    } else {
                        if (selectionStart != -1) {
                            // Restores the earlier cursor, clamped to the row's text length. For
                            // example, a cursor at 10 in a 6-character row lands at 6.
                            focusedEditText.setSelection(Math.min(selectionStart, items.get(position).getText().length()));
                        }
                    }
                }

                // A lone row gets at least 8 lines so the editor has visible room, and otherwise
                // rows shrink to one line.
                if (getCount() == 1) {
                    editText.setMinLines(8);
                } else {
                    editText.setMinLines(1);
                }

                int DIP_1 = ScreenUtils.dpToPx(1);
                // All rows are padded 16dp at the sides; the first row gets 20dp top and bottom,
                // and the others get 8dp.
                if (position == 0) {
                    editText.setPadding(DIP_1 * 16, DIP_1 * 20, DIP_1 * 16, DIP_1 * 20);
                } else {
                    editText.setPadding(DIP_1 * 16, DIP_1 * 8, DIP_1 * 16, DIP_1 * 8);
                }

            }
            break;
        }

        // Clears the hover marker once its row has been bound, so the hover layout is used only
        // once.
        if (hoverIndex == position) {
            hoverIndex = -1;
        }
    }

    public void setChangeListener(OnEditFocusListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Returns null when nothing has been bound at that position since the last rebuild.
     */
    public View getCachedView(int position) {
        return cachedViews.get(position);
    }

    public MapView getMapView() {
        return mapView;
    }

    public EditText getFocusedEditText() {
        return focusedEditText;
    }

    /**
     * Drops the listeners and cached views, cancels the pending refresh, empties photoMap and
     * destroys the map controller if one was created.
     */
    public void release() {
        editListView = null;
        cachedViews.clear();
        handler.cancelAll();
        photoMap.clear();
        changeListener = null;
        if (mapController != null) {
            mapController.destroy();
        }
    }

}
