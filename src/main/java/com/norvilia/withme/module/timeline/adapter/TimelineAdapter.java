/*
 * Builds the timeline list from the raw items held by BaseListAdapter. Every notifyDataSetChanged
 * call rebuilds displayItems: the raw items are copied, sorted and filtered, indexed by node id,
 * given a "新消息" header when the newest entry is unread, and reversed. The position-based methods
 * read displayItems rather than the raw list. Rows are created per item type in createView and
 * bound in computeTag, whose returned string is the tag that isViewUpToDate checks through
 * isTagMatching. Read state changes through markRead, markReadByNodeId and refreshReadStatus; the
 * last one rebuilds the list, so limit entries that are now read drop out.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.module.timeline.adapter.listener.NodeClickListener;
import com.norvilia.withme.module.timeline.adapter.groupmodel.CommentData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.GroupMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.LimitData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.NodeData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.NodeMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.TitleData;
import com.norvilia.withme.module.timeline.adapter.item.AudioTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.NodeTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.VideoActiveItem;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 生命轨迹全部listview适配器
 */
public abstract class TimelineAdapter<K> extends BaseListAdapter<ItemData> {

    private LayoutInflater inflater;
    /**
     * While false, computeTag binds photos on node rows and the thumbnail on video rows; it starts
     * out false.
     */
    private boolean showPhotos = false;
    /**
     * The list the view actually shows, rebuilt from getItems() by rebuildItems; getCount,
     * getItemAt, getItemViewType and the binders all index into it.
     */
    private ArrayList<ItemData> displayItems = new ArrayList<>();

    /**
     * Maps a native node id to the display entries that refer to that node, refilled on each
     * rebuild so that markReadByNodeId can change them together.
     */
    private HashMap<String, List<ItemData>> itemsByNodeId = new HashMap<>();

    /**
     * Unread type-10 limit entries from the last rebuild; refreshReadStatus re-queries their read
     * state.
     */
    private List<ItemData> unreadLimitItems = new ArrayList<>();

    /**
     * Counts the non-title entries kept by the last rebuild.
     */
    private int messageCount = 0;
    /**
     * Counts the entries placed under the new-message header by the last rebuild.
     */
    private int newCount = 0;

    /**
     * Its pending work is cancelled in release.
     */
    private CancellableHandler cache = new CancellableHandler();

    public TimelineAdapter(Context c) {
        super(c);
        inflater = LayoutInflater.from(c);
    }

    @Override
    public boolean needsAsyncPrepare(List<ItemData> items2) {
        return true;
    }

