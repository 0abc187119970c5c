/*
 * Holds one row of the HOUSE table as a mutable bean that can be copied field by field, carried
 * across Android components in a Parcel, and checked for whether its status marks it hidden. Only
 * the no-argument constructor hands the new object to Init.initHouse; the id-only, full, copy and
 * Parcel constructors assign just the values they receive. writeToParcel and House(Parcel) must
 * keep the same seventeen-field order, and isHide reads status through the two status constants.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Two-person space shared with one friend, one row of HOUSE. */
public class House extends BaseBean {

    /**
     * Both constants are compared against the unboxed raw status number in isHide, so changing
     * either value changes which rows count as hidden.
     */
    public static final int STATUS_PENDING = 98;
    public static final int STATUS_HIDDEN = 10;

    /**
     * Local row key; the copy constructor and the Parcel round trip both carry it over unchanged.
     */
    private Long id;
    private String uid;
    private String house_id;
    private String native_house_id;
    private String house_background;
    private String house_name;
    private String owner_uid;
    private String friend_uid;
    /**
     * Raw status number checked against STATUS_HIDDEN and STATUS_PENDING; null means not hidden.
     */
    private Integer status;
    private Long timestamp;
    private Integer comment_show_status;
    private Integer screen_lock_status;
    private String request_message;
    private Integer confirm_status;
    private Integer current_uid_mobile_hide_status;
    private Integer friend_uid_mobile_hide_status;
    private Long createdTimestamp;

    /**
     * Only this constructor runs Init.initHouse; entities made by the other constructors keep
     * exactly the values they were given.
     */
    public House() {
        Init.initHouse(this);
    }

    public House(Long id) {
        this.id = id;
    }

    /**
     * Assigns every field as given, with no defaults or validation. Adjacent parameters of the
     * same type, such as owner_uid and friend_uid, compile without error even when they are
     * swapped.
     */
    public House(Long id, String uid, String house_id, String native_house_id, String house_background, String house_name, String owner_uid, String friend_uid, Integer status, Long timestamp, Integer comment_show_status, Integer screen_lock_status, String request_message, Integer confirm_status, Integer current_uid_mobile_hide_status, Integer friend_uid_mobile_hide_status, Long createdTimestamp) {
        this.id = id;
        this.uid = uid;
        this.house_id = house_id;
        this.native_house_id = native_house_id;
        this.house_background = house_background;
        this.house_name = house_name;
        this.owner_uid = owner_uid;
        this.friend_uid = friend_uid;
        this.status = status;
        this.timestamp = timestamp;
        this.comment_show_status = comment_show_status;
        this.screen_lock_status = screen_lock_status;
        this.request_message = request_message;
        this.confirm_status = confirm_status;
        this.current_uid_mobile_hide_status = current_uid_mobile_hide_status;
        this.friend_uid_mobile_hide_status = friend_uid_mobile_hide_status;
        this.createdTimestamp = createdTimestamp;
    }

    /** Copies every column of the given House, including its id. */
    public House(House other) {
        // other must not be null, or this first read throws NullPointerException. The copy shares
        // the String and boxed number references, which cannot change because those types are
        // immutable. It keeps the same id and does not run Init.initHouse.
        this.id = other.id;
        this.uid = other.uid;
        this.house_id = other.house_id;
        this.native_house_id = other.native_house_id;
        this.house_background = other.house_background;
        this.house_name = other.house_name;
        this.owner_uid = other.owner_uid;
        this.friend_uid = other.friend_uid;
        this.status = other.status;
        this.timestamp = other.timestamp;
        this.comment_show_status = other.comment_show_status;
        this.screen_lock_status = other.screen_lock_status;
        this.request_message = other.request_message;
        this.confirm_status = other.confirm_status;
        this.current_uid_mobile_hide_status = other.current_uid_mobile_hide_status;
        this.friend_uid_mobile_hide_status = other.friend_uid_mobile_hide_status;
        this.createdTimestamp = other.createdTimestamp;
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

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }

