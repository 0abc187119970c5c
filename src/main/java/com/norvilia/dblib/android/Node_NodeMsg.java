/*
 * Holds one NODE__NODE_MSG row in memory and lets it cross Android component boundaries as a
 * Parcel. Node_NodeMsgDao creates it through the six-argument constructor or refreshes it through
 * the setters. The Parcel constructor must read fields in the order writeToParcel writes them,
 * because Parcel data carries no field names.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Link between a node and a node message, one row of NODE__NODE_MSG. */
public class Node_NodeMsg extends BaseBean {

    private Long id;
    private String uid;
    private String nodemsg_id;
    private String node_id;
    private String native_node_id;
    private Integer local_read_status;

    /**
     * Only the no-argument constructor runs Init.initNode_NodeMsg on the object; the id and full
     * constructors do not.
     */
    public Node_NodeMsg() {
        Init.initNode_NodeMsg(this);
    }

    /**
     * Leaves everything but the key null.
     */
    public Node_NodeMsg(Long id) {
        this.id = id;
    }

    /**
     * The parameter order mirrors the column order that Node_NodeMsgDao.readEntity uses.
     */
    public Node_NodeMsg(Long id, String uid, String nodemsg_id, String node_id, String native_node_id, Integer local_read_status) {
        this.id = id;
        this.uid = uid;
        this.nodemsg_id = nodemsg_id;
        this.node_id = node_id;
        this.native_node_id = native_node_id;
        this.local_read_status = local_read_status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public Integer getLocal_read_status() {
        return local_read_status;
    }

    public void setLocal_read_status(Integer local_read_status) {
        this.local_read_status = local_read_status;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The boxed id and local_read_status go through writeValue, which records null explicitly;
        // the strings use writeString, which also allows null.
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.nodemsg_id);
        dest.writeString(this.node_id);
        dest.writeString(this.native_node_id);
        dest.writeValue(this.local_read_status);
    }

    protected Node_NodeMsg(Parcel in) {
        // The order must match writeToParcel: id, uid, nodemsg_id, node_id, native_node_id,
        // local_read_status. The casts rely on writeValue having stored a Long and an Integer.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.nodemsg_id = in.readString();
        this.node_id = in.readString();
        this.native_node_id = in.readString();
        this.local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The Parcelable machinery finds this field by the name CREATOR to unmarshal instances;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Node_NodeMsg> CREATOR = new Parcelable.Creator<Node_NodeMsg>() {
        public Node_NodeMsg createFromParcel(Parcel source) {
            return new Node_NodeMsg(source);
        }

        public Node_NodeMsg[] newArray(int size) {
            return new Node_NodeMsg[size];
        }
    };

}
