/*
 * Builds the scrolling detail page for one timeline entry as a single ListView adapter. Setting
 * the detail or changing the comments calls notifyDataSetChanged, which runs buildItems to flatten
 * the entry into rows: a header, text paragraphs, photos, videos and audio clips in content order,
 * an optional map, an optional tags row, and then one row per comment. Each row is stored by
 * position in listTypes, and getView picks a row builder by its type code. The builders share
 * viewKeys so that a recycled view already showing the same data skips rebinding. They also share
 * photoPositions and photoViews, which the full-screen photo popup uses to page through the media
 * and scroll the list to match.
 */
package com.norvilia.withme.module.detailFix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.dalriria.uikit.font.FontUtils;
import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.model.TimeLineDetail;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.model.WMTag;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.imageloader.ImageLoadListener;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.module.map.MapActivity;
import com.norvilia.withme.module.map.MapController;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.module.video.VideoPlayerActivity;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.imageview.RoundImageView;
import com.norvilia.withme.ui.popup.PhotoViewPopup;
import com.norvilia.withme.ui.popup.listener.OnPageChangeListener;
import com.norvilia.withme.ui.popup.listener.PhotoData;
import com.norvilia.withme.ui.popup.listener.PhotoProvider;
import com.norvilia.withme.ui.popup.listener.SimplePhotoData;
import com.norvilia.withme.ui.view.AudioButton;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.TimelineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row type codes used in listTypes and getItemViewType: 0 header, 1 text, 2 photo, 3 video, 4 map,
 * 5 tags, 6 comment and 7 audio.
 */
public class NodeDetailAdapter extends BaseAdapter {
    private TimeLineDetail timeLineDetail;
    private List<Comment> comments;
    /**
     * Content pieces parsed from the entry text; type 0 nodes are text and type 1 nodes are media
     * placeholders identified by their sign.
     */
    private List<ContentFormatter.ContentNode> nodes = new ArrayList<ContentFormatter.ContentNode>();
    /**
     * Media that received a row, in list order; an index into this list is the page index used by
     * the photo popup.
     */
    private List<WMPhoto> photos = new ArrayList<WMPhoto>();
    /**
     * Maps a placeholder sign to its media item; appendPhotoPositions fills it during buildItems,
     * and every media row builder reads it.
     */
    HashMap<String, WMPhoto> photoMap = new HashMap<String, WMPhoto>();
    /**
     * Keyed by the row view's hashCode, holding String.valueOf of the data last bound to that
     * view, so a recycled view that still shows the same item is not bound again.
     */
    private SparseArray<String> viewKeys = new SparseArray<String>();
    /**
     * Adapter position to row descriptor; buildItems fills keys 0, 1, 2 and so on without gaps,
     * which lets getCount return the map size.
     */
    private HashMap<Integer, ListType> listTypes = new HashMap<Integer, ListType>();
    private LayoutInflater inflater;
    /**
     * Media index in photos to adapter position, used to scroll the list when the popup changes
     * page.
     */
    private SparseArray<Integer> photoPositions = new SparseArray<Integer>();
    /**
     * Media index in photos to the image view currently bound for it; the map is refilled whenever
     * a photo or video row is drawn.
     */
    private SparseArray<View> photoViews = new SparseArray<View>();
    private Activity activity;
    /**
     * Captured from getView's parent so the popup's page listener can query and move the list.
     */
    private ListView listView;
    MapView mapView;
    private CommentClickListener listener;
    /**
     * Row image width in pixels: the screen width minus a 36dp margin, so on a 1080px-wide screen
     * at density 1 it is 1080 - 36 = 1044.
     */
    private int imageWidth;
    /**
     * Cap on a displayed image's height in pixels; taller images are scaled down in both
     * dimensions to fit it.
     */
    private final int maxImageHeight = 10000;