    public String getNative_house_id() {
        return native_house_id;
    }

    public void setNative_house_id(String native_house_id) {
        this.native_house_id = native_house_id;
    }

    public String getHouse_background() {
        return house_background;
    }

    public void setHouse_background(String house_background) {
        this.house_background = house_background;
    }

    public String getHouse_name() {
        return house_name;
    }

    public void setHouse_name(String house_name) {
        this.house_name = house_name;
    }

    public String getOwner_uid() {
        return owner_uid;
    }

    public void setOwner_uid(String owner_uid) {
        this.owner_uid = owner_uid;
    }

    public String getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(String friend_uid) {
        this.friend_uid = friend_uid;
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

    public Integer getComment_show_status() {
        return comment_show_status;
    }

    public void setComment_show_status(Integer comment_show_status) {
        this.comment_show_status = comment_show_status;
    }

    public Integer getScreen_lock_status() {
        return screen_lock_status;
    }

    public void setScreen_lock_status(Integer screen_lock_status) {
        this.screen_lock_status = screen_lock_status;
    }

    public String getRequest_message() {
        return request_message;
    }

    public void setRequest_message(String request_message) {
        this.request_message = request_message;
    }

    public Integer getConfirm_status() {
        return confirm_status;
    }

    public void setConfirm_status(Integer confirm_status) {
        this.confirm_status = confirm_status;
    }

    public Integer getCurrent_uid_mobile_hide_status() {
        return current_uid_mobile_hide_status;
    }

    public void setCurrent_uid_mobile_hide_status(Integer current_uid_mobile_hide_status) {
        this.current_uid_mobile_hide_status = current_uid_mobile_hide_status;
    }

    public Integer getFriend_uid_mobile_hide_status() {
        return friend_uid_mobile_hide_status;
    }

    public void setFriend_uid_mobile_hide_status(Integer friend_uid_mobile_hide_status) {
        this.friend_uid_mobile_hide_status = friend_uid_mobile_hide_status;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    /** True when the space is hidden: status 10, or 98 as the modify screens also count it. */
    public boolean isHide() {
        // The null check must come first because comparing status with an int constant unboxes it.
        // Example: status 98 or 10 gives true, status 0 gives false and null gives false.
        return status != null && (status == STATUS_HIDDEN || status == STATUS_PENDING);
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Strings use writeString and boxed numbers use writeValue, and both carry null through. This
     * order is the contract House(Parcel) reads back, so a field must be added or moved in both
     * places together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.house_id);
        dest.writeString(this.native_house_id);
        dest.writeString(this.house_background);
        dest.writeString(this.house_name);
        dest.writeString(this.owner_uid);
        dest.writeString(this.friend_uid);
        dest.writeValue(this.status);
        dest.writeValue(this.timestamp);
        dest.writeValue(this.comment_show_status);
        dest.writeValue(this.screen_lock_status);
        dest.writeString(this.request_message);
        dest.writeValue(this.confirm_status);
        dest.writeValue(this.current_uid_mobile_hide_status);
        dest.writeValue(this.friend_uid_mobile_hide_status);
        dest.writeValue(this.createdTimestamp);
    }

    /**
     * Reads in exactly writeToParcel's order. A skipped or moved field would shift every later
     * value and could fail a cast, such as the Long cast for timestamp. Init.initHouse is not run.
     */
    protected House(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.house_id = in.readString();
        this.native_house_id = in.readString();
        this.house_background = in.readString();
        this.house_name = in.readString();
        this.owner_uid = in.readString();
        this.friend_uid = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.timestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.comment_show_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.screen_lock_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.request_message = in.readString();
        this.confirm_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.current_uid_mobile_hide_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.friend_uid_mobile_hide_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createdTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * The platform finds this field by the name CREATOR when unparcelling a House; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<House> CREATOR = new Parcelable.Creator<House>() {
        public House createFromParcel(Parcel source) {
            return new House(source);
        }

        public House[] newArray(int size) {
            return new House[size];
        }
    };

}
