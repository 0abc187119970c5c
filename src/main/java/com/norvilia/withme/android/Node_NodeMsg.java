/*
 * Holds one row of the NODE__NODE_MSG table and can also be passed between Android components as a
 * Parcelable. Node_NodeMsgDao fills it through the full constructor or the setters. writeToParcel
 * and the Parcel constructor copy the same eight fields in one fixed order, so an object rebuilt
 * from a parcel has the same field values.
 */
package com.norvilia.withme.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.withme.model.GsonBean;

public class Node_NodeMsg extends GsonBean implements Parcelable{

    private Long id;
    private String uid;
    private String nodemsg_id;
    private String native_nodemsg_id;
    private String node_id;
    private String native_node_id;
    private Integer order;
    private Integer local_read_status;

    /**
     * Only this constructor calls EntityInitializer.init; the other constructors leave every field
     * they do not assign at null.
     */
    public Node_NodeMsg() {
        EntityInitializer.init(this);
    }

    public Node_NodeMsg(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow the table's column order, which is the order
     * Node_NodeMsgDao.readEntity reads cursor columns in.
     */
    public Node_NodeMsg(Long id, String uid, String nodemsg_id, String native_nodemsg_id, String node_id, String native_node_id, Integer order, Integer local_read_status) {
        this.id = id;
        this.uid = uid;
        this.nodemsg_id = nodemsg_id;
        this.native_nodemsg_id = native_nodemsg_id;
        this.node_id = node_id;
        this.native_node_id = native_node_id;
        this.order = order;
        this.local_read_status = local_read_status;
    }

    /**
     * Fields must be read in exactly the order writeToParcel wrote them, because a Parcel carries
     * no field names; the boxed Long and Integer fields use readValue so that a null written by
     * writeValue comes back as null.
     */
    protected Node_NodeMsg(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        nodemsg_id = in.readString();
        native_nodemsg_id = in.readString();
        node_id = in.readString();
        native_node_id = in.readString();
        order = (Integer) in.readValue(Integer.class.getClassLoader());
        local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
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

    public String getNative_nodemsg_id() {
        return native_nodemsg_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public String getNodemsg_id() {
        return nodemsg_id;
    }

    public Integer getOrder() {
        return order;
    }

    public String getUid() {
        return uid;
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

    public void setNative_nodemsg_id(String native_nodemsg_id) {
        this.native_nodemsg_id = native_nodemsg_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public void setNodemsg_id(String nodemsg_id) {
        this.nodemsg_id = nodemsg_id;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type marker with each boxed value, which is how a null id, order or
        // read status survives; writeString also accepts null for the string fields.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(nodemsg_id);
        dest.writeString(native_nodemsg_id);
        dest.writeString(node_id);
        dest.writeString(native_node_id);
        dest.writeValue(order);
        dest.writeValue(local_read_status);
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field; newArray only
     * allocates an empty typed array.
     */
    public static final Parcelable.Creator<Node_NodeMsg> CREATOR = new Parcelable.Creator<Node_NodeMsg>() {
        @Override
        public Node_NodeMsg createFromParcel(Parcel in) {
            return new Node_NodeMsg(in);
        }

        @Override
        public Node_NodeMsg[] newArray(int size) {
            return new Node_NodeMsg[size];
        }
    };



    @Override
    public String toString() {
        return "Node_NodeMsg{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", nodemsg_id='" + nodemsg_id + '\'' +
                ", native_nodemsg_id='" + native_nodemsg_id + '\'' +
                ", node_id='" + node_id + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", order=" + order +
                ", local_read_status=" + local_read_status +
                '}';
    }
}
