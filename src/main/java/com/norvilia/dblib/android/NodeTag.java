/*
 * Holds one NODE_TAG row in boxed fields, so each column can be null, and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the seven
 * fields in the same order. Only the no-argument constructor runs Init.initNodeTag.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Link between a node and a tag, one row of NODE_TAG. */
public class NodeTag extends BaseBean {

    private Long id;
    private String native_tag_id;
    private String native_node_id;
    private String node_tag_id;
    private String uid;
    private Integer status;
    private Long updateTimestamp;

    public NodeTag() {
        Init.initNodeTag(this);
    }

    /**
     * Sets only id, leaving the rest null, and does not run Init.initNodeTag.
     */
    public NodeTag(Long id) {
        this.id = id;
    }

    /**
     * Parameters are positional in field order. Swapping two String arguments still compiles but
     * stores the ids in the wrong fields.
     */
    public NodeTag(Long id, String native_tag_id, String native_node_id, String node_tag_id, String uid, Integer status, Long updateTimestamp) {
        this.id = id;
        this.native_tag_id = native_tag_id;
        this.native_node_id = native_node_id;
        this.node_tag_id = node_tag_id;
        this.uid = uid;
        this.status = status;
        this.updateTimestamp = updateTimestamp;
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

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue keeps null for the boxed id, status and updateTimestamp. The read side must
     * follow this exact order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.native_tag_id);
        dest.writeString(this.native_node_id);
        dest.writeString(this.node_tag_id);
        dest.writeString(this.uid);
        dest.writeValue(this.status);
        dest.writeValue(this.updateTimestamp);
    }

    /**
     * Reads in write order. Any mismatch would shift every later value into the wrong field.
     */
    protected NodeTag(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.native_tag_id = in.readString();
        this.native_node_id = in.readString();
        this.node_tag_id = in.readString();
        this.uid = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updateTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Parcelable needs this public static CREATOR field to rebuild NodeTag objects and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<NodeTag> CREATOR = new Parcelable.Creator<NodeTag>() {
        public NodeTag createFromParcel(Parcel source) {
            return new NodeTag(source);
        }

        public NodeTag[] newArray(int size) {
            return new NodeTag[size];
        }
    };

}
