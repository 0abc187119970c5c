/*
 * Describes one entry in a travel list, flagged by type as text or photo. The Node constructor
 * fills the text fields from a database node and marks the entry TYPE_PHOTO. The default
 * constructor keeps TYPE_TEXT and sets nothing else. Parcel writing and reading use the same
 * eight-field order, with type last.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.Node;

public class WMTravel extends GsonBean implements Parcelable {

    /**
     * The two values the type field takes in the shown code.
     */
    public static final int TYPE_TEXT = 0;

    public static final int TYPE_PHOTO = 1;

    public WMTravel() {
    }

    /**
     * 1为照片，0为文字
     **/
    public int type = TYPE_TEXT;

    /**
     * date comes from the node's publish time and uid from its publish uid.
     */
    public WMTravel(Node node) {
        this.address = node.getAddress();
        this.content = node.getContent();
        this.native_id = node.getNative_id();
        this.date = node.getPublish_time();
        this.uid = node.getPublish_uid();
        // Every node-based entry is marked TYPE_PHOTO. photoUrl and sourceAddress are not set here
        // and stay null.
        this.type = TYPE_PHOTO;
    }

    public String uid;

    /** 节点的id **/
    public String native_id;

    /** 发布时间 **/
    public String date;

    public String address;

    public String content;

    public String photoUrl;

    public String sourceAddress;

    /**
     * The field initializer still runs here, but type is then read back from the parcel, so it
     * comes back as the sender held it.
     */
    protected WMTravel(Parcel in) {
        this.uid = in.readString();
        this.native_id = in.readString();
        this.date = in.readString();
        this.address = in.readString();
        this.content = in.readString();
        this.photoUrl = in.readString();
        this.sourceAddress = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match WMTravel(Parcel). type is written last.
        dest.writeString(this.uid);
        dest.writeString(this.native_id);
        dest.writeString(this.date);
        dest.writeString(this.address);
        dest.writeString(this.content);
        dest.writeString(this.photoUrl);
        dest.writeString(this.sourceAddress);
        dest.writeInt(this.type);
    }

    @Override
    public String toString() {
        return "WMTravel{" +
                "type=" + type +
                ", uid='" + uid + '\'' +
                ", native_id='" + native_id + '\'' +
                ", date='" + date + '\'' +
                ", address='" + address + '\'' +
                ", content='" + content + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", sourceAddress='" + sourceAddress + '\'' +
                '}';
    }

    /**
     * Android uses this to rebuild WMTravel objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<WMTravel> CREATOR = new Creator<WMTravel>() {
        @Override
        public WMTravel createFromParcel(Parcel source) {
            return new WMTravel(source);
        }

        @Override
        public WMTravel[] newArray(int size) {
            return new WMTravel[size];
        }
    };
}
