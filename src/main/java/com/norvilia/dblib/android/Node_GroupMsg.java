/*
 * Holds one NODE__GROUP_MSG row in memory and lets it be passed between Android components through
 * a Parcel. Node_GroupMsgDao fills it through the six-argument constructor or the setters.
 * writeToParcel and the Parcel constructor have to keep the same field order, because a Parcel is
 * read back by position.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Link between a node and a group message, one row of NODE__GROUP_MSG. */
public class Node_GroupMsg extends BaseBean {

    private Long id;
    private String uid;
    private String groupMsgId;
    private String node_id;
    private String native_node_id;
    private Integer local_read_status;

    /**
     * Only this constructor passes the new object to Init.initNodeGroupMsg; the other constructors
     * skip that call.
     */
    public Node_GroupMsg() {
        Init.initNodeGroupMsg(this);
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public Node_GroupMsg(Long id) {
        this.id = id;
    }

    /**
     * The parameter order is the column order that Node_GroupMsgDao.readEntity passes in.
     */
    public Node_GroupMsg(Long id, String uid, String groupMsgId, String node_id, String native_node_id, Integer local_read_status) {
        this.id = id;
        this.uid = uid;
        this.groupMsgId = groupMsgId;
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

    public String getGroupMsgId() {
        return groupMsgId;
    }

    public void setGroupMsgId(String groupMsgId) {
        this.groupMsgId = groupMsgId;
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
        // writeValue is used for the boxed Long and Integer so that a null survives the round
        // trip; writeString accepts null as well.
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.groupMsgId);
        dest.writeString(this.node_id);
        dest.writeString(this.native_node_id);
        dest.writeValue(this.local_read_status);
    }

    protected Node_GroupMsg(Parcel in) {
        // Reads in exactly the order writeToParcel wrote the fields; swapping any two reads on
        // either side shifts every later field.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.groupMsgId = in.readString();
        this.node_id = in.readString();
        this.native_node_id = in.readString();
        this.local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds objects from a Parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Node_GroupMsg> CREATOR = new Parcelable.Creator<Node_GroupMsg>() {
        public Node_GroupMsg createFromParcel(Parcel source) {
            return new Node_GroupMsg(source);
        }

        public Node_GroupMsg[] newArray(int size) {
            return new Node_GroupMsg[size];
        }
    };

}
