/*
 * Links a group message to one node by server and native node ids, with an unread flag taken from
 * the stored Node_GroupMsg row.
 */
package com.norvilia.withme.model;

import com.norvilia.dblib.android.Node_GroupMsg;

public class WMNodeGroupMsg extends GsonBean{

    private String group_msg_id;
    private String node_id;
    private String native_node_id;
    private boolean isUnRead;

    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public String getGroup_msg_id() {
        return group_msg_id;
    }

    public void setGroup_msg_id(String group_msg_id) {
        this.group_msg_id = group_msg_id;
    }

    public WMNodeGroupMsg(Node_GroupMsg nodeGroupMsg) {
        this.group_msg_id = nodeGroupMsg.getGroupMsgId();
        this.node_id = nodeGroupMsg.getNode_id();
        this.native_node_id = nodeGroupMsg.getNative_node_id();
        // A stored local_read_status of 1 means unread and any other value means read. The status
        // must be non-null because intValue() is called on it.
        this.isUnRead = nodeGroupMsg.getLocal_read_status().intValue() == 1;
    }

}
