/*
 * Parcelable record of a group member: group id, uid, photo, display name and an enable flag.
 * toGroupKickType copies these from GroupMember objects. The Parcel constructor and writeToParcel
 * move the same five fields in and out of a Parcel in one fixed order.
 */
package com.norvilia.withme.module.timeline.group.adapter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.model.GsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 被踢出的成员的数据
 */
public class GroupKickType extends GsonBean implements Parcelable {

    public String groupId;

    public String uid;
    public boolean enable;

    public String photo;

    public String name;

    public GroupKickType() {

    }

    /**
     * Every record gets the same enable value. An empty member list gives an empty list, and a
     * null list throws NullPointerException at the loop.
     */
    public static List<GroupKickType> toGroupKickType(List<GroupMember> members, final boolean enable) {
        List<GroupKickType> kickTypes = new ArrayList<>();
        for (GroupMember member : members) {
            final GroupKickType type = new GroupKickType();
            type.name = member.getShowName();
            type.photo = member.getPhoto();
            type.groupId = member.getGroupId();
            type.uid = member.getMemberUid();
            type.enable = enable;
            kickTypes.add(type);
        }
        return kickTypes;
    }

    @Override
    public String toString() {
        return "GroupKickType{" +
                "enable=" + enable +
                ", groupId='" + groupId + '\'' +
                ", uid='" + uid + '\'' +
                ", photo='" + photo + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    protected GroupKickType(Parcel in) {
        groupId = in.readString();
        uid = in.readString();
        // Fields are read in exactly the order writeToParcel writes them. enable travels as one
        // byte, and any non-zero value reads back as true.
        enable = in.readByte() != 0;
        photo = in.readString();
        name = in.readString();
    }

    public static final Creator<GroupKickType> CREATOR = new Creator<GroupKickType>() {
        @Override
        public GroupKickType createFromParcel(Parcel in) {
            return new GroupKickType(in);
        }

        @Override
        public GroupKickType[] newArray(int size) {
            return new GroupKickType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(uid);
        // Writes 1 for true and 0 for false, which the non-zero test on read turns back into the
        // boolean.
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(photo);
        dest.writeString(name);
    }
}
