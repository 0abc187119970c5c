/*
 * Holds one row of node and photo identifiers with a local numeric key, a uid and an integer
 * status, each boxed so it may be null.
 */
package com.norvilia.withme.android;

import com.norvilia.withme.model.GsonBean;

public class Node_Photo extends GsonBean{

    private Long id;
    private String uid;
    private String native_node_id;
    private String native_photo_id;
    private Integer status;

    /**
     * Only this constructor passes the object to EntityInitializer.init; the others leave every
     * field they do not set at null.
     */
    public Node_Photo() {
        EntityInitializer.init(this);
    }

    public Node_Photo(Long id) {
        this.id = id;
    }

    /**
     * Takes the fields in declaration order: id, uid, native node id, native photo id, status.
     */
    public Node_Photo(Long id, String uid, String native_node_id, String native_photo_id, Integer status) {
        this.id = id;
        this.uid = uid;
        this.native_node_id = native_node_id;
        this.native_photo_id = native_photo_id;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public String getNative_photo_id() {
        return native_photo_id;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public void setNative_photo_id(String native_photo_id) {
        this.native_photo_id = native_photo_id;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field for logging, with the string fields shown in
        // single quotes.
        return "Node_Photo{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", native_photo_id='" + native_photo_id + '\'' +
                ", status=" + status +
                '}';
    }
}
