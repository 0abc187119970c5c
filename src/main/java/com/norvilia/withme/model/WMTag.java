/*
 * Holds a tag name together with a native node id, an update timestamp and a status, and passes
 * them between Android components as a parcel in that order.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WMTag extends GsonBean implements Parcelable {

    /**
     * Leaves the strings null, the timestamp 0 and the status 0.
     */
    public WMTag(){}

    public String tagName;
    public String native_node_id;
    public long updateTimestamp;//时间戳
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tagName);
        dest.writeString(this.native_node_id);
        // The timestamp is a long, so it is written with writeLong and must be read with readLong.
        dest.writeLong(this.updateTimestamp);
        dest.writeInt(this.status);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected WMTag(Parcel in) {
        this.tagName = in.readString();
        this.native_node_id = in.readString();
        this.updateTimestamp = in.readLong();
        this.status = in.readInt();
    }

    @Override
    public String toString() {
        return "WMTag{" +
                "tagName='" + tagName + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", updateTimestamp=" + updateTimestamp +
                ", status=" + status +
                '}';
    }

    /**
     * Android uses this to rebuild WMTag objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<WMTag> CREATOR = new Creator<WMTag>() {
        @Override
        public WMTag createFromParcel(Parcel source) {
            return new WMTag(source);
        }

        @Override
        public WMTag[] newArray(int size) {
            return new WMTag[size];
        }
    };
}