    public NodeDetailAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        imageWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(36f);
    }

    public void setTimeLineDetail(TimeLineDetail timeLineDetail) {
        this.timeLineDetail = timeLineDetail;
        // Any overridden notifyDataSetChanged call rebuilds every row from the new detail before
        // the list redraws.
        notifyDataSetChanged();
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
        // Rows are only built when a detail exists, so comments that arrive first are just stored
        // until setTimeLineDetail triggers the build.
        if (timeLineDetail != null)
            notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        if (comments != null) {
            // The list from the database may be greenDAO's shared empty list, which takes no adds.
            comments = new ArrayList<Comment>(comments);
            comments.add(comment);
        } else {
            comments = new ArrayList<Comment>();
            comments.add(comment);
        }
        setComments(comments);
    }

    /**
     * Removal uses Comment.equals; an absent comment leaves the list unchanged, but the rows are
     * still rebuilt.
     */
    public void removeComment(Comment comment) {
        if (comments != null) {
            comments.remove(comment);
        }
        setComments(comments);
    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows must be rebuilt before the base notification, because the ListView asks for
        // getCount and getView right after it.
        buildItems();
        super.notifyDataSetChanged();
    }

    /**
     * Flattens the current detail and comments into listTypes, assigning consecutive positions in
     * a fixed order: header, content nodes, map, tags, comments. With no detail, every table is
     * left empty and the list shows nothing. As a worked case, an entry with one paragraph, two
     * images, a location and three comments gives positions 0 header, 1 text, 2 and 3 photos, 4
     * map, then 5 to 7 comments, for a count of 8.
     */
    public void buildItems() {
        // The old positions and view references are dropped because every position may now refer
        // to a different row.
        listTypes.clear();
        photoPositions.clear();
        photoViews.clear();
        if (timeLineDetail != null) {
            // The header always takes position 0, so content rows start at index 1.
            listTypes.put(0, new ListType(0, null));
            int index = 1;
            int photoIndex = 0;
            photoMap.clear();
            // appendPhotoPositions fills photoMap by sign and its return value replaces the
            // entry's content, so the parser below sees that returned text.
            timeLineDetail.content = TimelineUtils.appendPhotoPositions(photoMap, timeLineDetail.photos, timeLineDetail.content);
            nodes.clear();
            nodes = ContentFormatter.parse(timeLineDetail.content);
            photos.clear();
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i).type == 0) {
                    // Text nodes that are blank apart from spaces get no row.
                    if (!StringUtil.isBlankIgnoreSpaces(nodes.get(i).getText())) {
                        listTypes.put(index, new ListType(1, nodes.get(i)));
                        index++;
                    }
                } else if (nodes.get(i).type == 1) {
                    WMPhoto photo = photoMap.get(nodes.get(i).sign);
                    // A placeholder with no matching media item, or an empty one, is skipped, and
                    // no photo index or position is used for it.
                    if (photo != null && !photo.isEmpty()) {
                        // The photo index is recorded before the media type is checked, so it
                        // stays in step with the order in which items are added to photos.
                        photoPositions.put(photoIndex++, index);
                        switch (photo.type) {
                            case 1:
                                listTypes.put(index, new ListType(2, nodes.get(i)));
                                index++;
                                break;
                            case 2:
                                listTypes.put(index, new ListType(3, nodes.get(i)));
                                index++;
                                break;
                            case 3:
                                listTypes.put(index, new ListType(7, nodes.get(i)));
                                index++;
                                break;
                        }
                        photos.add(photo);
                    }

                }
            }
            // The coordinates are stored as strings and must both be present; a value of exactly
            // zero on either axis is taken as no location and yields no map row.
            if (!StringUtil.isBlank(timeLineDetail.nodeLat) && !StringUtil.isBlank(timeLineDetail.nodeLng)) {
                LatLng latLng = new LatLng(Double.parseDouble(timeLineDetail.nodeLat), Double.parseDouble(timeLineDetail.nodeLng));
                if ((Math.abs(latLng.latitude) > 0) && (Math.abs(latLng.longitude) > 0)) {
                    listTypes.put(index, new ListType(4, latLng));
                    index++;
                }
            }
            // At most one tags row is added, and only when at least one tag has status 1;
            // getTagsView then shows just those tags.
            if (timeLineDetail.tags != null && timeLineDetail.tags.size() > 0) {
                for (WMTag tag : timeLineDetail.tags) {
                    if (tag.status == 1) {
                        listTypes.put(index, new ListType(5, null));
                        index++;
                        break;
                    }
                }
            }
            // Comments always come last, so the first comment row is at getCount() minus the
            // number of comments.
            if (comments != null) {
                for (int i = 0; i < comments.size(); i++) {
                    listTypes.put(index, new ListType(6, comments.get(i)));
                    index++;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return listTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached through listTypes rather than through getItem, so no item object is
        // exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A position with no descriptor reports -1, and getView then has no builder to run and
        // returns the convertView it was given.
        return listTypes.get(position) == null ? -1 : listTypes.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Eight codes, 0 to 7, must be declared so that the ListView keeps a separate recycle pool
        // for each row type.
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is assumed to be a ListView, because the popup's page listener needs its
        // header count and visible range.
        listView = (ListView) parent;
        View resultView = convertView;
        switch (getItemViewType(position)) {
            case 0:
                resultView = getHeaderView(position, convertView, parent);
                break;
            case 1:
                resultView = getTextView(position, convertView, parent);
                break;
            case 2:
                resultView = getPhotoView(position, convertView, parent);
                break;
            case 3:
                resultView = getVideoView(position, convertView, parent);
                break;
            case 4:
                resultView = getMapItemView(position, convertView, parent);
                break;
            case 5:
                resultView = getTagsView(position, convertView, parent);
                break;
            case 6:
                resultView = getCommentView(position, convertView, parent);
                break;
            case 7:
                resultView = getAudioView(position, convertView, parent);
                break;
        }
        return resultView;
    }

    /**
     * Fills the header with the publish date, time and weekday and the author's avatar; it is
     * rebound on every call with no viewKeys check.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_head, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.node_date);
        title.setTypeface(FontUtils.getTypeface(getActivity(), getActivity().getResources().getText(R.string.future_font).toString()));
        // publishTime is cut by character ranges 0 to 10 and 11 to 16, so for a value written as a
        // date, a space, and then hours and minutes, the date and the hours-and-minutes part are
        // shown separately.
        title.setText(StringUtil.substringRange(timeLineDetail.publishTime, 0, 10));
        ((TextView) convertView.findViewById(R.id.node_time)).setText(StringUtil.substringRange(timeLineDetail.publishTime, 11, 16));
        ((TextView) convertView.findViewById(R.id.node_week)).setText(DateUtils.getWeekdayName(getActivity(), DateUtils.parseDateTime(timeLineDetail.publishTime)));
        // With no author, the current user's avatar from UserStore is shown instead.
        String path = null;
        if (timeLineDetail.author != null) {
            path = timeLineDetail.author.getPhoto();
        } else {
            path = UserStore.getAvatar();
        }

        // Initials are drawn only when the author exists but has no photo path; otherwise the path
        // is loaded, falling back to the default icon.
        if (StringUtil.isBlank(path) && timeLineDetail.author != null) {
            ((CircleTextImageView) convertView.findViewById(R.id.detail_avatar)).setText(timeLineDetail.author.getShowName());
        } else {
            ImageOptions imageOptions = ImageOptions.getDefaultOption();
            imageOptions.ofPath(path);
            imageOptions.ofUrl(path);
            imageOptions.ofImageSize(ImageSize.SIZE_SSS);
            imageOptions.ofDefaultImage(R.drawable.ic_default_icon);
            ImageLoadManager.getInstance().display((CircleTextImageView) convertView.findViewById(R.id.detail_avatar), imageOptions);
        }
        convertView.findViewById(R.id.detail_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no author the head shows the current user, so that card opens.
                PersonCardActivity.start(getActivity(), timeLineDetail.author != null ? timeLineDetail.author.getUid() : UserStore.getUserId());
            }
        });
        return convertView;
    }

    /**
     * Shows an audio clip as a blurred copy of the author's avatar behind a play button, with the
     * clip length underneath.
     */
    public View getAudioView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_audio, parent, false);
        }

        if (viewKeys.get(convertView.hashCode()) == null || !viewKeys.get(convertView.hashCode()).equals(listTypes.get(position).data)) {
            final ContentFormatter.ContentNode node = (ContentFormatter.ContentNode) listTypes.get(position).data;
            if (viewKeys.get(convertView.hashCode()) == null || !viewKeys.get(convertView.hashCode()).equals(String.valueOf(listTypes.get(position).data))) {
                WMPhoto photo = photoMap.get(node.sign);
                RoundImageView audio_bg = (RoundImageView) convertView.findViewById(R.id.audio_bg);
                ImageOptions imageOptions = ImageOptions.getDefaultOption();
                // The avatar is blurred with radius 30 and loaded small with no fade, so it serves
                // only as a backdrop.
                imageOptions.ofFadeDur(0).ofBlur(30).ofEmptyColor(Color.TRANSPARENT).ofDisplayImage(true).ofImageSize(ImageSize.SIZE_SSS);
                imageOptions.ofUrl(timeLineDetail.author != null ? timeLineDetail.author.getPhoto() : UserStore.getAvatar());
                audio_bg.setImageType(2);
                ImageLoadManager.getInstance().display(audio_bg, imageOptions);
                AudioButton button = (AudioButton) convertView.findViewById(R.id.audio_button);
                // The clip's URL is read from the media item's videoUrl field, and attach_size is
                // shown as the duration followed by a double-prime mark.
                button.setUrl(photo.videoUrl);
                ((TextView) convertView.findViewById(R.id.audio_duration)).setText(photo.attach_size + "″");
                // Recording the bound data lets the next call for the same recycled view skip
                // loading the backdrop again.
                viewKeys.put(convertView.hashCode(), String.valueOf(listTypes.get(position).data));
            }
        }
        return convertView;
    }

    public View getTextView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_text, parent, false);
        }

        // Sets the paragraph text only when the recycled view does not already hold this node.
        if (viewKeys.get(convertView.hashCode()) == null || !viewKeys.get(convertView.hashCode()).equals(listTypes.get(position).data)) {
            ContentFormatter.ContentNode node = (ContentFormatter.ContentNode) listTypes.get(position).data;
            ((TextView) convertView.findViewById(R.id.node_content)).setText(node.getText());
            viewKeys.put(convertView.hashCode(), String.valueOf(listTypes.get(position).data));
        }
        return convertView;
    }

    /**
     * Shares its layout with getVideoView; a photo row hides the play overlay and opens the photo
     * popup on tap.
     */
    public View getPhotoView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_photo, parent, false);
        }
        final ContentFormatter.ContentNode node = (ContentFormatter.ContentNode) listTypes.get(position).data;
        final WMImageView image = (WMImageView) convertView.findViewById(R.id.tw_photo);
        // The overlay's visibility is set on every call, because the same recycled view may have
        // been showing a video before.
        convertView.findViewById(R.id.tw_player).setVisibility(View.GONE);
        // The image view is registered under its media index on every call, even when rebinding is
        // skipped, so the popup always gets the view now on screen for that item.
        photoViews.put(photos.indexOf(photoMap.get(node.sign)), image);
        if (viewKeys.get(convertView.hashCode()) == null || !viewKeys.get(convertView.hashCode()).equals(String.valueOf(listTypes.get(position).data))) {
            WMPhoto photo = photoMap.get(node.sign);
            // indexOf returns -1 if the item is not in photos; setPhotoClickListener then opens
            // the popup at page 0.
            setPhotoClickListener(image, photos.indexOf(photo));
            bindPhoto(image, node);
            viewKeys.put(convertView.hashCode(), String.valueOf(listTypes.get(position).data));
        }
        return convertView;
    }

    /**
     * Same layout as a photo row, but the play overlay is shown and tapping it opens the video
     * player for that media item instead of the popup.
     */
    public View getVideoView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_photo, parent, false);
        }
        final ContentFormatter.ContentNode node = (ContentFormatter.ContentNode) listTypes.get(position).data;
        final WMImageView image = (WMImageView) convertView.findViewById(R.id.tw_photo);
        convertView.findViewById(R.id.tw_player).setVisibility(View.VISIBLE);
        photoViews.put(photos.indexOf(photoMap.get(node.sign)), image);
        if (viewKeys.get(convertView.hashCode()) == null || !viewKeys.get(convertView.hashCode()).equals(String.valueOf(listTypes.get(position).data))) {
            bindPhoto(image, node);
            // The media item is looked up again when the overlay is tapped, so the tap uses the
            // photoMap entry current at that moment.
            convertView.findViewById(R.id.tw_player).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WMPhoto photo = photoMap.get(node.sign);
                    VideoPlayerActivity.startWithPhoto(activity, photo, false);
                }
            });
            viewKeys.put(convertView.hashCode(), String.valueOf(listTypes.get(position).data));
        }
        return convertView;
    }

    /**
     * Shows a gesture-free map centred on the entry's location, and a tap opens the full map
     * screen.
     */
    public View getMapItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_map, parent, false);
            mapView = (MapView) convertView.findViewById(R.id.map);
            // The MapView needs its onCreate lifecycle call before getMap is used; this happens
            // once per inflated view, and only the newest view is kept in mapView.
            mapView.onCreate(null);
        }
        // A new controller is made on each bind, re-centring the map and replacing the click
        // listener, because a recycled map row may carry an older location.
        MapController mapController = new MapController(mapView.getMap());
        mapController.setGesturesEnabled(false);
        mapController.setMarkerVisible(true);
        mapController.moveToLatLng((LatLng) listTypes.get(position).data);
        mapController.getAMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("type", 0);
                // The coordinates are read from the row descriptor at tap time and passed in the
                // intent with type 0.
                intent.putExtra("data", (LatLng) listTypes.get(position).data);
                getActivity().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Returns the last map view inflated, or null before any map row has been built.
     */
    public MapView getMapView() {
        return mapView;
    }

    /**
     * Loads a photo or video thumbnail into a row, presizing the request from the stored
     * dimensions and resizing the view again from the decoded bitmap.
     */
    private void bindPhoto(final WMImageView image, final ContentFormatter.ContentNode node) {
        final WMPhoto photo = photoMap.get(node.sign);
        final ImageOptions imageOptions = ImageOptions.getDefaultOption().ofUrl(photo.photoAddr).ofPath(photo.sourceAddr).ofResetView(true).ofFadeDur(0)
                .ofEmptyColor(Color.rgb(241, 241, 241)).ofDisplayImage(true).ofImageSize(ImageSize.SIZE_L);
        // The request is presized only when both stored dimensions are positive. The height is
        // scaled to imageWidth and capped at maxImageHeight. For example, with imageWidth 1044 and
        // stored weight 1000 by height 20000, nextH is 20880, which is over the cap, so nextW
        // becomes 1044 * 10000 / 20880 = 500 and nextH becomes 10000.
        if (photo.weight > 0 && photo.height > 0) {
            int nextW = imageWidth;
            int nextH = (int) (((float) (imageWidth * photo.height) / (float) photo.weight));
            if (nextH > maxImageHeight) {
                nextW = (imageWidth * maxImageHeight / nextH);
                nextH = maxImageHeight;
            }
            imageOptions.ofWidth(nextW);
            imageOptions.ofHeight(nextH);
        }
        ImageLoadManager.getInstance().display(image, imageOptions, new ImageLoadListener() {
            @Override
            public void onDrawingCacheHit(String path, View view, Bitmap bitmap) {

            }

            @Override
            public void onBitmapLoaded(int source, String path, View view, Bitmap bitmap) {
                // Once the bitmap is decoded, the view is shown and resized from the bitmap's real
                // size, which also covers items with no stored dimensions.
                image.setVisibility(View.VISIBLE);
                adjustImageSize(image, bitmap);
            }
        });
    }

    /**
     * Tapping an image opens a popup that pages over every item in photos, using photoViews for
     * the matching on-screen view and keeping the list scrolled to the page shown.
     */
    private void setPhotoClickListener(WMImageView image, final int index) {
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewPopup popop = new PhotoViewPopup((BaseActivity) getActivity());
                popop.setPhotoDataProvider(new PhotoProvider() {
                    @Override
                    public int getCount() {
                        // The provider reads the adapter's live lists when called, so it reflects
                        // any rows rebuilt after the popup opened.
                        return photos == null ? 0 : photos.size();
                    }

                    @Override
                    public View getView(int i) {
                        // Returns null for an item whose row has not been drawn since the last
                        // rebuild, because buildItems clears photoViews.
                        return photoViews.get(i);
                    }

                    @Override
                    public PhotoData getPhotoData(int position) {
                        // Each page gets the item's local source path and its remote address.
                        return new SimplePhotoData(photos.get(position).sourceAddr, photos.get(position).photoAddr);
                    }
                });

                popop.setPageListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {
                        // Converts the popup page to the adapter position recorded in buildItems;
                        // pages with no recorded position leave the list where it is.
                        Integer position = photoPositions.get(i);
                        if (position != null) {
                            // ListView positions include any header views, so the header count is
                            // added before the position is compared with the visible range.
                            position += listView.getHeaderViewsCount();
                            // scroll the list only when the item is off screen
                            if ((position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition())) {

                            } else {
                                listView.setSelection(position);
                            }
                        }
                    }
                });
                // A negative index, from an item missing from photos, falls back to the first
                // page.
                popop.selectPage(index < 0 ? 0 : index);
            }
        });
    }


    /**
     * Sets the view to imageWidth wide and to a height in the bitmap's aspect ratio, applying the
     * same height cap as bindPhoto. For example, a 600 by 900 bitmap with imageWidth 1044 gives a
     * height of 1044 * 900 / 600 = 1566. A null bitmap leaves the view unchanged.
     */
    private void adjustImageSize(ImageView image, Bitmap bitmap) {
        if (bitmap != null) {
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = (int) (((float) (imageWidth * bitmap.getHeight()) / (float) bitmap.getWidth()));
            if (layoutParams.height > maxImageHeight) {
                layoutParams.width = (imageWidth * maxImageHeight / layoutParams.height);
                layoutParams.height = maxImageHeight;
            }
            image.requestLayout();
        }
    }

    public View getTagsView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_detail_tag_layout, parent, false);
        }
        // The cache key is the tag list's string form, so the tags are rebuilt only when that
        // string changes for this view.
        if (viewKeys.get(convertView.hashCode()) == null || !viewKeys.get(convertView.hashCode()).equals(String.valueOf(timeLineDetail.tags))) {
            BGAFlowLayout tagLayout = (BGAFlowLayout) convertView.findViewById(R.id.tag_layout);
            tagLayout.removeAllViews();

            for (int i = 0; timeLineDetail.tags != null && i < timeLineDetail.tags.size(); i++) {
                if (timeLineDetail.tags.get(i).status == 1) {
                    // Each visible tag, meaning a tag with status 1, gets its own inflated label
                    // added to the flow layout in list order.
                    final TextView text = (TextView) inflater.inflate(R.layout.item_tag_view, null);
                    text.setText(timeLineDetail.tags.get(i).tagName);
                    tagLayout.addView(text);
                }
            }
            viewKeys.put(convertView.hashCode(), String.valueOf(timeLineDetail.tags));
        }
        return convertView;
    }


    /**
     * Binds one comment: the sender's avatar, name and time, the text with an optional reply
     * prefix, separator lines, and a click callback.
     */
    public View getCommentView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment_view, parent, false);
            viewHolder = new CommentViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        if (viewKeys.get(convertView.hashCode()) == null || !viewKeys.get(convertView.hashCode()).equals(String.valueOf(listTypes.get(position).data))) {
            final Comment comment = (Comment) listTypes.get(position).data;
            // A sender missing from the contacts database is replaced by a bare User carrying only
            // the sender id, so the name and avatar calls still have an object.
            User user = ContactsDbHelper.getInstance(getActivity()).toUser(comment.getSender_id());
            if (user == null) {
                user = new User();
                user.setUid(comment.getSender_id());
            }

            ImageLoadManager.getInstance().display(viewHolder.icon, ImageSize.SIZE_SSS, user.getPhoto(), R.drawable.ic_default_icon);
            viewHolder.name.setText(user.getShowName());
            viewHolder.date.setText(DateUtils.formatDateTime(comment.getPost_date()));

            User replyUser = ContactsDbHelper.getInstance(getActivity()).toUser(comment.getRecv_id());
            if (replyUser == null) {
                viewHolder.content.setText(comment.getContent());
            } else {
                // The prefix is two characters followed by the recipient's nick, or by a space
                // when the nick is blank. The highlight covers the characters from index 2 to the
                // end of the prefix, so for the nick "Ann" it spans indexes 2 to 5 and colours
                // only the name.
                String replY = !StringUtil.isBlank(replyUser.getNick()) ? "回复" + replyUser.getNick() : "回复 ";
                viewHolder.content.setText(StringUtil.highlightSpan(replY + "：" + comment.getContent(),
                        activity.getResources().getColor(R.color.app_blue),
                        2, replY.length()));
            }

            // The divider is shown only above the first comment. For example, with 10 rows and 3
            // comments, the comments sit at positions 7 to 9 and only position 7 shows it.
            if (position == (getCount() - this.comments.size())) {
                viewHolder.divideLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divideLine.setVisibility(View.GONE);
            }

            // The last row in the list hides its bottom line, so nothing is drawn below the final
            // comment.
            if (position == (getCount() - 1)) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            // The listener field is read when the row is tapped, so a listener set or cleared
            // later still takes effect for rows already bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(comment);
                    }
                }
            });
            // The key is set from the comment itself, so a recycled view bound to the same comment
            // keeps its current content and listener.
            viewKeys.put(convertView.hashCode(), String.valueOf(comment));
        }
        return convertView;
    }


    /**
     * Empties the position tables and drops the references to the activity, inflater and listener.
     */
    public void release() {
        photoPositions.clear();
        photoViews.clear();
        listTypes.clear();
        activity = null;
        inflater = null;
        listener = null;
    }

    /**
     * The listener receives the tapped comment from any comment row.
     */
    public void setCommentListener(CommentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the comment row's child views, found once when the row is inflated and stored as the
     * view's tag for reuse.
     */
    static class CommentViewHolder {
        CircleTextImageView icon;
        TextView content, date, name;
        View line, layout, divideLine;

        public CommentViewHolder(View parent) {
            layout = parent.findViewById(R.id.comment_layout);
            icon = (CircleTextImageView) parent.findViewById(R.id.comment_icon);
            content = (TextView) parent.findViewById(R.id.comment_content);
            date = (TextView) parent.findViewById(R.id.comment_date);
            name = (TextView) parent.findViewById(R.id.comment_name);
            line = parent.findViewById(R.id.comment_line);
            divideLine = parent.findViewById(R.id.comment_divide_line);
        }
    }

    /**
     * Callback for taps on a comment row, receiving that row's Comment.
     */
    public interface CommentClickListener {
        public void onCommentClick(Comment comment);
    }
}
