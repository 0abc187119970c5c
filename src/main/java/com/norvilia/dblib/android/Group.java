/*
 * Holds one GROUP row as a mutable bean and carries it across Android Parcels. Each of its nine
 * boxed fields mirrors a table column, so any of them may be null. GroupDao builds instances
 * through the nine-argument constructor when reading a cursor, and reads them back through the
 * getters when binding statements. The Parcel constructor and writeToParcel must visit the fields
 * in the same fixed order. Only the no-argument constructor calls Init.initGroup; the other
 * constructors set fields directly.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Group the current user belongs to, one row of GROUP. */
public class Group extends BaseBean {

    private Long id;
    private String uid;
    private String groupId;
    private String groupBackground;
    private String groupName;
    private Integer status;
    private Long timestamp;
    private Integer groupMsgSize;
    private Long createTime;

    /**
     * Only this constructor hands the new object to Init.initGroup; objects made by the id, full,
     * copy or Parcel constructors never pass through it.
     */
    public Group() {
        Init.initGroup(this);
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public Group(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the ordinals in GroupDao.Properties, which GroupDao.readEntity relies
     * on when it passes cursor columns 0 to 8 positionally.
     */
    public Group(Long id, String uid, String groupId, String groupBackground, String groupName, Integer status, Long timestamp, Integer groupMsgSize, Long createTime) {
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
        this.groupBackground = groupBackground;
        this.groupName = groupName;
        this.status = status;
        this.timestamp = timestamp;
        this.groupMsgSize = groupMsgSize;
        this.createTime = createTime;
    }

    /** Copies every column of the given Group, including its id. */
    public Group(Group other) {
        this.id = other.id;
        this.uid = other.uid;
        this.groupId = other.groupId;
        this.groupBackground = other.groupBackground;
        this.groupName = other.groupName;
        this.status = other.status;
        this.timestamp = other.timestamp;
        this.groupMsgSize = other.groupMsgSize;
        this.createTime = other.createTime;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBackground() {
        return groupBackground;
    }

    public void setGroupBackground(String groupBackground) {
        this.groupBackground = groupBackground;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getGroupMsgSize() {
        return groupMsgSize;
    }

    public void setGroupMsgSize(Integer groupMsgSize) {
        this.groupMsgSize = groupMsgSize;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them; adding, removing
     * or reordering a field here without the same change there shifts every later value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields go through writeValue, which records a type tag, so a null id, status,
        // timestamp, size or time comes back as null instead of 0.
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.groupId);
        dest.writeString(this.groupBackground);
        dest.writeString(this.groupName);
        dest.writeValue(this.status);
        dest.writeValue(this.timestamp);
        dest.writeValue(this.groupMsgSize);
        dest.writeValue(this.createTime);
    }

    /**
     * Rebuilds a Group from a Parcel filled by writeToParcel; like the id constructor it bypasses
     * Init.initGroup.
     */
    protected Group(Parcel in) {
        // readValue returns Object, so each boxed field is cast to the type writeToParcel wrote
        // there; if the two orders drift apart, the mismatch can surface here as a
        // ClassCastException.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.groupId = in.readString();
        this.groupBackground = in.readString();
        this.groupName = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.timestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.groupMsgSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel Group objects;
     * createFromParcel just delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

}
