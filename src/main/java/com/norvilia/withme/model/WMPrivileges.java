/*
 * Holds one privilege record, with who grants it (fromUid), who receives it (effectUid), the node,
 * house and group it concerns, its status, its effect time and its display settings. The nine
 * public fields are written to and read from a Parcel in one fixed order, so the object can be
 * passed between Android components.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设置权限的时候的权限bean
 */
public class WMPrivileges extends GsonBean implements Parcelable {

    /**生效时间**/
    public int effectTime;

    /**接受（被授予）权限的用户id**/
    public String effectUid;

    /**发送（授予）权限的用户id**/
    public String fromUid;

    /** 节点的id **/
    public String nodeId;

    /** 权限状态 **/
    public int status;

    /**对应的房间id**/
    public String houseId;

    /**显示类型**/
    public int type;

    /**群组id**/
    public String groupId;

    /**显示时间戳**/
    public String showTimestamp;

    /**
     * Leaves the int fields at 0 and the strings null until the caller fills them.
     */
    public WMPrivileges(){}

    @Override
    public String toString() {
        // The type field is printed under the label showType.
        return "WMPrivileges{" +
                "effectTime=" + effectTime +
                ", effectUid='" + effectUid + '\'' +
                ", fromUid='" + fromUid + '\'' +
                ", nodeId='" + nodeId + '\'' +
                ", status=" + status +
                "', houseId='" + houseId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", showTimestamp='" + showTimestamp + '\'' +
                ", showType=" + type + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match WMPrivileges(Parcel). effectTime, status and type go in as
        // ints and the rest as strings.
        dest.writeInt(this.effectTime);
        dest.writeString(this.effectUid);
        dest.writeString(this.fromUid);
        dest.writeString(this.nodeId);
        dest.writeInt(this.status);
        dest.writeString(this.houseId);
        dest.writeInt(this.type);
        dest.writeString(this.groupId);
        dest.writeString(this.showTimestamp);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so each int and string lands back in its own
     * field.
     */
    protected WMPrivileges(Parcel in) {
        this.effectTime = in.readInt();
        this.effectUid = in.readString();
        this.fromUid = in.readString();
        this.nodeId = in.readString();
        this.status = in.readInt();
        this.houseId = in.readString();
        this.type = in.readInt();
        this.groupId = in.readString();
        this.showTimestamp = in.readString();
    }

    /**
     * Android uses this to recreate WMPrivileges objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<WMPrivileges> CREATOR = new Creator<WMPrivileges>() {
        @Override
        public WMPrivileges createFromParcel(Parcel source) {
            return new WMPrivileges(source);
        }

        @Override
        public WMPrivileges[] newArray(int size) {
            return new WMPrivileges[size];
        }
    };
}
