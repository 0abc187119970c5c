/*
 * Links a node message to one node by server and native node ids, with an unread flag. WMNodeMsg
 * keeps these in a list aligned with its nodes and resets the flag in updateReadStatus.
 */
package com.norvilia.withme.model;

import com.norvilia.dblib.android.Node_NodeMsg;

public class WMNodeNodeMsg extends GsonBean{

    private String nodemsg_id;
    private String node_id;
    private String native_node_id;
    private boolean isUnRead;

    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public String getNodemsg_id() {
        return nodemsg_id;
    }

    public void setNodemsg_id(String nodemsg_id) {
        this.nodemsg_id = nodemsg_id;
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

    public WMNodeNodeMsg(Node_NodeMsg nodeNodeMsg) {
        this.nodemsg_id = nodeNodeMsg.getNodemsg_id();
        this.node_id = nodeNodeMsg.getNode_id();
        this.native_node_id = nodeNodeMsg.getNative_node_id();
        // A local_read_status of 1 means unread. The value must be non-null because intValue() is
        // called on it.
        this.isUnRead = nodeNodeMsg.getLocal_read_status().intValue() == 1;
    }
}