    private void rebuildItems() {
        ArrayList<ItemData> items = new ArrayList<>();
        // Sorting works on a copy, so the base list keeps its own order.
        List<ItemData> orginItems = getItems();

        // Counters and lookup tables are reset first, so repeated rebuilds do not pile up stale
        // entries.
        messageCount = 0;
        newCount = 0;
        itemsByNodeId.clear();
        unreadLimitItems.clear();

        if (orginItems != null) {
            List<ItemData> copy = new ArrayList<>(orginItems);
            // 排序
            Collections.sort(copy, new Comparator<ItemData>() {
                @Override
                public int compare(ItemData lhs, ItemData rhs) {
                    // Unread entries come first, newest showTimestamp first among them, then read
                    // entries by publishTime, newest first. For example, read items published at
                    // 100 and 200 sort as 200, 100.
                    return compareItems(lhs, rhs);
                }

                public int compareItems(ItemData lhs, ItemData rhs) {
                    // lhs, rhs均未读
                    if (lhs.isUnRead() && rhs.isUnRead()) {
                        return sign(lhs.getShowTimestamp() - rhs.getShowTimestamp());
                    }

                    // 未读
                    if (lhs.isUnRead()) {
                        return -1;
                    }

                    if (rhs.isUnRead()) {
                        return 1;
                    }

                    return sign(lhs.getPublishTime() - rhs.getPublishTime());
                }

                private int sign(long time) {
                    // Reduces the long difference to -1, 0 or 1 instead of casting it to int, so
                    // large time gaps cannot overflow. A positive difference (lhs newer) yields -1
                    // and puts lhs first.
                    return time == 0 ? 0 : time > 0 ? -1 : 1;
                }
            });

            // 数据整理
            for (int i = copy.size() - 1; i >= 0; i--) {
                ItemData item = copy.get(i);
                // 已读的 10、11 类型条目不显示
                if (item.type == 10 && !item.isUnRead())
                    continue;
                if (item.type == 11 && !item.isUnRead())
                    continue;

                // Only unread limit entries reach this point, since read ones were skipped above;
                // refreshReadStatus works from this list.
                if (item.type == 10 && item.isUnRead()) {
                    unreadLimitItems.add(item);
                }

                // 时间标题只在与前一项同一天时保留
                if (item.type == 12 && (items.isEmpty() ||
                        !item.day.equals(items.get(items.size() - 1).day)))
                    continue;

                // Titles are not messages, so only other types count toward getMessageCount.
                if (item.type != 12) {
                    messageCount++;
                }

                // Only comment and node entries carry a node id; other entries are not indexed.
                String nodeId = getNodeId(item);
                if (!StringUtil.isBlank(nodeId)) {
                    List<ItemData> list = itemsByNodeId.get(nodeId);
                    if (list == null) {
                        list = new ArrayList<>();
                        itemsByNodeId.put(nodeId, list);
                    }
                    list.add(item);
                    itemsByNodeId.put(nodeId, list);

                }
                items.add(item);
            }

            // The last entry added is the newest in sort order. If it is unread, a header stamped
            // with the current time is appended, and it ends up first after the reverse.
            if (items.size() > 0 && items.get(items.size() - 1).isUnRead()) {
                TitleData title = new TitleData(12);
                title.setTitle("新消息");
                title.setDay(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                title.setPublishTime(System.currentTimeMillis());
                title.setShowTimestamp(System.currentTimeMillis());
                items.add(title);

                // Counts entries from the newest backward until the nearest kept day title. For
                // example, the built order [R1, T, U2, U1, header] gives newCount 2.
                for (int i = items.size() - 2; i >= 0; i--) {
                    if (items.get(i).type == 12) break;
                    newCount++;
                }
            }
        }

        // An empty result gets a single type-15 placeholder whose checkArgs returns true, so the
        // list shows the empty view.
        if (items.size() == 0) {
            items.add(new ItemData(15) {
                @Override
                public boolean checkArgs() {
                    return true;
                }
            });
        }

        //倒序
        Collections.reverse(items);

        // The old list is emptied before being replaced, so any caller still holding it sees no
        // entries.
        displayItems.clear();
        displayItems = items;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getNewCount() {
        return newCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rebuild runs before the base redraw, so getCount and getItemAt already reflect the
        // new data when rows are requested.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    public void refreshReadStatus() {
        // Each entry's message model re-reads its read state through the context, and the entry
        // copies that state and the sender back.
        for (ItemData item : unreadLimitItems) {
            if (item instanceof NodeMsgLimitData) {
                NodeMsgLimitData limit = (NodeMsgLimitData) item;
                WMNodeMsg msg = limit.getNodeMsg();
                msg.updateReadStatus(getContext());
                item.setUnRead(msg.isUnRead());
                item.setUser(msg.sender);
            } else if (item instanceof GroupMsgLimitData) {
                GroupMsgLimitData limit = (GroupMsgLimitData) item;
                WMGroupMsg msg = limit.getGroupMsg();
                msg.updateReadStatus(getContext());
                item.setUnRead(msg.isUnRead());
                item.setUser(msg.sender);
            }
        }
        // This must come after the loop: the rebuild clears unreadLimitItems and drops limit
        // entries that are now read.
        notifyDataSetChanged();
    }

    public void markRead(ItemData item) {
        // Limit entries (type 10) are left alone here; their read state is updated from the
        // message model in refreshReadStatus.
        if (item.type != 10) {
            item.setUnRead(false);
        }
    }

    private String getNodeId(ItemData data) {
        String nid = null;
        if (data instanceof CommentData) {
            nid = ((CommentData) data).getNative_node_id();
        } else if (data instanceof NodeData) {
            nid = ((NodeData) data).getNativeId();
        }
        return nid;
    }

    /**
     * Uses the index from the last rebuild and does not notify, so the change only shows after the
     * next rebuild or rebind.
     */
    public void markReadByNodeId(String nodeId) {
        if (!StringUtil.isBlank(nodeId)) {
            List<ItemData> items = itemsByNodeId.get(nodeId);
            for (int i = 0; items != null && i < items.size(); i++) {
                ItemData item = items.get(i);
                item.setUnRead(false);
            }
        }
    }

    /**
     * Removes node entries with a matching msg id from the base list itself, not from a copy, and
     * rebuilds only when something was removed.
     */
    public void removeByMsgId(String msgId) {
        if (!StringUtil.isBlank(msgId)) {
            List<ItemData> items = getItems();
            if (items != null && !items.isEmpty()) {
                List<ItemData> remove = new ArrayList<>();
                for (ItemData it : items) {
                    if (it instanceof NodeData) {
                        NodeData nodeD = (NodeData) it;
                        if (msgId.equals(nodeD.getMsgId())) {
                            remove.add(it);
                        }
                    }
                }
                items.removeAll(remove);
                if (remove.size() > 0) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 through 15, the types createView handles.
        return 16;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ItemData getItemAt(int position) {
        return displayItems != null && position < displayItems.size() ? displayItems.get(position) : null;
    }

    @Override
    public int getCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // The entry's own type serves as its view type; 16 is returned when the position has no
        // entry.
        return displayItems != null && pos < displayItems.size() && displayItems.get(pos) != null ? displayItems.get(pos).type : 16;
    }

    @Override
    public boolean isViewUpToDate(int position, View v) {
        // The empty placeholder never counts as up to date, so it is bound again each time. Other
        // rows are checked against their entry through isTagMatching.
        return getItemViewType(position) != 15 && position < displayItems.size()&&isTagMatching(displayItems.get(position),v);
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        int type = getItemViewType(position);
        View convertView;

        // Types 0 to 9 share NodeTimeItem, with the type passed on as its image style. 10 is a
        // limit row, 11 a comment, 12 a title, 13 video, 14 audio and 15 the empty view; any other
        // type gets a bare View.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                convertView = new NodeTimeItem(getContext());
                ((NodeTimeItem) convertView).setImageStyle(type);
                break;
            case 10:
                convertView = inflater.inflate(R.layout.item2_limit_node_item, parent, false);
                break;

            case 13:
                convertView = new VideoActiveItem(getContext());
                break;
            case 14:
                convertView = new AudioTimeItem(getContext());
                break;

            case 11:
                convertView = inflater.inflate(R.layout.item2_time_home_container, parent, false);
                break;
            case 15:
                convertView = inflater.inflate(R.layout.item_together_empty_view, parent, false);
                break;
            case 12:
                convertView = inflater.inflate(R.layout.item2_time_line_title, parent, false);
                break;
            default:
                convertView = new View(getContext());
                break;
        }

        return convertView;
    }

    @Override
    public String computeTag(int position, View convertView) {
        int type = getItemViewType(position);
        // Entries that fail checkArgs get no binding, but their string form is still returned as
        // the tag.
        if (!displayItems.get(position).checkArgs()) {
            return String.valueOf(displayItems.get(position));
        }

        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                NodeTimeItem nodeItem = (NodeTimeItem) convertView;
                final NodeData nodeData = (NodeData) displayItems.get(position);
                nodeItem.setContentText(ContentFormatter.toContent(nodeData.getNode().content));
                // Read entries get a comment click listener that marks the entry read and then
                // runs NodeClickListener's own click handling. Unread entries get no listener.
                if (!nodeData.isUnRead()) {
                    NodeBao bao = new NodeBao();
                    bao.type = nodeData.getModel();
                    bao.native_node_id = nodeData.getNode().native_id;
                    bao.msg_id = nodeData.getMsgId();
                    nodeItem.setComments(new NodeClickListener(getContext(), bao) {
                        @Override
                        public void onClick(View v) {
                            markRead(nodeData);
                            super.onClick(v);
                        }
                    }, nodeData.getComments());
                } else {
                    nodeItem.setComments(null, null);
                }
                // Photos are bound only while showPhotos is false.
                if (!showPhotos)
                    nodeItem.setPhotos(nodeData.getNode().photos);
                break;

            case 10:
                bindLimitView(position, convertView);
                break;

            case 13:
                VideoActiveItem videoActive = (VideoActiveItem) convertView;
                final NodeData videoNodeData = (NodeData) displayItems.get(position);
                // The date shown is the node date passed through DateUtils.formatPlusThreeYears in
                // yyyy.MM.dd form.
                videoActive.setStoreDate(DateUtils.formatPlusThreeYears(videoNodeData.getNode().getDate(), "yyyy.MM.dd"));
                if (!videoNodeData.isUnRead()) {
                    NodeBao bao = new NodeBao();
                    bao.type = videoNodeData.getModel();
                    bao.native_node_id = videoNodeData.getNode().native_id;
                    bao.msg_id = videoNodeData.getMsgId();
                    videoActive.setComments(new NodeClickListener(getContext(), bao) {

                        @Override
                        public void onClick(View v) {
                            markRead(videoNodeData);
                            super.onClick(v);
                        }
                    }, videoNodeData.getComments());
                } else {
                    videoActive.setComments(null, null);
                }
                // Uses the first photos entry as the thumbnail, so a video node must carry at
                // least one entry.
                if (!showPhotos)
                    videoActive.bindThumb(videoNodeData.getNode().photos.get(0));
                break;
            case 14:
                AudioTimeItem audioItem = (AudioTimeItem) convertView;
                final NodeData audioNodeData = (NodeData) displayItems.get(position);
                // The first photos entry is the audio source, so an audio node needs a non-empty
                // photos list.
                audioItem.bindAudio(audioNodeData.getNode().photos.get(0));

                // Same rule as node rows: the comment listener is attached only once the entry is
                // read.
                if (!audioNodeData.isUnRead()) {
                    NodeBao bao = new NodeBao();
                    bao.type = audioNodeData.getModel();
                    bao.native_node_id = audioNodeData.getNode().native_id;
                    bao.msg_id = audioNodeData.getMsgId();
                    audioItem.bindComments(new NodeClickListener(getContext(), bao) {

                        @Override
                        public void onClick(View v) {
                            markRead(audioNodeData);
                            super.onClick(v);
                        }
                    }, audioNodeData.getComments());
                } else {
                    audioItem.bindComments(null, null);
                }
                break;

            case 11:
                bindCommentView(position, convertView);
                break;
            case 15:
                // The empty view needs no binding and returns an empty tag.
                return "";
            case 12:
                TitleData title = (TitleData) displayItems.get(position);
                TextView txv = (TextView) convertView.findViewById(R.id.node_date);
                txv.setText(title.getTitle());
                break;
        }

        // The entry's string form is the tag that isViewUpToDate later compares.
        return String.valueOf(displayItems.get(position));
    }

    public void bindCommentView(final int position, View convertView) {
        CommentData commentData = (CommentData) displayItems.get(position);
        TextView contentS = (TextView) convertView.findViewById(R.id.node_content);
        contentS.setVisibility(View.VISIBLE);
        SpannableString spannableStr = new SpannableString("评论: " + commentData.getMessage());
        ForegroundColorSpan colorS = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_blue));
        // Colours the first three characters, the label and its colon, in app blue.
        spannableStr.setSpan(colorS, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentS.setText(spannableStr);
    }

    public void bindLimitView(final int position, View convertView) {
        LimitData limitData = (LimitData) displayItems.get(position);
        TextView notifyC = (TextView) convertView.findViewById(R.id.postscript);
        View notiN = convertView.findViewById(R.id.dash_line);
        // A blank message hides both the postscript and its separator view.
        if (StringUtil.isBlank(limitData.getMessage())) {
            notifyC.setVisibility(View.GONE);
            notiN.setVisibility(View.GONE);
        } else {
            notifyC.setVisibility(View.VISIBLE);
            // The separator switches to a software layer just before it becomes visible.
            notiN.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            notiN.setVisibility(View.VISIBLE);
            SpannableString spannableStr = new SpannableString("附言: " + limitData.getMessage());
            ForegroundColorSpan colorS = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_blue));
            spannableStr.setSpan(colorS, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            notifyC.setText(spannableStr);
        }
        UrlImageView userF = (UrlImageView) convertView.findViewById(R.id.item_icon);
        TextView mainC = (TextView) convertView.findViewById(R.id.item_content);
        TextView indexC = (TextView) convertView.findViewById(R.id.item_index);

        userF.setImageResource(R.drawable.ic_withme_limit);

        // Shows the effect time in seconds and the unread/total counts. For example,
        // getUnreadCount 1 and getAllCount 3 display as 1/3.
        mainC.setText("只允许你看" + limitData.getEffectTime() + "秒");
        indexC.setText(limitData.getUnreadCount() + "/" + limitData.getAllCount());
    }

    @Override
    public void release() {
        // After the base release, pending handler work is cancelled and the display list is
        // emptied.
        super.release();
        cache.cancelAll();
        if (displayItems != null) displayItems.clear();
    }

}
