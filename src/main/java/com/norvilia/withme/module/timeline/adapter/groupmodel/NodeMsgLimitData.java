/*
 * Wraps a WMNodeMsg as a time-limited timeline entry, deriving effect time, message and counts
 * from it for LimitData's checks. Unread and total counts are recomputed from node_nodeMsgs on
 * every call. Setting the entry read clears the unread flag of every child, while setting it
 * unread leaves the children as they are.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

import com.norvilia.withme.model.WMNodeMsg;

/**
 * 条目
 */

public class NodeMsgLimitData extends LimitData {
    private WMNodeMsg nodeMsg;

    public NodeMsgLimitData(int type) {
        super(type);
    }

    @Override
    public boolean checkArgs() {
        // An absent or empty child list fails here first, so LimitData's count rule never sees an
        // all count of zero.
        if (nodeMsg == null || nodeMsg.node_nodeMsgs == null || nodeMsg.node_nodeMsgs.size() == 0) {
            log("nodeMsg 不能为空");
            return false;
        }
        return super.checkArgs();
    }

    public WMNodeMsg getNodeMsg() {
        return nodeMsg;
    }

    public void setNodeMsg(WMNodeMsg nodeMsg) {
        this.nodeMsg = nodeMsg;
    }

    @Override
    public int getEffectTime() {
        // Returns 0 when no message is set, which LimitData rejects as a non-positive effect time.
        return nodeMsg == null ? 0 : nodeMsg.effectTime.intValue();
    }

    @Override
    public String getMessage() {
        return nodeMsg == null ? "" : nodeMsg.message;
    }

    @Override
    public int getUnreadCount() {
        int unreadCount = 0;
        if (nodeMsg != null && nodeMsg.node_nodeMsgs != null) {
            for (int i = 0; i < nodeMsg.node_nodeMsgs.size(); i++) {
                unreadCount += nodeMsg.node_nodeMsgs.get(i).isUnRead() ? 1 : 0;
            }
        }
        return unreadCount;
    }

    @Override
    public void setUnRead(boolean unRead) {
        super.setUnRead(unRead);
        if (!unRead && nodeMsg != null && nodeMsg.node_nodeMsgs != null) {
            for (int i = 0; i < nodeMsg.node_nodeMsgs.size(); i++) {
                nodeMsg.node_nodeMsgs.get(i).setUnRead(false);
            }
        }
    }

    @Override
    public int getAllCount() {
        return nodeMsg == null || nodeMsg.node_nodeMsgs == null ? 0 : nodeMsg.node_nodeMsgs.size();
    }

    @Override
    public String toString() {
        return super.toString() + "NodeMsgLimitData{" +
                "nodeMsg=" + nodeMsg +
                '}';
    }
}
