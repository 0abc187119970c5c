/*
 * Holds a record of eight fields: id, tag_id, native_tag_id, node_id, native_node_id, uid, status
 * and node_tag_id. It is built through one of three constructors or through setters, and read
 * through getters. No setter checks or converts its argument, so each value, null included, is
 * stored as given. toString is the only method that combines the fields.
 */
package com.norvilia.withme.update.v1;

public class V1NodeTag{

    private Long id;
    private String tag_id;
    private String native_tag_id;
    private String node_id;
    private String native_node_id;
    private String uid;
    /**
     * Boxed Integer, so a record built by either of the two shorter constructors has status null
     * rather than 0, and a caller that unboxes it must check for null first.
     */
    private Integer status;
    private String node_tag_id;
    public V1NodeTag() {
    }
    /**
     * Sets only id; the other seven fields stay null until their setters run.
     */
    public V1NodeTag(Long id) {
        this.id = id;
    }
    /**
     * Parameter order is id, tag_id, native_tag_id, node_id, native_node_id, uid, status,
     * node_tag_id. The six String parameters can be swapped without a compile error, so callers
     * must match them by position with care.
     */
    public V1NodeTag(Long id, String tag_id, String native_tag_id, String node_id, String native_node_id, String uid, Integer status, String node_tag_id) {
        this.id = id;
        this.tag_id = tag_id;
        this.native_tag_id = native_tag_id;
        this.node_id = node_id;
        this.native_node_id = native_node_id;
        this.uid = uid;
        this.status = status;
        this.node_tag_id = node_tag_id;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTag_id() {
        return tag_id;
    }
    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }
    public String getNative_tag_id() {
        return native_tag_id;
    }
    public void setNative_tag_id(String native_tag_id) {
        this.native_tag_id = native_tag_id;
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
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public String getNode_tag_id() {
        return node_tag_id;
    }
    public void setNode_tag_id(String node_tag_id) {
        this.node_tag_id = node_tag_id;
    }

    @Override
    public String toString() {
        // Each String field is printed inside single quotes and the two boxed numbers without
        // them, so a null String shows as 'null', which looks the same as the text null.
        return "V1NodeTag{" +
                "id=" + id +
                ", tag_id='" + tag_id + '\'' +
                ", native_tag_id='" + native_tag_id + '\'' +
                ", node_id='" + node_id + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", uid='" + uid + '\'' +
                ", status=" + status +
                ", node_tag_id='" + node_tag_id + '\'' +
                '}';
    }
}
