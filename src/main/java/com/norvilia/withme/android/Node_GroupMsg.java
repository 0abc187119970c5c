/*
 * Holds one row of the NODE__GROUP_MSG table as a plain bean with a local numeric key, string
 * identifiers and two integer status fields, each boxed so it can be null. Node_GroupMsgDao builds
 * instances through the full constructor when reading cursor rows, and reads them back through the
 * getters when binding insert and update statements.
 */
package com.norvilia.withme.android;

import com.norvilia.withme.model.GsonBean;

public class Node_GroupMsg extends GsonBean {

    private Long id;
    private String uid;
    private String groupMsgId;
    private String node_id;
    private String native_node_id;
    private Integer local_read_status;
    private Integer status;

    /**
     * Only this constructor hands the new object to EntityInitializer.init; the keyed and full
     * constructors leave every field they do not assign at null.
     */
    public Node_GroupMsg() {
        EntityInitializer.init(this);
    }

    public Node_GroupMsg(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow the table's column order, which is also the order
     * Node_GroupMsgDao.readEntity passes cursor values in.
     */
    public Node_GroupMsg(Long id, String uid, String groupMsgId, String node_id, String native_node_id, Integer local_read_status, Integer status) {
        this.id = id;
        this.uid = uid;
        this.groupMsgId = groupMsgId;
        this.node_id = node_id;
        this.native_node_id = native_node_id;
        this.local_read_status = local_read_status;
        this.status = status;
    }

    public String getGroupMsgId() {
        return groupMsgId;
    }

    public Long getId() {
        return id;
    }

    public Integer getLocal_read_status() {
        return local_read_status;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public void setGroupMsgId(String groupMsgId) {
        this.groupMsgId = groupMsgId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocal_read_status(Integer local_read_status) {
        this.local_read_status = local_read_status;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
