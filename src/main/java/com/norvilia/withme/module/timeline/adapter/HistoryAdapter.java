/*
 * Builds a history list that shows comment, node and limit-message entries plus a footer row with
 * an entry time, all from the items held by BaseListAdapter. notifyDataSetChanged first rebuilds
 * visibleItems from getItems(). The rebuild drops limit items that are already read and appends
 * the footer, and getCount, getItemViewType and computeTag all index into that derived list. Read
 * state flows two ways. refreshReadState pulls it from the underlying messages and then rebuilds.
 * markItemRead and markNodeRead clear it on every entry that shares a node id and broadcast the
 * change. Rows are inflated by createView and bound in computeTag, which also installs the click
 * handlers.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.module.timeline.adapter.historymodel.BottomData;
import com.norvilia.withme.module.timeline.adapter.historymodel.CommentData;
import com.norvilia.withme.module.timeline.adapter.historymodel.GroupMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.historymodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.historymodel.LimitData;
import com.norvilia.withme.module.timeline.adapter.historymodel.NodeData;
import com.norvilia.withme.module.timeline.adapter.historymodel.NodeMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.listener.NodeClickListener;
import com.norvilia.withme.module.timeline.common.MsgPromptActivity;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter K is not used by any member shown here. Item type codes used throughout are 0
 * for comment, 1 for limit message, 2 for node and 3 for the footer.
 */
public abstract class HistoryAdapter<K> extends BaseListAdapter<ItemData> {

