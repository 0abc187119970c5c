/*
 * Wraps a WMGroupMsg as a time-limited timeline entry and answers LimitData's abstract queries
 * from the wrapped message and its node_groupMsgs list. Counts are derived on each call by
 * scanning that list, so they follow changes to the children's unread flags. Marking the entry
 * read pushes that state down to every child, which drops the unread count to zero. Call
 * setGroupMsg before checkArgs, or validation fails on the null message.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

import com.norvilia.withme.model.WMGroupMsg;

/**
 * 条目
 */

public class GroupMsgLimitData extends LimitData {
    private WMGroupMsg groupMsg;

    public GroupMsgLimitData(int type) {
        super(type);
    }

    @Override
    public boolean checkArgs() {
        // Checked before LimitData's rules, so an empty child list is reported as such and not as
        // an unread-count error.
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

    public String getMsgId() {
        return groupMsg == null ? "" : groupMsg.groupMsgId;
    }

    public String getNativeId() {
        // Takes native_id from the first element of nodes, and returns an empty string when the
        // message or that list is missing or empty.
        return groupMsg == null || groupMsg.nodes == null || groupMsg.nodes.size() <= 0 ? "" : groupMsg.nodes.get(0).native_id;
    }

    public int getUnReadCount() {
        int unreadCount = 0;
        if (groupMsg != null && groupMsg.node_groupMsgs != null) {
            for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                if (groupMsg.node_groupMsgs.get(i).isUnRead()) {
                    unreadCount++;
                }
            }
        }
        return unreadCount;
    }

    @Override
    public int getEffectTime() {
        return groupMsg == null ? 0 : groupMsg.effectTime.intValue();
    }

    @Override
    public String getMessage() {
        return groupMsg == null ? "" : groupMsg.message;
    }

    @Override
    public int getUnreadCount() {
        int unreadCount = 0;
        if (groupMsg != null && groupMsg.node_groupMsgs != null) {
            for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                unreadCount += groupMsg.node_groupMsgs.get(i).isUnRead() ? 1 : 0;
            }
        }
        return unreadCount;
    }

    @Override
    public void setUnRead(boolean unRead) {
        super.setUnRead(unRead);
        // Only marking the entry read propagates; setting it unread leaves the children untouched.
        if (!unRead && groupMsg != null && groupMsg.node_groupMsgs != null) {
            for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                groupMsg.node_groupMsgs.get(i).setUnRead(false);
            }
        }
    }

    @Override
    public int getAllCount() {
        return groupMsg == null || groupMsg.node_groupMsgs == null ? 0 : groupMsg.node_groupMsgs.size();
    }

    @Override
    public String toString() {
        return super.toString() + "NodeMsgLimitData{" +
                "nodeMsg=" + groupMsg +
                '}';
    }
}
