package com.norvilia.withme.module.timeline.adapter.historymodel;

import com.norvilia.withme.model.WMNode;

/**
 * 时光流节点消息
 */
public class NodeData extends ItemData {
    private WMNode node;
    private String msgId;
    private int model;

    public NodeData(int type, int model) {
        super(type, false);
        this.model = model;
    }

    public WMNode getNode() {
        return node;
    }

    public void setNode(WMNode node) {
        this.node = node;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    @Override
    public boolean checkArgs() {
        if (node == null || node.isEmpty()) {
            log("节点不能为空");
            return false;
        }
        if (msgId == null || msgId.isEmpty()) {
            log("msgId不能为空");
            return false;
        }
        if ((type == 13 || type == 14) && (node.photos == null || node.photos.size() == 0)) {
            log("TYPE_VIDEO节点图片不能为空");
            return false;
        }
        return super.checkArgs();
    }

    @Override
    public String toString() {
        return super.toString() + "NodeData{" +
                "node=" + node +
                ", msgId='" + msgId + '\'' +
                ", model=" + model +
                '}';
    }
}