    /**
     * Derived list that the list view actually sees. It is replaced wholesale on each rebuild and
     * may be shorter than getItems() by the hidden read limit items, or longer by one for the
     * footer.
     */
    private List<ItemData> visibleItems = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Indexes the visible list rather than the base item list, so the position matches what
     * getCount and getItemViewType report.
     */
    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public HistoryAdapter(Context context) {
        super(context);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns true whatever list is passed, so every item list is treated as needing the base
     * class's asynchronous preparation.
     */
    @Override
    public boolean needsAsyncPrepare(List<ItemData> items) {
        return true;
    }

    /**
     * Time shown in the footer row. Zero means unset, and the next rebuild then fills it in.
     */
    private long bottomTimestamp;

    // Hides already-read limit items (type 1) and appends a footer showing the entry time.
    private void rebuildVisibleItems() {
        // A copy of getItems() is iterated so the filter works on a snapshot of the base list.
        List<ItemData> newItems = new ArrayList<>();
        if (getItems() != null && getItems().size() > 0) {
            List<ItemData> itemList = new ArrayList<>(getItems());

            for (ItemData itemData : itemList) {
                // Only limit items (type 1) can be dropped. Every comment and node item stays
                // visible whether read or not.
                if (itemData.type != 1 || itemData.isUnRead()) {
                    newItems.add(itemData);
                }
            }
            // The footer time comes from the last item of the full list, which may be a hidden
            // read limit item. For example, [comment t=500, read limit t=300] gives visible
            // [comment, footer(300)]. Once set, it is not recomputed by later rebuilds.
            if (bottomTimestamp == 0) {
                bottomTimestamp = itemList.get(itemList.size() - 1).showTimestamp;
            }
        }
        // With nothing visible there is no footer either, so an empty history shows zero rows
        // instead of a lone footer.
        if (newItems.size() > 0 && bottomTimestamp > 0) {
            newItems.add(new BottomData(3, bottomTimestamp));
        }
        visibleItems.clear();
        visibleItems = newItems;
    }

    /**
     * Takes effect on the next notifyDataSetChanged. A nonzero value stops rebuilds from deriving
     * the time from the last item, and 0 lets the next rebuild derive it again.
     */
    public void setBottomTimestamp(long timestamp) {
        this.bottomTimestamp = timestamp;
    }

    /**
     * The visible list must be rebuilt before super notifies, or the view would query getCount and
     * getItemViewType against stale rows.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildVisibleItems();
        super.notifyDataSetChanged();
    }

    /**
     * An index at or beyond the visible size yields null instead of an exception.
     */
    public ItemData getItemAt(int index) {
        if (visibleItems != null && index < visibleItems.size()) {
            return visibleItems.get(index);
        }
        return null;
    }

    /**
     * Limit items get their read flag only from their message, so this is the step that lets a
     * read limit item drop out of the visible list.
     */
    public void refreshReadState() {
        if (getItems() != null) {
            List<ItemData> itemList = new ArrayList<>(getItems());

            for (ItemData itemData : itemList) {
                // Items already marked read are skipped. A flag that has turned false is never set
                // back to unread here.
                if (itemData.isUnRead()) {
                    switch (itemData.type) {
                        case 1:
                            if (itemData instanceof NodeMsgLimitData) {
                                WMNodeMsg msg = ((NodeMsgLimitData) itemData).getNodeMsg();
                                // The message recomputes its own status with the context, and the
                                // item then copies both that flag and the sender so the row shows
                                // the current user.
                                msg.updateReadStatus(getContext());
                                itemData.setUnRead(msg.isUnRead());
                                itemData.setUser(msg.sender);
                            } else if (itemData instanceof GroupMsgLimitData) {
                                WMGroupMsg msg = ((GroupMsgLimitData) itemData).getGroupMsg();
                                msg.updateReadStatus(getContext());
                                itemData.setUnRead(msg.isUnRead());
                                itemData.setUser(msg.sender);
                            }
                            break;
                    }
                }
            }
            itemList.clear();
            // Triggers rebuildVisibleItems, which hides any limit item that has just turned read.
            notifyDataSetChanged();
        }
    }

    /**
     * A limit item's unread flag is left alone here; refreshReadState updates it from its message.
     * Every other type is marked read at once.
     */
    public void markItemRead(ItemData itemData) {
        if (itemData.type != 1) {
            itemData.setUnRead(false);
        }

        // Only comment and node items carry a node id. For any other class the id stays as
        // initialised, and markNodeRead's blank check decides whether anything happens.
        String nativeNoteId = "";
        if (itemData instanceof CommentData) {
            nativeNoteId = ((CommentData) itemData).getNative_node_id();
        } else if (itemData instanceof NodeData) {
            nativeNoteId = ((NodeData) itemData).getNode().native_id;
        }
        markNodeRead(nativeNoteId);
    }

    /**
     * Clears the unread flag on every unread comment or node item attached to the same node, so a
     * click on one entry clears all its siblings. It does not refresh the view itself; rows update
     * on the next notifyDataSetChanged.
     */
    public void markNodeRead(String nativeNodeId) {
        if (!StringUtil.isBlank(nativeNodeId)) {
            // Iterates the base items, not visibleItems, so entries are updated whether or not
            // they are currently displayed.
            for (ItemData itemData : getItems()) {
                if (itemData.isUnRead()) {
                    if (itemData instanceof NodeData) {
                        if (nativeNodeId.equals(((NodeData) itemData).getNode().native_id)) {
                            itemData.setUnRead(false);
                        }
                    } else if (itemData instanceof CommentData) {
                        if (nativeNodeId.equals(((CommentData) itemData).getNative_node_id())) {
                            itemData.setUnRead(false);
                        }
                    }
                }
            }

            // Other components can listen for this action and refresh the node with this native
            // id. The broadcast is sent only for a non-blank id.
            Intent intent = new Intent("ACTION_UPDATE_NODE_ITEM");
            intent.putExtra("node_native_id", nativeNodeId);
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        // Types 0, 1 and 2 share one row layout whose ViewHolder is stored as the view tag, and
        // computeTag casts that tag back.
        switch (type) {
            case 0:
            case 1:
            case 2:
                view = inflater.inflate(R.layout.item_group_history_item, parent, false);
                view.setTag(new ViewHolder(view));
                break;
            // The footer layout gets no ViewHolder. computeTag's case 3 looks up its text view
            // directly.
            case 3:
                view = inflater.inflate(R.layout.item_group_bottom_text, parent, false);
                break;
            // A null or out-of-range position reports type -1 and receives a blank placeholder
            // view.
            default:
                view = new View(getContext());
                break;
        }
        return view;
    }

    /**
     * A view counts as current only for a position still inside the visible list whose item passes
     * the base class's tag check against it.
     */
    @Override
    public boolean isViewUpToDate(int i, View view) {
        return i < visibleItems.size() && isTagMatching(visibleItems.get(i), view);
    }

    /**
     * Binds the row for position i according to its type, then returns the item's toString.
     */
    @Override
    public String computeTag(int i, View view) {
        final int type = getItemViewType(i);
        switch (type) {
            // In Java the switch body is one scope. The holder declared here is reassigned, not
            // redeclared, in cases 0 and 2.
            case 1:
                ViewHolder holder = (ViewHolder) view.getTag();
                final LimitData limit = (LimitData) visibleItems.get(i);
                String name1 = limit.getUser().getShowName();
                // The current user's own entries get a " (我)" suffix after the display name.
                if (UserStore.getUserId().equals(limit.getUser().getUid())) {
                    holder.nameView.setText(name1 + " (我)");
                } else {
                    holder.nameView.setText(name1);
                }
                String time1 = DateUtils.formatDateTime(limit.getShowTimestamp());
                // The formatted date is passed through the relative-time formatter, and any '-'
                // separators are then shown as '/'.
                holder.timeView.setText(DateUtils.formatRelativeTime(time1).replace("-", "/"));
                // Without a photo URL, the circular avatar draws the display name as text instead
                // of loading an image.
                if (!StringUtil.isBlank(limit.getUser().getPhoto())) {
                    ImageLoadManager.getInstance().display(holder.iconView, ImageSize.SIZE_SSS, limit.getUser().getPhoto(), R.drawable.ic_default_icon);
                } else {
                    holder.iconView.setText(name1);
                }


                String text1 = getContext().getString(R.string.history_limit_text);

                // history_limit_text is filled with three values in order: effect time, unread
                // count and total count.
                holder.contentView.setText(String.format(text1, limit.getEffectTime(), limit.getUnreadCount(), limit.getAllCount()));
                holder.thumbView.setImageResource(R.drawable.ic_withme_limit);
                // The listener captures this row's limit item. Binding a recycled view again
                // replaces it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (limit instanceof GroupMsgLimitData) {
                            // getContext() is cast to Activity, so this adapter's context must be
                            // an Activity for the click to work.
                            MsgPromptActivity.start((Activity) getContext(), ((GroupMsgLimitData) limit).getGroupMsg());
                        } else if (limit instanceof NodeMsgLimitData) {
                            MsgPromptActivity.start((Activity) getContext(), ((NodeMsgLimitData) limit).getNodeMsg());
                        }
                    }
                });
                break;
            case 0:
                holder = (ViewHolder) view.getTag();
                final CommentData comment = (CommentData) visibleItems.get(i);
                String nameComment = comment.getUser().getShowName();
                if (UserStore.getUserId().equals(comment.getUser().getUid())) {
                    holder.nameView.setText(nameComment + " (我)");
                } else {
                    holder.nameView.setText(nameComment);
                }
                String timeComment = DateUtils.formatDateTime(comment.getShowTimestamp());
                holder.timeView.setText(DateUtils.formatRelativeTime(timeComment).replace("-", "/"));
                if (!StringUtil.isBlank(comment.getUser().getPhoto())) {
                    ImageLoadManager.getInstance().display(holder.iconView, ImageSize.SIZE_SSS, comment.getUser().getPhoto(), R.drawable.ic_default_icon);
                } else {
                    holder.iconView.setText(nameComment);
                }

