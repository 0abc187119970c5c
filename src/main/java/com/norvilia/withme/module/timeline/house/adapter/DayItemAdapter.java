/*
 * Turns per-day groups of timeline items into one flat list for the adapter and binds each row's
 * avatar, unread dot and click handlers. loadDays puts a title row before each non-empty day and
 * adds that day's items, skipping repeated read nodes, then hands the list to setItems. bindView
 * picks its click behaviour from the item's type: most types open the node detail, and type 10
 * opens a message prompt screen. Long-pressing a row confirms and then calls deleteMessage, which
 * uses getNodeId to find the message to remove on the server, in the local database and in the
 * list.
 */
package com.norvilia.withme.module.timeline.house.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.timeline.adapter.TimelineAdapter;
import com.norvilia.withme.module.timeline.adapter.groupmodel.CommentData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemDataDay;
import com.norvilia.withme.module.timeline.adapter.groupmodel.NodeData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.NodeMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.TitleData;
import com.norvilia.withme.module.timeline.adapter.listener.NodeClickListener;
import com.norvilia.withme.module.timeline.common.MsgPromptActivity;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.common.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DayItemAdapter extends TimelineAdapter<ItemDataDay> {

    public DayItemAdapter(Context context) {
        super(context);
    }

    /**
     * Does nothing for a null list or once the adapter is released. Days that report isEmpty get
     * no title row, so a day appears only if it has content.
     */
    public void loadDays(List<ItemDataDay> itemDataList) {
        if (itemDataList == null || isReleased()) return;
        List<ItemData> itemDatas = new ArrayList<>();
        for (ItemDataDay itemDataDay : itemDataList) {
            if (itemDataDay.isEmpty()) {
                continue;
            }
            // The 12 passed here is the view type that bindView skips, so title rows are never
            // bound as message rows.
            TitleData titleData = new TitleData(12);
            titleData.setTitle(DateUtils.formatRelativeTime(itemDataDay.day));
            titleData.setDay(itemDataDay.day);
            // last millisecond of the day
            Long millis = DateUtils.parseDateToMillis(itemDataDay.day, "yyyy-MM-dd") + 86399999L;
            titleData.setPublishTime(millis);
            titleData.setShowTimestamp(millis);
            addItem(itemDatas,titleData);

            // read nodes are listed only once per day
            HashMap<String, ItemData> nodeMap = new HashMap<>();
            for (int i = 0; i < itemDataDay.itemDataList.size(); i++) {
                ItemData itemData = itemDataDay.itemDataList.get(i);
                // Items that fail checkArgs are dropped here. addItem checks again, so anything
                // that reaches the list has passed checkArgs.
                if (!itemData.checkArgs()) continue;
                if (itemData instanceof NodeData) {
                    // Unread nodes skip the map, so every unread copy is listed. Only read nodes
                    // are deduplicated.
                    if (itemData.isUnRead()) {
                        addItem(itemDatas,itemData);
                        continue;
                    }
                    // Duplicates are found by the node's native_id, and the first read item seen
                    // for an id is the one kept. The map is created anew for each day, so the same
                    // node can still show up under different days.
                    if (!nodeMap.containsKey((((NodeData) itemData).getNode().native_id))) {
                        nodeMap.put(((NodeData) itemData).getNode().native_id, itemData);
                        addItem(itemDatas,itemData);
                    }
                } else {
                    addItem(itemDatas,itemData);
                }
            }
            nodeMap.clear();
        }
        setItems(itemDatas);
    }

    /**
     * This is the single gate for adding rows: null items and items that fail checkArgs are
     * silently ignored.
     */
    private void addItem(List<ItemData> list, ItemData itemData) {
        if (itemData != null && itemData.checkArgs()) list.add(itemData);
    }

    @Override
    public void bindView(final int position, View view) {
        int type = getItemViewType(position);
        final ItemData itemData = getItemAt(position);
        // Rows with no item, title rows (type 12) and rows of view type 15 keep their layout
        // untouched.
        if (itemData == null || type == 12 || type == 15) return;
        CircleTextImageView icon = (CircleTextImageView) view.findViewById(R.id.node_icon);
        View readView = view.findViewById(R.id.read_status);
        readView.setVisibility(itemData.isUnRead() ? View.VISIBLE : View.GONE);
        // The current user's own rows always use the stored avatar. Other users use their photo
        // URL, and if that is blank, the circle shows their display name as text.
        if (UserStore.getUserId().equals(itemData.getUser().getUid())) {
            ImageLoadManager.getInstance().display(icon, ImageSize.SIZE_SSS, UserStore.getAvatar(), R.drawable.ic_default_icon);
        } else if (!StringUtil.isBlank(itemData.getUser().getPhoto())) {
            ImageLoadManager.getInstance().display(icon, ImageSize.SIZE_SSS, itemData.getUser().getPhoto(), R.drawable.ic_default_icon);
        } else {
            icon.setText(itemData.getUser().getShowName());
        }
        // The icon is fixed at 20dp square. requestLayout is needed because changing the layout
        // params alone does not trigger a new measure.
        icon.getLayoutParams().height = ScreenUtils.dpToPx(20.0F);
        icon.getLayoutParams().width = ScreenUtils.dpToPx(20.0F);
        icon.requestLayout();
        // Types 0–9, 11, 13 and 14 can be deleted by long press and open the node detail on click.
        // Type 10 is handled separately below. Any other type gets no listeners set here.
        if (itemData.type >= 0 && itemData.type <= 9 ||
                itemData.type == 11 || itemData.type == 13 ||
                itemData.type == 14) {
            view.findViewById(R.id.content_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContent("是否删除这条记录?");
                    dialog.setSureButton(getContext().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getNodeId can return null for item classes it doesn't recognise. In
                            // that case deleteMessage returns at its blank check and no request is
                            // sent.
                            deleteMessage(getNodeId(itemData));
                            dialog.dismiss();
                        }
                    }).setCancelButton(ResourceUtils.getString(R.string.cancel), null).show();
                    return true;
                }
            });
            NodeBao nodeBao = new NodeBao();
            nodeBao.type = 1;
            // The detail screen receives both the node's native id and the message id, taken from
            // whichever subclass the item is.
            nodeBao.native_node_id = getNativeNodeId(itemData);
            nodeBao.msg_id = getNodeId(itemData);
            view.findViewById(R.id.content_container).setOnClickListener(new NodeClickListener(getContext(), nodeBao) {
                @Override
                public void onClick(View v) {
                    // The item is marked read before the parent listener opens the detail, so the
                    // read state is updated even though the user is leaving the list.
                    markRead(itemData);
                    super.onClick(v);
                }
            });
        } else if (itemData.type == 10) {
            view.findViewById(R.id.content_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContent("是否删除这条记录?");
                    dialog.setSureButton(getContext().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMessage(getNodeId(itemData));
                            dialog.dismiss();
                        }
                    }).setCancelButton(ResourceUtils.getString(R.string.cancel), null).show();
                    return true;
                }
            });
            view.findViewById(R.id.content_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getContext() must be an Activity here, or this cast throws.
                    MsgPromptActivity.start((Activity) getContext(), ((NodeMsgLimitData)itemData).getNodeMsg());
                }
            });
            // Counts the unread sub-messages inside the grouped message. If even one is unread,
            // the dot is forced on, even when the item itself is read. If none are unread, the
            // adapter is marked dirty.
            int unread = 0;
            for (int i = 0; i < ((NodeMsgLimitData)itemData).getNodeMsg().node_nodeMsgs.size(); i++) {
                if (((NodeMsgLimitData)itemData).getNodeMsg().node_nodeMsgs.get(i).isUnRead()) {
                    unread += 1;
                }
            }
            if(unread == 0){
                markDirty();
            }else{
                readView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Gets the message id according to the item's subclass. For a NodeMsgLimitData it comes from
     * the wrapped message. For a class not listed here it returns null.
     */
    private String getNodeId(ItemData itemData) {
        String nodeMsgId = null;
        if (itemData instanceof CommentData) {
            nodeMsgId = ((CommentData) itemData).getMsg_id();
        } else if (itemData instanceof NodeMsgLimitData) {
            nodeMsgId = ((NodeMsgLimitData) itemData).getNodeMsg().nodeMsgId;
        } else if (itemData instanceof NodeData) {
            nodeMsgId = ((NodeData) itemData).getMsgId();
        }
        return nodeMsgId;
    }

    private String getNativeNodeId(ItemData itemData) {
        String nativeNodeId = null;
        if (itemData instanceof CommentData) {
            nativeNodeId = ((CommentData) itemData).getNative_node_id();
        } else if (itemData instanceof NodeMsgLimitData) {
            // A grouped message is identified by its first node only.
            nativeNodeId = ((NodeMsgLimitData) itemData).getNodeMsg().nodes.get(0).native_id;
        } else if (itemData instanceof NodeData) {
            nativeNodeId = ((NodeData) itemData).getNode().native_id;
        }
        return nativeNodeId;
    }

    /**
     * A blank id returns before any dialog is shown or request is sent. getContext() must be an
     * Activity for the loading dialog.
     */
    private void deleteMessage(final String nodeMsgId) {
        if (StringUtil.isBlank(nodeMsgId)) return;
        LoadingDialog.showLoading((Activity) getContext(), getContext().getString(R.string.deleting), false);
        Params params = new Params();
        params.put("node_msg_id", nodeMsgId);
        HTTP_REQUEST.NODE_MSG_REMOVE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // On success, the local record's status is set to 99 first, then the row is
                // removed, so the database and the displayed list both reflect the deletion. The
                // loading dialog is closed in onFinish, not here.
                NodeMsgDbHelper.getInstance(getContext()).updateStatus(nodeMsgId, 99);
                removeByMsgId(nodeMsgId);
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }
        });
    }

}
