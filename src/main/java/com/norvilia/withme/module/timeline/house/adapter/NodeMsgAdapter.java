/*
 * Converts server WMNodeMsg messages into history rows and binds their unread dot and divider.
 * loadMessages chooses one of three row kinds: a comment becomes a CommentData (view type 0), a
 * message with a positive effectTime becomes one NodeMsgLimitData (type 1), and any other message
 * is expanded into one NodeData per node (type 2). Rows failing checkArgs are dropped before
 * setItems. bindView only adjusts rows of those three types.
 */
package com.norvilia.withme.module.timeline.house.adapter;

import android.content.Context;
import android.view.View;

import com.norvilia.dblib.android.User;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.module.timeline.adapter.HistoryAdapter;
import com.norvilia.withme.module.timeline.adapter.historymodel.CommentData;
import com.norvilia.withme.module.timeline.adapter.historymodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.historymodel.NodeData;
import com.norvilia.withme.module.timeline.adapter.historymodel.NodeMsgLimitData;

import java.util.ArrayList;
import java.util.List;

public class NodeMsgAdapter extends HistoryAdapter<WMNodeMsg> {

    public NodeMsgAdapter(Context context) {
        super(context);
    }

    public void loadMessages(List<WMNodeMsg> messages) {
        // Ignores null input and released adapters. Messages reporting isEmpty produce no rows.
        if (messages == null || isReleased()) return;
        List<ItemData> items = new ArrayList<>();
        for (WMNodeMsg nodeMsg : messages) {
            if (nodeMsg.isEmpty()) continue;
            if (nodeMsg.type == WMNodeMsg.TYPE_COMMENT) {
                CommentData commentData = new CommentData(0, nodeMsg.isUnRead());
                commentData.setType(1);
                commentData.setMsg_id(nodeMsg.nodeMsgId);
                // A comment row takes its native node id and node from the message's first node.
                commentData.setNative_node_id(nodeMsg.nodes.get(0).native_id);
                commentData.setUser(nodeMsg.sender);
                commentData.setShowTimestamp(nodeMsg.showTimestamp);
                commentData.setNode(nodeMsg.nodes.get(0));
                if (nodeMsg.comments != null){
                    commentData.setMessage(nodeMsg.comments.getContent());
                    // The comment's recipient id is looked up in the local contacts database, and
                    // a "previous user" is set only when a contact is found. Unknown recipients
                    // leave it unset.
                    User user = ContactsDbHelper.getInstance(getContext()).toUser(nodeMsg.comments.getRecv_id());
                    if(user != null){
                        commentData.setPreUser(new WMUser(user));
                    }
                }
                if (commentData.checkArgs()) items.add(commentData);
            } else{
                // A positive effectTime keeps the whole message as a single row. Zero or negative
                // splits it so that each node gets its own row.
                if(nodeMsg.effectTime > 0){
                    NodeMsgLimitData limitData = new NodeMsgLimitData(1,nodeMsg.isUnRead());
                    limitData.setNodeMsg(nodeMsg);
                    limitData.setUser(nodeMsg.sender);
                    limitData.setShowTimestamp(nodeMsg.showTimestamp);
                    if(limitData.checkArgs()) items.add(limitData);
                }else{
                    for (int i=0;i < nodeMsg.nodes.size();i++) {
                        WMNode node = nodeMsg.nodes.get(i);
                        NodeData nodeData = new NodeData(2,1);
                        nodeData.setNode(node);
                        // nodes and node_nodeMsgs are paired by the same index i, so entry i of
                        // each belongs to the same node.
                        nodeData.setMsgId(nodeMsg.node_nodeMsgs.get(i).getNodemsg_id());
                        // A node row is unread only when both the whole message and that node's
                        // own entry are unread.
                        nodeData.setUnRead(nodeMsg.isUnRead() && nodeMsg.node_nodeMsgs.get(i).isUnRead());
                        nodeData.setUser(nodeMsg.sender);
                        nodeData.setShowTimestamp(nodeMsg.showTimestamp);
                        if (nodeData.checkArgs()) {
                            items.add(nodeData);
                        }
                    }
                }

            }
        }
        setItems(items);
    }

    @Override
    public void bindView(final int position, View view) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
            case 1:
            case 2:
                final ItemData itemData = getItemAt(position);
                HistoryAdapter.ViewHolder holder = (HistoryAdapter.ViewHolder) view.getTag();
                holder.readView.setVisibility(itemData.isUnRead() ? View.VISIBLE : View.GONE);
                // The underline is hidden only at position getCount() - 2. For example, with 5
                // rows it is hidden at position 3 and shown at 4.
                holder.underlineView.setVisibility(position != (getCount() - 2) ? View.VISIBLE : View.GONE);
                break;
        }
    }

}