                // A comment with no previous user is a top-level comment, shown as a blue "评论: "
                // label. Otherwise it is a reply, shown as "回复 " and then the replied-to name in
                // blue, with "我" for the current user.
                if (comment.getPreUser() == null) {
                    holder.contentView.setText(StringUtil.highlightSpan("评论: ", getContext().getResources().getColor(R.color.app_blue), 0, -1));
                    holder.contentView.append(StringUtil.highlightSpan(comment.getMessage(), getContext().getResources().getColor(R.color.font_black), 0, -1));
                } else {
                    holder.contentView.setText(StringUtil.highlightSpan("回复 ", getContext().getResources().getColor(R.color.font_black), 0, -1));
                    if (UserStore.getUserId().equals(comment.getPreUser().getUid())) {
                        holder.contentView.append(StringUtil.highlightSpan("我: ", getContext().getResources().getColor(R.color.app_blue), 0, -1));
                    } else {
                        holder.contentView.append(StringUtil.highlightSpan(comment.getPreUser().getShowName() + ": ", getContext().getResources().getColor(R.color.app_blue), 0, -1));
                    }
                    holder.contentView.append(StringUtil.highlightSpan(comment.getMessage(), getContext().getResources().getColor(R.color.font_black), 0, -1));
                }

                // First video (type 2) and first image (type 1) of the node
                WMPhoto thumb1 = null;
                // Unlike the node case, a null photo list is allowed here and simply leaves both
                // thumbnails null.
                WMPhoto thumb2 = null;
                List<WMPhoto> photos1 = comment.getNode().photos;
                for (int photoIndex = 0; photos1 != null && photoIndex < photos1.size(); photoIndex++) {
                    WMPhoto photo = comment.getNode().photos.get(photoIndex);
                    if (photo.getType() == Media.TYPE_VIDEO && thumb1 == null) {
                        thumb1 = photo;
                    } else if (photo.getType() == Media.TYPE_IMG && thumb2 == null) {
                        thumb2 = photo;
                    }
                }

