/*
 * Holds a six-field record: id, native_tag_id, native_node_id, node_tag_id, uid and status. Its
 * field names match V1NodeTag's without tag_id and node_id. Values enter through constructors or
 * setters and are stored as given, and toString prints them in declaration order.
 */
package com.norvilia.withme.update.v4;

public class V4NodeTag{

    private Long id;
    private String native_tag_id;
    private String native_node_id;
    private String node_tag_id;
    private String uid;
    /**
     * Boxed Integer, so status is null after either short constructor and must be null-checked
     * before unboxing.
     */
    private Integer status;

    public V4NodeTag() {
    }

    public V4NodeTag(Long id) {
        this.id = id;
    }

    /**
     * Unlike V1NodeTag's full constructor, node_tag_id comes third here, ahead of uid and status.
     * Code moving values between the two classes must therefore match arguments by name, not by
     * position.
     */
    public V4NodeTag(Long id, String native_tag_id, String native_node_id, String node_tag_id, String uid, Integer status) {
        this.id = id;
        this.native_tag_id = native_tag_id;
        this.native_node_id = native_node_id;
        this.node_tag_id = node_tag_id;
        this.uid = uid;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNative_tag_id() {
        return native_tag_id;
    }

    public void setNative_tag_id(String native_tag_id) {
        this.native_tag_id = native_tag_id;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public String getNode_tag_id() {
        return node_tag_id;
    }

    public void setNode_tag_id(String node_tag_id) {
        this.node_tag_id = node_tag_id;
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

    @Override
    public String toString() {
        return "V4NodeTag{" +
                "id=" + id +
                ", native_tag_id='" + native_tag_id + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", node_tag_id='" + node_tag_id + '\'' +
                ", uid='" + uid + '\'' +
                ", status=" + status +
                '}';
    }
}
