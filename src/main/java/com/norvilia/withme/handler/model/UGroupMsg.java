/*
 * Holds one group message in Gson form and turns it into a GroupMsg entity. toGroupMsg stamps the
 * row with the logged-in user's id and reduces the sender to a uid. It fills the group name from
 * GroupDbHelper when that group is already stored. The comments, node ids and source are not
 * copied; they are reached only through their getters.
 */
package com.norvilia.withme.handler.model;

import android.content.Context;

import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMUser;

import java.util.List;

public class UGroupMsg extends GsonBean {
    /**
     * Primitive long, so an absent timestamp reads 0.
     */
    private long showTimestamp;// 最新信息时间戳
    private List<UComment> comments;// 评论列表
    private int effectTime;// 有效期类型
    private String groupId;// 群组Id
    private String groupMsgId;// 最新信息Id
    private String message;// 最新信息文本内容
    private List<String> nodeIds;// 记录Node,nodeId列表
    private WMUser sender;// 发送方
    private int source;// 来源
    private int status;
    private int type;

    /**
     * Needs a Context only for the group lookup; an unknown groupId leaves the group name unset
     * instead of failing.
     */
    public GroupMsg toGroupMsg(Context context) {
        GroupMsg groupMsg = new GroupMsg();
        // The row's uid comes from the stored login, not from the message, so the same bean
        // converted under another login gives a different uid.
        groupMsg.setUid(UserStore.getUserId());
        groupMsg.setEffectTime(effectTime);
        groupMsg.setGroupId(groupId);
        groupMsg.setGroupMsgId(groupMsgId);
        Group group = GroupDbHelper.getInstance(context).findByGroupId(groupId);
        if (group != null) {
            groupMsg.setGroupName(group.getGroupName());
        }
        // A missing sender is stored as uid "-1", the same placeholder UNodeMsg writes.
        groupMsg.setSenderUid(sender == null ? "-1" : sender.getUid());
        groupMsg.setShowTimestamp(showTimestamp);
        groupMsg.setStatus(status);
        groupMsg.setType(type);
        groupMsg.setMessage(message);
        return groupMsg;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupMsgId() {
        return groupMsgId;
    }

    public void setGroupMsgId(String groupMsgId) {
        this.groupMsgId = groupMsgId;
    }

    public List<String> getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(List<String> nodeIds) {
        this.nodeIds = nodeIds;
    }

    public List<UComment> getComments() {
        return comments;
    }

    public void setComments(List<UComment> comments) {
        this.comments = comments;
    }

    public WMUser getSender() {
        return sender;
    }

    public void setSender(WMUser sender) {
        this.sender = sender;
    }

    /**
     * Nested comments and sender print through their own toString, so the output grows with the
     * comment list.
     */
    @Override
    public String toString() {
        return "UGroupMsg{" +
                "showTimestamp=" + showTimestamp +
                ", comments=" + comments +
                ", effectTime=" + effectTime +
                ", groupId='" + groupId + '\'' +
                ", groupMsgId='" + groupMsgId + '\'' +
                ", message='" + message + '\'' +
                ", nodeIds=" + nodeIds +
                ", sender=" + sender +
                ", source=" + source +
                ", status=" + status +
                ", type=" + type +
                '}';
    }
}