                // A video wins over an image even if it comes later. For [image A, video B], B is
                // shown with the icon flag set. An empty video falls back to the image.
                if (thumb1 != null && !thumb1.isEmpty()) {
                    holder.thumbView.setDrawIcon(true);
                    ImageLoadManager.getInstance().display(holder.thumbView, ImageSize.SIZE_S, thumb1.sourceAddr, thumb1.photoAddr);
                } else if (thumb2 != null && !thumb2.isEmpty()) {
                    holder.thumbView.setDrawIcon(false);
                    ImageLoadManager.getInstance().display(holder.thumbView, ImageSize.SIZE_S, thumb2.sourceAddr, thumb2.photoAddr);
                } else {
                    holder.thumbView.setDrawIcon(false);
                    holder.thumbView.setImageDrawable(null);
                }

                // The click target carries the comment's type, message id and node id. The row is
                // marked read before the base listener handles navigation.
                NodeBao bao = new NodeBao();
                bao.type = comment.getType();
                bao.msg_id = comment.getMsg_id();
                bao.native_node_id = comment.getNative_node_id();
                view.setOnClickListener(new NodeClickListener(getContext(), bao) {
                    @Override
                    public void onClick(View v) {
                        markItemRead(comment);
                        super.onClick(v);
                    }
                });

                break;
            case 2:
                holder = (ViewHolder) view.getTag();
                final NodeData nodeData = (NodeData) visibleItems.get(i);
                String name = nodeData.getUser().getShowName();
                if (UserStore.getUserId().equals(nodeData.getUser().getUid())) {
                    // For the current user the name comes from getNickName, while other users use
                    // getShowName.
                    holder.nameView.setText(nodeData.getUser().getNickName() + " (我)");
                } else {
                    holder.nameView.setText(name);
                }
                String time = DateUtils.formatDateTime(nodeData.getShowTimestamp());
                holder.timeView.setText(DateUtils.formatRelativeTime(time).replace("-", "/"));
                if (!StringUtil.isBlank(nodeData.getUser().getPhoto())) {
                    ImageLoadManager.getInstance().display(holder.iconView, ImageSize.SIZE_SSS, nodeData.getUser().getPhoto(), R.drawable.ic_default_icon);
                } else {
                    holder.iconView.setText(name);
                }


