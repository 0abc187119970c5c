/*
 * Display model for one house, with owner and friend ids, names and avatars, unread and message
 * counts, a content preview, a status and node messages. update refreshes these fields from the
 * local HouseCache through ModelConverter.fillHouseType. The class is Serializable through
 * GsonBean and also Parcelable, and writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.norvilia.withme.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.db.HouseCache;

import java.util.ArrayList;
import java.util.List;

public  class HouseType extends GsonBean implements Parcelable{

    public String houseId;

    public String houseBackground;

    public String houseName;

    public String ownerUid;

    public String ownerName;

    public String ownerAvatar;

    public String friendUid;

    public String friendName;

    public String friendAvatar;

    public int unReadCount;

    public int nodeMsgCount;

    public String contentPrev;

    /**
     * An Integer rather than an int, so "no status" can be kept as null.
     */
    public Integer status;

    public List<NodeMsg> nodeMsgs;

    public HouseType() {
    }

    public void update(Context context){
        // Looks the house up by houseId; if it is not cached, the object is left unchanged.
        House house = HouseCache.getInstance(context).findById(houseId);
        if( house != null ) ModelConverter.fillHouseType(context,house,this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the order of reads in the Parcel constructor.
        dest.writeString(this.houseId);
        dest.writeString(this.houseBackground);
        dest.writeString(this.houseName);
        dest.writeString(this.ownerUid);
        dest.writeString(this.ownerName);
        dest.writeString(this.ownerAvatar);
        dest.writeString(this.friendUid);
        dest.writeString(this.friendName);
        dest.writeString(this.friendAvatar);
        dest.writeInt(this.unReadCount);
        dest.writeInt(this.nodeMsgCount);
        dest.writeString(this.contentPrev);
        // writeValue records the value's type, so a null status is read back as null.
        dest.writeValue(this.status);
        dest.writeList(this.nodeMsgs);
    }

    protected HouseType(Parcel in) {
        this.houseId = in.readString();
        this.houseBackground = in.readString();
        this.houseName = in.readString();
        this.ownerUid = in.readString();
        this.ownerName = in.readString();
        this.ownerAvatar = in.readString();
        this.friendUid = in.readString();
        this.friendName = in.readString();
        this.friendAvatar = in.readString();
        this.unReadCount = in.readInt();
        this.nodeMsgCount = in.readInt();
        this.contentPrev = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        // readList adds into an existing list, so an empty one is created first.
        this.nodeMsgs = new ArrayList<NodeMsg>();
        in.readList(this.nodeMsgs, List.class.getClassLoader());
    }

    public static final Parcelable.Creator<HouseType> CREATOR = new Parcelable.Creator<HouseType>() {
        public HouseType createFromParcel(Parcel source) {
            return new HouseType(source);
        }

        public HouseType[] newArray(int size) {
            return new HouseType[size];
        }
    };

    @Override
    public String toString() {
        return "HouseType{" +
                "houseId='" + houseId + '\'' +
                ", houseBackground='" + houseBackground + '\'' +
                ", houseName='" + houseName + '\'' +
                ", ownerUid='" + ownerUid + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", ownerAvatar='" + ownerAvatar + '\'' +
                ", friendUid='" + friendUid + '\'' +
                ", friendName='" + friendName + '\'' +
                ", friendAvatar='" + friendAvatar + '\'' +
                ", unReadCount=" + unReadCount +
                ", nodeMsgCount=" + nodeMsgCount +
                ", contentPrev='" + contentPrev + '\'' +
                ", status=" + status +
                ", nodeMsgs=" + nodeMsgs +
                '}';
    }
}
