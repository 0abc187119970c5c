package com.norvilia.withme.module.timeline.adapter.historymodel;

import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.utils.StringUtil;

/**
 * 评论消息
 */
public class CommentData extends ItemData {
    private String message;

    private WMUser preUser;
    private String native_node_id;
    private String msg_id;

    private int type;

    private WMNode node;

    public CommentData(int type, boolean isUnRead) {
        super(type, isUnRead);
    }

    @Override
    public boolean checkArgs() {
        if (StringUtil.isBlank(message)) {
            log("评论内容为空");
            return false;
        }
        if (StringUtil.isBlank(native_node_id)) {
            log("native_node_id内容为空");
            return false;
        }
        if (StringUtil.isBlank(msg_id)) {
            log("msg_id内容为空");
            return false;
        }
        if (node == null) {
            log("node内容为空");
            return false;
        }
        return super.checkArgs();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public WMUser getPreUser() {
        return preUser;
    }

    public void setPreUser(WMUser preUser) {
        this.preUser = preUser;
    }

    public WMNode getNode() {
        return node;
    }

    public void setNode(WMNode node) {
        this.node = node;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return super.toString() + "CommentData{" +
                "message='" + message + '\'' +
                ", preUser=" + preUser +
                ", native_node_id='" + native_node_id + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
