/*
 * Holds one house shared by a current user and a friend: background, name, request message, and
 * nullable status codes for the house, comment display, screen lock, confirmation and each side's
 * mobile-hide setting. It is parcelled field by field, with strings and nullable numbers
 * interleaved in one fixed order that the Parcel constructor reads back.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WMHouses extends GsonBean implements Parcelable{

    public String houseId;

    public String houseBackground;

    public String houseName;

    public String friendUid;

    public String currentUid;

    /**
     * The status codes are boxed Integers, so a value missing from the JSON stays null rather than
     * 0.
     */
    public Integer status;

    public Integer commentShowStatus;

    public Integer screenLockStatus;

    /**
     * 拼堂请求信息
     */
    public String requestMessage;

    /**
     * 拼堂状态
     */
    public Integer confirmStatus;

    public Integer currentUidMobileHideStatus;

    public Integer friendUidMobileHideStatus;

    /**
     * Boxed Long for the same reason. It remains null unless a creation time was provided.
     */
    public Long createdTimestamp ;

    public WMHouses() {
    }

    /**
     * Lists every field. Null strings and null numbers print as "null".
     */
    @Override
    public String toString() {
        return "WMHouses{" +
                "houseId='" + houseId + '\'' +
                ", houseBackground='" + houseBackground + '\'' +
                ", houseName='" + houseName + '\'' +
                ", friendUid='" + friendUid + '\'' +
                ", currentUid='" + currentUid + '\'' +
                ", status=" + status +
                ", commentShowStatus=" + commentShowStatus +
                ", screenLockStatus=" + screenLockStatus +
                ", requestMessage='" + requestMessage + '\'' +
                ", confirmStatus=" + confirmStatus +
                ", currentUidMobileHideStatus=" + currentUidMobileHideStatus +
                ", friendUidMobileHideStatus=" + friendUidMobileHideStatus +
                ", createdTimestamp=" + createdTimestamp +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings use writeString, while the Integer and Long fields use writeValue, which also
     * records null. The mixed order here, with requestMessage between screenLockStatus and
     * confirmStatus, must be followed exactly by the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.houseId);
        dest.writeString(this.houseBackground);
        dest.writeString(this.houseName);
        dest.writeString(this.friendUid);
        dest.writeString(this.currentUid);
        dest.writeValue(this.status);
        dest.writeValue(this.commentShowStatus);
        dest.writeValue(this.screenLockStatus);
        dest.writeString(this.requestMessage);
        dest.writeValue(this.confirmStatus);
        dest.writeValue(this.currentUidMobileHideStatus);
        dest.writeValue(this.friendUidMobileHideStatus);
        dest.writeValue(this.createdTimestamp);
    }

    /**
     * Mirrors writeToParcel step by step. Each readValue result is cast to the boxed type that was
     * written there, so reordering either side would cast to the wrong type or shift values into
     * the wrong fields.
     */
    protected WMHouses(Parcel in) {
        this.houseId = in.readString();
        this.houseBackground = in.readString();
        this.houseName = in.readString();
        this.friendUid = in.readString();
        this.currentUid = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.commentShowStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.screenLockStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.requestMessage = in.readString();
        this.confirmStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.currentUidMobileHideStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.friendUidMobileHideStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createdTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Framework entry point that rebuilds houses and house arrays from a Parcel.
     */
    public static final Parcelable.Creator<WMHouses> CREATOR = new Parcelable.Creator<WMHouses>() {
        @Override
        public WMHouses createFromParcel(Parcel source) {
            return new WMHouses(source);
        }

        @Override
        public WMHouses[] newArray(int size) {
            return new WMHouses[size];
        }
    };
}