                String text = StringUtil.trimOrEmpty(ContentFormatter.toContent(nodeData.getNode().content));
                // Photos are scanned only when the node reports at least one attachment. Otherwise
                // only the text is shown and the thumbnail is cleared.
                if (nodeData.getNode().getPhotoNum() > 0) {

                    // Video (type 2), image (type 1) and audio (type 3) attachments
                    WMPhoto thumb = null;
                    // This is the thumb2 declared under case 0. It is reset here because the
                    // switch shares one scope.
                    thumb2 = null;
                    WMPhoto thumb3 = null;
                    List<WMPhoto> photos = nodeData.getNode().photos;
                    for (WMPhoto photo : photos) {
                        if (photo.getType() == Media.TYPE_VIDEO && thumb == null) {
                            thumb = photo;
                        } else if (photo.getType() == Media.TYPE_IMG && thumb2 == null) {
                            thumb2 = photo;
                        } else if (photo.getType() == Media.TYPE_AUDIO && thumb3 == null) {
                            thumb3 = photo;
                        }
                    }

                    // A node with no text gets a media tip instead. Each later check overwrites
                    // the earlier one, so audio beats image and image beats video. For example, a
                    // video plus an image with no audio yields tip_image.
                    if (StringUtil.isBlank(text) && nodeData.getNode().getPhotoNum() > 0) {

                        text = thumb != null ? text + (getContext().getString(R.string.tip_video)) : text;
                        text = thumb2 != null ? (getContext().getString(R.string.tip_image)) : text;
                        text = thumb3 != null ? (getContext().getString(R.string.tip_audio)) : text;
                    }
                    // The chosen text is set before the thumbnail, and the thumbnail still prefers
                    // video over image, as in the comment case.
                    holder.contentView.setText(text);

                    if (thumb != null && !thumb.isEmpty()) {
                        holder.thumbView.setDrawIcon(true);
                        ImageLoadManager.getInstance().display(holder.thumbView, ImageSize.SIZE_S, thumb.sourceAddr, thumb.photoAddr);
                    } else if (thumb2 != null && !thumb2.isEmpty()) {
                        holder.thumbView.setDrawIcon(false);
                        ImageLoadManager.getInstance().display(holder.thumbView, ImageSize.SIZE_S, thumb2.sourceAddr, thumb2.photoAddr);
                    } else {
                        holder.thumbView.setDrawIcon(false);
                        holder.thumbView.setImageDrawable(null);
                    }

                } else {
                    holder.thumbView.setImageDrawable(null);
                    holder.contentView.setText(text);
                }
                // Node items build their click target from getModel and getMsgId rather than from
                // getType.
                bao = new NodeBao();
                bao.type = nodeData.getModel();
                bao.msg_id = nodeData.getMsgId();
                bao.native_node_id = nodeData.getNode().native_id;
                view.setOnClickListener(new NodeClickListener(getContext(), bao) {
                    @Override
                    public void onClick(View v) {
                        markItemRead(nodeData);
                        super.onClick(v);
                    }
                });

                break;
            case 3:
                // Uses the bottomTimestamp field rather than the BottomData instance, so a
                // setBottomTimestamp call shows here once the row is bound again.
                TextView contentView = (TextView) view.findViewById(R.id.text);

                contentView.setText(String.format(getContext().getString(R.string.entertime),
                        DateUtils.formatDate(bottomTimestamp, "yyyy/MM/dd HH:mm")));
                break;
            default:

                break;
        }
        // The string returned after binding is the item's toString, for whatever tag handling the
        // base class performs.
        return visibleItems.get(i).toString();
    }

    /**
     * Reports the item's own type code, or -1 when the position is out of range or holds null.
     */
    @Override
    public int getItemViewType(int position) {
        if (visibleItems != null && position < visibleItems.size() && visibleItems.get(position) != null)
            return visibleItems.get(position).type;
        else
            return -1;
    }

    /**
     * Four view types match codes 0 to 3, which the row layouts handled in createView cover.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    /**
     * Caches the child views of the shared history row so binding avoids repeated findViewById
     * lookups. It is created once per inflated view in createView.
     */
    public static class ViewHolder {
        public View readView;
        public View underlineView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        WMImageView thumbView;
        CircleTextImageView iconView;

        public ViewHolder(View v) {
            thumbView = (WMImageView) v.findViewById(R.id.history_thumb);
            iconView = (CircleTextImageView) v.findViewById(R.id.history_icon);
            readView = v.findViewById(R.id.history_read);
            nameView = (TextView) v.findViewById(R.id.history_name);
            contentView = (TextView) v.findViewById(R.id.history_content);
            timeView = (TextView) v.findViewById(R.id.history_time);
            underlineView = v.findViewById(R.id.history_underline);
        }
    }
}
