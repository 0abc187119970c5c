/*
 * Builds a non-scrolling view tree that renders one or more nodes as a single long card for
 * capture. bindNodes flattens each node's content into listTypes, a map from row index to row kind
 * (0 head, 1 text, 2 photo, 3 foot). It merges every node's photos into photosByKey, then
 * buildViews inflates one view per row into the container in index order. Photo rows start hidden
 * and appear only when their image loads, sized to the content width. The head and foot show the
 * poster, who is the current user when more than one node is bound.
 */
package com.norvilia.withme.module.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.font.FontUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.imageloader.ImageLoadListener;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.module.publish.view.PhotoKeyGenerator;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.TimelineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnapshotLayoutBuilder {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<WMNode> nodes;
    private View container;
    private int contentWidth;
    private WMUser postUser;
    /**
     * Holds the photos of all bound nodes by content key. Keys must be unique across nodes, and
     * bindNodes renames any collision to keep them so.
     */
    HashMap<String, WMPhoto> photosByKey = new HashMap<>();
    /**
     * Keys run 0, 1, 2 … without gaps, which lets buildViews walk them with size().
     */
    private HashMap<Integer, ListType> listTypes = new HashMap<>();

    public SnapshotLayoutBuilder(Context context, View container) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.container = container;
        // Photos are drawn at screen width minus 60dp; for example, if 60dp is 180 px on a 1080 px
        // screen, the width is 900 px.
        contentWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(60.0F);
    }

    public void bindNodes(ArrayList<WMNode> nodes) {
        this.nodes = nodes;
        // A null or empty list adds nothing to the container.
        if (this.nodes == null || this.nodes.size() == 0) {
            return;
        }
        //头部
        listTypes.put(0, new ListType(0, null));
        //检查图片数据,内容格式化
        photosByKey.clear();
        // Per-node scratch map, cleared for each node, so a key can only collide with keys from
        // earlier nodes.
        HashMap<String, WMPhoto> nodePhotosByKey = new HashMap<>();
        int index = 1;
        for (WMNode node : this.nodes) {
            nodePhotosByKey.clear();
            // Photo positions are marked into the content, and nodePhotosByKey is filled. The
            // returned content replaces node.content on the node itself.
            node.content = TimelineUtils.appendPhotoPositions(nodePhotosByKey, node.photos, node.content);
            List<ContentFormatter.ContentNode> item_data = ContentFormatter.parse(node.content);
            for (ContentFormatter.ContentNode data : item_data) {
                // A text piece becomes a row only if it holds more than spaces. A photo piece
                // becomes a row only if the node has a photo under its key, so a dangling
                // reference adds no row.
                if (data.type == 0) {
                    if (!StringUtil.isBlankIgnoreSpaces(data.getText())) {
                        listTypes.put(index, new ListType(1, data));
                        index++;
                    }
                } else if (data.type == 1) {
                    if (nodePhotosByKey.get(data.sign) != null) {
                        // Example: two nodes both use key k. The second node's photo is moved
                        // under a key from PhotoKeyGenerator, and data.sign is updated so
                        // bindPhoto finds it.
                        if (photosByKey.containsKey(data.sign)) {
                            //key rename
                            WMPhoto photo = nodePhotosByKey.remove(data.sign);
                            data.sign = PhotoKeyGenerator.generateKey(photosByKey);
                            nodePhotosByKey.put(data.sign, photo);
                        }
                        listTypes.put(index, new ListType(2, data));
                        index++;
                    }
                }
            }
            photosByKey.putAll(nodePhotosByKey);
            item_data.clear();
        }
        listTypes.put(index++, new ListType(3, null));
        // With several nodes, the poster is the current user. A single node uses its own postUser
        // and falls back to the current user when that is null.
        if (this.nodes.size() > 1) {
            postUser = WMUser.getSelf();
        } else {
            postUser = this.nodes.get(0).postUser;
            if (postUser == null) {
                postUser = WMUser.getSelf();
            }
        }
        buildViews();
    }

    private void buildViews() {
        if (listTypes != null) {
            for (int i = 0; i < listTypes.size(); i++) {
                View itemView = null;
                // Each row's view is built and added inside this loop, so the foot's measurement
                // in createFootView sees only the rows added before it.
                switch (listTypes.get(i).type) {
                    case 0:
                        itemView = createHeadView();
                        break;
                    case 1:
                        itemView = createTextView(i);
                        break;
                    case 2:
                        itemView = createPhotoView(i);
                        break;
                    case 3:
                        itemView = createFootView();
                        break;
                }
                if(itemView != null && container != null && container instanceof ViewGroup) {
                    itemView.setBackgroundColor(0);
                    ((ViewGroup) container).addView(itemView);
                }
            }
        }
    }

    private View createHeadView() {
        String time;
        // A multi-node card is dated now; a single node uses its own date string. Both are read by
        // position as yyyy-MM-dd HH:mm:ss: characters 0-10 give the date and 11-16 the hour and
        // minute.
        if (nodes.size() > 1) {
            time = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        } else {
            time = nodes.get(0).getDate();
        }
        View itemView = inflater.inflate(R.layout.item_node_detail_head, (ViewGroup) container, false);
        TextView dateView = (TextView) itemView.findViewById(R.id.node_date);
        Typeface typeface = FontUtils.load(context, ResourceUtils.getString(R.string.future_font));
        dateView.setTypeface(typeface);
        dateView.setText(StringUtil.substringRange(time, 0, 10));

        TextView timeView = (TextView) itemView.findViewById(R.id.node_time);
        timeView.setText(StringUtil.substringRange(time, 11, 16));
        TextView weekView = (TextView) itemView.findViewById(R.id.node_week);
        weekView.setText(DateUtils.getWeekdayName(context, DateUtils.parseDateTime(time)));

        // With a photo path the avatar image is loaded. Otherwise the poster's display name is
        // drawn in the circle instead.
        if (!StringUtil.isBlank(postUser.getPhoto())) {
            ImageOptions options = ImageOptions.getDefaultOption();
            options.ofPath(postUser.getPhoto());
            options.ofUrl(postUser.getPhoto());
            options.ofImageSize(ImageSize.SIZE_SSS);
            options.ofDefaultImage(R.drawable.ic_default_icon);
            options.ofEmptyColor(0);
            options.ofFadeDur(0);
            CircleTextImageView imageView = (CircleTextImageView) itemView.findViewById(R.id.detail_avatar);
            ImageLoadManager.getInstance().display(imageView, options);
        } else {
            CircleTextImageView textView = (CircleTextImageView) itemView.findViewById(R.id.detail_avatar);
            textView.setText(postUser.getShowName());
        }
        return itemView;
    }

    private View createTextView(int position) {
        View itemView = inflater.inflate(R.layout.item_node_detail_text, (ViewGroup) container, false);

        TextView contentView = (TextView) itemView.findViewById(R.id.node_content);
        CharSequence spanned = ((ContentFormatter.ContentNode) listTypes.get(position).data).getText();
        contentView.setText(spanned);
        return itemView;
    }


    public View createPhotoView(int pos) {
        View itemView = inflater.inflate(R.layout.item_node_detail_photo, (ViewGroup) container, false);
        ContentFormatter.ContentNode item = (ContentFormatter.ContentNode) listTypes.get(pos).data;
        // The row stays hidden until the image listener shows it, so a photo that never loads
        // takes no space.
        itemView.setVisibility(View.GONE);
        bindPhoto(itemView, item);
        return itemView;
    }

    private void bindPhoto(final View itemView, ContentFormatter.ContentNode node) {
        WMPhoto photo = photosByKey.get(node.sign);
        final WMImageView photoView = (WMImageView) itemView.findViewById(R.id.tw_photo);
        if (photo != null && photoView != null) {
            ImageOptions options = ImageOptions.getDefaultOption().ofUrl(photo.photoAddr)
                    .ofPath(photo.sourceAddr).ofResetView(true)
                    .ofFadeDur(0).ofEmptyColor(Color.rgb(241, 241, 241))
                    .ofDisplayImage(true).ofImageSize(ImageSize.SIZE_L);
            // Known dimensions size the request up front, with weight used as the width. Example:
            // width 900 and a 1000 x 30000 photo give a ratio of 0.9 and a height of 27000. That
            // exceeds 10000, so the width becomes 900 * 10000 / 27000 = 333 and the height 10000.
            if (photo.weight > 0 && photo.height > 0) {
                int width = contentWidth;
                float ratio = (width * 1f) / (photo.weight);
                int height = (int) (photo.height * ratio);
                if (height > 10000) {
                    width = width * 10000 / height;
                    height = 10000;
                }
                options.ofWidth(width);
                options.ofHeight(height);
            }
            ImageLoadManager.getInstance().display(photoView, options, new ImageLoadListener() {
                @Override
                public void onBitmapLoaded(int loadId, String fileName, View view, Bitmap bitmap) {
                    // A loaded bitmap shows the row and resizes the view to the real bitmap. A
                    // drawing-cache hit only shows the row.
                    if (context != null && bitmap != null) {
                        itemView.setVisibility(View.VISIBLE);
                        fitImageHeight(photoView, bitmap);
                    }
                }

                @Override
                public void onDrawingCacheHit(String sourceAddr, View view, Bitmap bitmap) {
                    itemView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Applies the same scaling as bindPhoto, but from the decoded bitmap. The view takes
     * contentWidth and a height that keeps the aspect ratio, capped at 10000 px with the width
     * reduced in proportion.
     */
    private void fitImageHeight(ImageView photoView, Bitmap bitmap) {
        if (bitmap != null) {
            ViewGroup.LayoutParams params = photoView.getLayoutParams();
            params.width = contentWidth;
            params.height = (int) ((params.width * 1f / bitmap.getWidth()) * bitmap.getHeight());
            if (params.height > 10000) {
                params.width = (params.width * 10000) / params.height;
                params.height = 10000;
            }
            photoView.requestLayout();
        }
    }


    private View createFootView() {
        View itemView = inflater.inflate(R.layout.item_node_detail_foot, (ViewGroup) container, false);

        WMTextView textView = (WMTextView) itemView.findViewById(R.id.foot_creator);
        textView.setText(postUser.getShowName());

        // measure(0, 0) asks for the unconstrained size of the rows already added. If that size is
        // positive but under 600 px, the foot's top padding fills the gap; for example, rows
        // measuring 450 give a padding of 150. Photo rows are still GONE here and count as zero.
        container.measure(0, 0);
        if (container.getMeasuredHeight() > 0) {
            if (container.getMeasuredHeight() < 600) {
                itemView.setPadding(itemView.getPaddingLeft(),
                        600 - container.getMeasuredHeight(), itemView.getPaddingRight(),
                        itemView.getPaddingBottom());
            }
        }
        return itemView;
    }

}
