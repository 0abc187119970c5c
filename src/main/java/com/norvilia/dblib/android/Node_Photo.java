/*
 * Holds one NODE__PHOTO row and lets it travel between Android components in a Parcel.
 * Node_PhotoDao builds it through the five-argument constructor or updates it through the setters.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, since values
 * are read back by position.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Link between a node and a photo, one row of NODE__PHOTO. */
public class Node_Photo extends BaseBean {

    private Long id;
    private String uid;
    private String native_node_id;
    private String native_photo_id;
    private Integer status;

    /**
     * Only this constructor runs Init.initNodePhoto on the new object.
     */
    public Node_Photo() {
        Init.initNodePhoto(this);
    }

    /**
     * Only the key is set; the other four fields stay null.
     */
    public Node_Photo(Long id) {
        this.id = id;
    }

    /**
     * The parameter order follows the column order that Node_PhotoDao.readEntity passes.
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

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public String getNative_photo_id() {
        return native_photo_id;
    }

    public void setNative_photo_id(String native_photo_id) {
        this.native_photo_id = native_photo_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id or status intact, where writing a primitive long or int would
        // have no way to represent null.
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.native_node_id);
        dest.writeString(this.native_photo_id);
        dest.writeValue(this.status);
    }

    protected Node_Photo(Parcel in) {
        // Reads in the order writeToParcel used: id, uid, native_node_id, native_photo_id, status;
        // a change on one side must be matched on the other.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.native_node_id = in.readString();
        this.native_photo_id = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android requires a static Parcelable.Creator named CREATOR; createFromParcel routes through
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Node_Photo> CREATOR = new Parcelable.Creator<Node_Photo>() {
        public Node_Photo createFromParcel(Parcel source) {
            return new Node_Photo(source);
        }

        public Node_Photo[] newArray(int size) {
            return new Node_Photo[size];
        }
    };

}
