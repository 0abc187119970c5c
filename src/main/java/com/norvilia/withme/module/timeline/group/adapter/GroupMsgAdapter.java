/*
 * Flattens a list of group messages into the row items of a history list, then shows each row's
 * unread marker and divider when the row is bound. loadMessages turns each message into one
 * comment row, one time-limited row, or one row per node. It drops any row whose checkArgs fails
 * and passes the finished list to setItems in a single call. bindView later reads those items back
 * by position.
 */
package com.norvilia.withme.module.timeline.group.adapter;

import android.content.Context;
import android.view.View;

import com.norvilia.dblib.android.User;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.module.timeline.adapter.HistoryAdapter;
import com.norvilia.withme.module.timeline.adapter.historymodel.CommentData;
import com.norvilia.withme.module.timeline.adapter.historymodel.GroupMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.historymodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.historymodel.NodeData;

import java.util.ArrayList;
import java.util.List;

public class GroupMsgAdapter extends HistoryAdapter<WMGroupMsg> {

    public GroupMsgAdapter(Context context) {
        super(context);
    }

    public void loadMessages(List<WMGroupMsg> groupMsgs) {
        // A null list or a released adapter leaves the current items as they are rather than
        // clearing them.
        if (null != groupMsgs && !isReleased()) {
            List<ItemData> items = new ArrayList<>();
            for (WMGroupMsg msg : groupMsgs) {
                //如果node为空，就直接略过了
                if (msg.isEmpty()) {
                } else if (msg.type.intValue() == 2) {
                    // A type 2 message becomes a single comment row with view type 0, built from
                    // its first node only. The comment text and the replied-to user (looked up by
                    // recv_id in contacts) are set only when comments is present, and an unknown
                    // contact leaves preUser unset.
                    final CommentData commentData = new CommentData(0, msg.isUnRead());
                    commentData.setType(3);
                    commentData.setMsg_id(msg.groupMsgId);
                    commentData.setNative_node_id(msg.nodes.get(0).native_id);
                    commentData.setUser(msg.sender);
                    commentData.setShowTimestamp(msg.showTimestamp);
                    commentData.setNode(msg.nodes.get(0));
                    if (msg.comments != null) {
                        commentData.setMessage(msg.comments.getContent());
                        User preUser = ContactsDbHelper.getInstance(getContext()).toUser(msg.comments.getRecv_id());
                        if (preUser != null)
                            commentData.setPreUser(new WMUser(preUser));
                    }
                    if (commentData.checkArgs())
                        items.add(commentData);
                } else if (msg.effectTime > 0) {
                    // Any other message with a positive effectTime becomes one row of view type 1
                    // that carries the whole message.
                    final GroupMsgLimitData data = new GroupMsgLimitData(1, msg.isUnRead());
                    data.setGroupMsg(msg);
                    data.setUser(msg.sender);
                    data.setShowTimestamp(msg.showTimestamp);
                    if (data.checkArgs())
                        items.add(data);
                } else {
                    // Each remaining message yields one row of view type 2 per node.
                    // node_groupMsgs is read at the same index, so it needs at least as many
                    // entries as nodes. A row counts as unread only when both the message and its
                    // matching entry are unread.
                    for (int i = 0; i < msg.nodes.size(); i++) {
                        final WMNode node = msg.nodes.get(i);
                        final NodeData nodeData = new NodeData(2, 3);
                        nodeData.setNode(node);
                        nodeData.setMsgId(msg.node_groupMsgs.get(i).getGroup_msg_id());
                        nodeData.setUnRead(msg.isUnRead() && msg.node_groupMsgs.get(i).isUnRead());
                        nodeData.setUser(msg.sender);
                        nodeData.setShowTimestamp(msg.showTimestamp);
                        if (nodeData.checkArgs())
                            items.add(nodeData);
                    }
                }
            }
            setItems(items);
        }
    }

    @Override
    public void bindView(final int position, View view) {
        // Only the three view types built by loadMessages are handled; any other type is left
        // untouched here.
        switch (getItemViewType(position)) {
            case 0:
            case 1:
            case 2:
                ItemData data = getItemAt(position);
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.readView.setVisibility(data.isUnRead() ? View.VISIBLE : View.GONE);
                // The divider is hidden only at the second-to-last position. For example, with
                // getCount() of 5, position 3 has no underline and positions 0–2 and 4 keep it.
                holder.underlineView.setVisibility(position == getCount() - 2 ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
