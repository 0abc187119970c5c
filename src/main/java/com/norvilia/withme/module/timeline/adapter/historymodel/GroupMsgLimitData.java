package com.norvilia.withme.module.timeline.adapter.historymodel;

import com.norvilia.withme.model.WMGroupMsg;

/**
 * 时光分组消息
 */
public class GroupMsgLimitData extends LimitData {
    private WMGroupMsg groupMsg;

    public GroupMsgLimitData(int type, boolean isUnRead) {
        super(type, isUnRead);
    }

    @Override
    public boolean checkArgs() {
        if (groupMsg == null || groupMsg.node_groupMsgs == null || groupMsg.node_groupMsgs.size() == 0) {
            log("groupMsg 不能为空");
            return false;
        }
        return super.checkArgs();
    }

    public WMGroupMsg getGroupMsg() {
        return groupMsg;
    }

    public void setGroupMsg(WMGroupMsg groupMsg) {
        this.groupMsg = groupMsg;
    }

    @Override
    public int getEffectTime() {
        return groupMsg == null ? 0 : groupMsg.effectTime.intValue();
    }

    @Override
    public int getUnreadCount() {
        int count = 0;
        if (groupMsg != null && groupMsg.node_groupMsgs != null) {
            for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                count += groupMsg.node_groupMsgs.get(i).isUnRead() ? 1 : 0;
            }
        }
        return count;
    }

    @Override
    public void setUnRead(boolean isUnRead) {
        super.setUnRead(isUnRead);
        if (!isUnRead && groupMsg != null && groupMsg.node_groupMsgs != null) {
            for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                groupMsg.node_groupMsgs.get(i).setUnRead(false);
            }
        }
    }

    @Override
    public int getAllCount() {
        return groupMsg != null && groupMsg.node_groupMsgs != null ? groupMsg.node_groupMsgs.size() : 0;
    }

    @Override
    public String toString() {
        return super.toString() + "NodeMsgLimitData{" +
                "nodeMsg=" + groupMsg +
                '}';
    }
}
