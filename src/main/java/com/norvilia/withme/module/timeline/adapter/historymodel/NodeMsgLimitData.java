package com.norvilia.withme.module.timeline.adapter.historymodel;

import com.norvilia.withme.model.WMNodeMsg;

/**
 * 消息讯息分组集合
 */
public class NodeMsgLimitData extends LimitData {
    private WMNodeMsg nodeMsg;

    public NodeMsgLimitData(int type, boolean isUnRead) {
        super(type, isUnRead);
    }

    public WMNodeMsg getNodeMsg() {
        return nodeMsg;
    }

    public void setNodeMsg(WMNodeMsg nodeMsg) {
        this.nodeMsg = nodeMsg;
    }

    @Override
    public int getEffectTime() {
        return nodeMsg == null ? 0 : nodeMsg.effectTime.intValue();
    }

    @Override
    public int getUnreadCount() {
        int count = 0;
        if (nodeMsg != null && nodeMsg.node_nodeMsgs != null) {
            for (int i = 0; i < nodeMsg.node_nodeMsgs.size(); i++) {
                count += nodeMsg.node_nodeMsgs.get(i).isUnRead() ? 1 : 0;
            }
        }
        return count;
    }

    @Override
    public void setUnRead(boolean isUnRead) {
        super.setUnRead(isUnRead);
        if (!isUnRead && nodeMsg != null && nodeMsg.node_nodeMsgs != null) {
            for (int i = 0; i < nodeMsg.node_nodeMsgs.size(); i++) {
                nodeMsg.node_nodeMsgs.get(i).setUnRead(false);
            }
        }
    }

    @Override
    public int getAllCount() {
        return nodeMsg != null && nodeMsg.node_nodeMsgs != null ? nodeMsg.node_nodeMsgs.size() : 0;
    }

    @Override
    public boolean checkArgs() {
        if (nodeMsg == null || nodeMsg.node_nodeMsgs == null || nodeMsg.node_nodeMsgs.size() == 0) {
            log("nodeMsg 不能为空");
            return false;
        }
        return super.checkArgs();
    }

    @Override
    public String toString() {
        return super.toString() + "NodeMsgLimitData{" +
                "nodeMsg=" + nodeMsg +
                '}';
    }
}
