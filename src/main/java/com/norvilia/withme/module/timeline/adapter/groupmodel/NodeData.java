/*
 * Carries one WMNode with its msgId, model value and comment list as a timeline entry. checkArgs
 * accepts types 0 to 9, 13 and 14, and requires a non-empty node and a non-empty msgId. For type
 * 13 the node must also have at least one photo, after which ItemData's day check applies. Entries
 * start read because the one-argument ItemData constructor is used.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

import com.norvilia.dblib.android.Comment;
import com.norvilia.withme.model.WMNode;

import java.util.List;

/**
 * 单条节点信息
 */

public class NodeData extends ItemData {
    private WMNode node;
    private String msgId;
    private int model = 0;
    private List<Comment> comments;

    public NodeData(int type, int model) {
        super(type);
        this.model = model;
    }

    @Override
    public boolean checkArgs() {
        // For example, type 12 fails here while 5 and 14 pass; a negative type also fails.
        if ((type != 14 && type != 13 && (type < 0 || type > 9))) {
            log("type 不匹配");
            return false;
        }
        if (node == null || node.isEmpty()) {
            log("节点不能为空");
            return false;
        }
        if (msgId == null || msgId.isEmpty()) {
            log("msgId不能为空");
            return false;
        }
        // Runs after the node null check, so node.photos is read only on a non-null node.
        if(type == 13 && (node.photos == null||node.photos.size() == 0)){
            log("TYPE_VIDEO节点图片不能为空");
            return false;
        }
        return super.checkArgs();
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public WMNode getNode() {
        return node;
    }

    public void setNode(WMNode node) {
        this.node = node;
    }

    public String getNativeId() {
        return node == null ? "" : node.native_id;
    }

    @Override
    public String toString() {
        return super.toString() + "NodeData{" +
                "node=" + node +
                ", msgId='" + msgId + '\'' +
                ", model=" + model +
                ", comments=" + comments +
                '}';
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
