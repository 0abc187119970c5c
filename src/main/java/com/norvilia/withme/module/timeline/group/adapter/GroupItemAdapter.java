/*
 * Builds and binds a flat list of group timeline rows. buildDayItems turns per-day groups into one
 * day title row followed by that day's items, and hands the result to the TimelineAdapter base
 * through setItems. For each row that is not a title, bindView fills in the avatar and the read
 * marker, then attaches click and long-click handlers chosen by the row's type. A long click asks
 * for confirmation and calls deleteGroupMsg, which sends a remove request and, on success, updates
 * GroupMsgCache and drops the row through removeByMsgId. getNodeId and getNativeId2 take the
 * message id and the node id out of whichever item class a row holds.
 */
package com.norvilia.withme.module.timeline.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.timeline.adapter.listener.NodeClickListener;
import com.norvilia.withme.module.timeline.adapter.TimelineAdapter;
import com.norvilia.withme.module.timeline.adapter.groupmodel.CommentData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.GroupMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemDataDay;
import com.norvilia.withme.module.timeline.adapter.groupmodel.NodeData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.TitleData;
import com.norvilia.withme.module.timeline.common.MsgPromptActivity;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GroupItemAdapter extends TimelineAdapter<ItemDataDay> {

    public GroupItemAdapter(Context context) {
        super(context);
    }

    /**
     * Does nothing when items is null or the adapter has been released, so the previous list stays
     * shown. A day with no items gets no title row.
     */
    public void buildDayItems(List<ItemDataDay> items) {
        if (items == null || isReleased()){
            return;
        }
        final List<ItemData> itemDatas = new ArrayList<>();
        for (ItemDataDay dayItems : items) {
            if (!dayItems.isEmpty()) {
                // Title rows use view type 12, and bindView skips that type entirely.
                TitleData timeData = new TitleData(12);
                timeData.setTitle(DateUtils.formatRelativeTime(dayItems.day));
                timeData.setDay(dayItems.day);
                // The title's publish time is the last millisecond of its day: if the date string
                // parses to midnight at T ms, the result is T + 86,400,000 − 1 = T + 86,399,999.
                Long publishTime = DateUtils.parseDateToMillis(dayItems.day, "yyyy-MM-dd") + 24 * 3600 * 1000 - 1;
                timeData.setPublishTime(publishTime);
                timeData.setShowTimestamp(publishTime);
                addIfValid(itemDatas, timeData);
                // Tracks read NodeData rows by native id. Within this day only, the first read row
                // for a node is kept and later read rows with the same id are dropped; the map
                // starts empty for each day.
                HashMap<String, ItemData> groupedNodeMap = new HashMap<>();
                for (int i = 0; i < dayItems.itemDataList.size(); i++) {
                    ItemData model = dayItems.itemDataList.get(i);
                    // Rows that fail checkArgs are skipped. Rows that pass and are not NodeData
                    // are always kept.
                    if (model.checkArgs()) {
                        if (model instanceof NodeData) {
                            // Unread node rows are always kept and are never put in the map, so
                            // they do not block a later read row for the same node.
                            if (model.isUnRead()) {
                                addIfValid(itemDatas, model);
                                continue;
                            }
                            if (!groupedNodeMap.containsKey(((NodeData) model).getNativeId())) {
                                groupedNodeMap.put(((NodeData) model).getNativeId(), model);
                                addIfValid(itemDatas, model);
                                continue;
                            }
                        } else {
                            addIfValid(itemDatas, model);
                            continue;
                        }
                    }
                }
                groupedNodeMap.clear();
            }
        }
        this.setItems(itemDatas);
    }

    /**
     * Adds data only when it is non-null and passes checkArgs; both title rows and item rows go
     * through here.
     */
    private void addIfValid(List<ItemData> itemDatas, ItemData data) {
        if (data != null && data.checkArgs()) {
            itemDatas.add(data);
        }
    }

    @Override
    public void bindView(int position, View view) {
        final int itemType = getItemViewType(position);
        final ItemData item = getItemAt(position);
        // Title rows (type 12) and type 15 rows get no binding here.
        if (item == null || itemType == 12 || itemType == 15) return;
        final CircleTextImageView nodeIcon = (CircleTextImageView) view.findViewById(R.id.node_icon);
        final View readStatus = view.findViewById(R.id.read_status);
        readStatus.setVisibility(item.isUnRead() ? View.VISIBLE : View.GONE);
        // The current user's avatar comes from UserStore rather than from the item. Other users
        // show their photo, or their display name as text when the photo is blank.
        if (UserStore.getUserId().equals(item.getUser().getUid())){
            ImageLoadManager.getInstance().display(nodeIcon, ImageSize.SIZE_SSS, UserStore.getAvatar(), R.drawable.ic_default_icon);
        }else {
            if (!StringUtil.isBlank(item.getUser().getPhoto())){
                ImageLoadManager.getInstance().display(nodeIcon, ImageSize.SIZE_SSS,item.getUser().getPhoto(), R.drawable.ic_default_icon);
            }else{
                nodeIcon.setText(item.getUser().getShowName());
            }
        }
        // Sets the icon to 20 dp square on every bind, then requests layout so the new size takes
        // effect.
        nodeIcon.getLayoutParams().height = ScreenUtils.dpToPx(20.0F);
        nodeIcon.getLayoutParams().width = ScreenUtils.dpToPx(20.0F);
        nodeIcon.requestLayout();
        // Types 0 to 9, 11, 13 and 14 get delete on long click and open through NodeClickListener
        // on click. Type 10 rows are handled below as GroupMsgLimitData.
        if ((item.type >= 0 && item.type <= 9)
                || item.type == 11 || item.type == 13 || item.type == 14) {
            view.findViewById(R.id.content_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContent("是否删除这条记录?");
                    dialog.setSureButtonRes(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteGroupMsg(getNodeId(item));
                            dialog.dismiss();
                        }
                    }).setCancelButtonRes(R.string.cancel, null).show();
                    return true;
                }
            });
            // Builds the payload that NodeClickListener opens: type 3, with the item's native node
            // id and message id.
            NodeBao baoEntity = new NodeBao();
            baoEntity.type = 3;
            baoEntity.native_node_id = getNativeId2(item);
            baoEntity.msg_id = getNodeId(item);
            view.findViewById(R.id.content_container).setOnClickListener(new NodeClickListener(getContext(), baoEntity) {
                @Override
                public void onClick(View v) {
                    // Marks the row read before the base listener handles the click.
                    markRead(item);
                    super.onClick(v);
                }
            });
        } else if (item.type == 10) {
            view.findViewById(R.id.content_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContent("是否删除这条记录?");
                    dialog.setSureButton(getContext().getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteGroupMsg(getNodeId(item));
                            dialog.dismiss();
                        }
                    }).setCancelButton(ResourceUtils.getString(R.string.cancel), null).show();
                    return true;
                }
            });
            view.findViewById(R.id.content_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the adapter context to be an Activity; deleteGroupMsg needs the
                    // same.
                    MsgPromptActivity.start((Activity) getContext(), ((GroupMsgLimitData) item).getGroupMsg());
                }
            });

            // When there are no unread messages the row calls markDirty. Otherwise the read marker
            // is forced visible, even if item.isUnRead() hid it above.
            if (((GroupMsgLimitData) item).getUnReadCount() == 0) {
                markDirty();
            } else {
                readStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null for any item class other than the three checked, which makes deleteGroupMsg
     * return without sending a request.
     */
    private String getNodeId(ItemData data) {
        if (data instanceof CommentData) {
            return ((CommentData) data).getMsg_id();
        } else if (data instanceof GroupMsgLimitData) {
            return ((GroupMsgLimitData) data).getMsgId();
        } else if (data instanceof NodeData) {
            return ((NodeData) data).getMsgId();
        }
        return null;
    }

    /**
     * Looks up the native node id in the same way getNodeId looks up the message id; returns null
     * for other item classes.
     */
    private String getNativeId2(ItemData data) {
        if (data instanceof CommentData) {
            return ((CommentData) data).getNative_node_id();
        } else if (data instanceof GroupMsgLimitData) {
            return ((GroupMsgLimitData) data).getNativeId();
        } else if (data instanceof NodeData) {
            return ((NodeData) data).getNativeId();
        }
        return null;
    }

    /**
     * A blank id stops here, before any dialog is shown. The loading dialog is dismissed in
     * onFinish. The row is removed only in onSuccess, so a request that does not succeed leaves it
     * in the list.
     */
    private void deleteGroupMsg(final String msgId) {
        if (StringUtil.isBlank(msgId)) return;
        LoadingDialog.showLoading((Activity) getContext(), getContext().getString(R.string.deleting), false);
        Params params = new Params();
        params.put("group_msg_id", msgId);
        HTTP_REQUEST.GROUP_MSG_REMOVE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // mark the removed message in the local cache
                GroupMsgCache.getInstance(getContext()).updateStatus(msgId, 99);
                // Removes the deleted message's row from the adapter after the cache has been
                // updated.
                removeByMsgId(msgId);
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }
        });
    }


}
