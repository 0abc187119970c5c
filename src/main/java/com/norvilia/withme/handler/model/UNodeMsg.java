/*
 * Gson-shaped message in a house, turned by toNodeMsg into a NodeMsg entity. The scalar fields are
 * copied, and sender and receiver are reduced to their uids. Either side that is absent is written
 * as "-1". The node id list and the comments are not copied; they are reached through their
 * getters.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMUser;

import java.util.List;

public class UNodeMsg extends GsonBean {
    private int effectTime;  //有效期
    private String houseId; //房间Id
    private int source; //来源
    private String message; //信息内容
    private String nodeMsgId; //信息Id
    /**
     * Primitive long, so an absent timestamp reads 0.
     */
    private long showTimestamp; //信息时间戳
    private int status;
    private int type; //信息类型

    private List<String> nodeIds; //记录Node,nodeId列表
    private List<UComment> comments; //评论列表
    //发送方和接收方可能为空
    private WMUser receiver;
    private WMUser sender;

    /**
     * Unlike UGroupMsg.toGroupMsg, this needs no Context and no stamp from the login; the entity
     * is built only from this bean.
     */
    public NodeMsg toNodeMsg() {
        NodeMsg msg = new NodeMsg();
        msg.setNodemsg_id(nodeMsgId);
        msg.setEffectTime(effectTime);
        msg.setHouse_id(houseId);
        msg.setStatus(status);
        msg.setMessage(message);
        msg.setSource(source);
        msg.setShowtimestamp(showTimestamp);
        msg.setType(type);
        // A null sender or receiver becomes "-1", e.g. a message with a sender but no receiver
        // yields receiver_uid "-1", so a missing user never turns into a null uid here.
        msg.setSender_uid(sender == null ? "-1" : sender.getUid());
        msg.setReceiver_uid(receiver == null ? "-1" : receiver.getUid());
        return msg;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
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

    public String getNodeMsgId() {
        return nodeMsgId;
    }

    public void setNodeMsgId(String nodeMsgId) {
        this.nodeMsgId = nodeMsgId;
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

    public WMUser getReceiver() {
        return receiver;
    }

    public void setReceiver(WMUser receiver) {
        this.receiver = receiver;
    }

    public WMUser getSender() {
        return sender;
    }

    public void setSender(WMUser sender) {
        this.sender = sender;
    }

    /**
     * The comments list is labelled "comment" in this output, though the field is named comments.
     */
    @Override
    public String toString() {
        return "UNodeMsg{" +
                "effectTime=" + effectTime +
                ", houseId='" + houseId + '\'' +
                ", source=" + source +
                ", message='" + message + '\'' +
                ", nodeMsgId='" + nodeMsgId + '\'' +
                ", showTimestamp=" + showTimestamp +
                ", status=" + status +
                ", type=" + type +
                ", nodeIds=" + nodeIds +
                ", comment=" + comments +
                ", receiver=" + receiver +
                ", sender=" + sender +
                '}';
    }
}
