/*
 * Holds one contact row as nullable boxed fields: the same fifteen values, in the same order, as
 * the CONTACTS table that ContactsDao maps. ContactsDao's row reader calls the full constructor,
 * while its in-place reader and updateKeyAfterInsert call the setters. The object can also be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * visit the fields in exactly the same order, and the platform rebuilds instances through CREATOR.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Friend or phone contact of the current user, one row of CONTACTS. */
public class Contacts extends BaseBean {

    /**
     * Stays null until the row is inserted; ContactsDao then sets it from the assigned row id.
     */
    private Long id;
    private String uid;
    private Integer friend_type;
    private String friend_uid;
    private Integer install_status;
    private String mobile;
    private String nick_name;
    private String real_name;
    private String photo;
    private String remark;
    private Integer from;
    private Long timestamp;
    private Integer status;
    private Integer houseStatus;
    private Integer houseConfirmStatus;

    /**
     * Only this constructor runs Init.initContacts. Objects from the other constructors, including
     * those loaded by ContactsDao or rebuilt from a Parcel, skip it.
     */
    public Contacts() {
        Init.initContacts(this);
    }

    /**
     * Sets only the id; every other field stays null, and Init.initContacts is not called.
     */
    public Contacts(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the column ordinals 0 to 14 in ContactsDao.Properties, which is
     * the order readEntity passes cursor values in. Swapping two arguments of the same type would
     * compile but store values in the wrong fields.
     */
    public Contacts(Long id, String uid, Integer friend_type, String friend_uid, Integer install_status, String mobile, String nick_name, String real_name, String photo, String remark, Integer from, Long timestamp, Integer status, Integer houseStatus, Integer houseConfirmStatus) {
        this.id = id;
        this.uid = uid;
        this.friend_type = friend_type;
        this.friend_uid = friend_uid;
        this.install_status = install_status;
        this.mobile = mobile;
        this.nick_name = nick_name;
        this.real_name = real_name;
        this.photo = photo;
        this.remark = remark;
        this.from = from;
        this.timestamp = timestamp;
        this.status = status;
        this.houseStatus = houseStatus;
        this.houseConfirmStatus = houseConfirmStatus;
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

    public Integer getFriend_type() {
        return friend_type;
    }

    public void setFriend_type(Integer friend_type) {
        this.friend_type = friend_type;
    }

    public String getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(String friend_uid) {
        this.friend_uid = friend_uid;
    }

    public Integer getInstall_status() {
        return install_status;
    }

    public void setInstall_status(Integer install_status) {
        this.install_status = install_status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getHouseStatus() {
        return houseStatus;
    }

    public void setHouseStatus(Integer houseStatus) {
        this.houseStatus = houseStatus;
    }

    public Integer getHouseConfirmStatus() {
        return houseConfirmStatus;
    }

    public void setHouseConfirmStatus(Integer houseConfirmStatus) {
        this.houseConfirmStatus = houseConfirmStatus;
    }

    /**
     * Returns zero because nothing written to the parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Boxed numbers go through writeValue, which records a type tag so that null survives the
        // round trip. Strings go through writeString, which also carries null. This sequence is
        // the wire format: adding or moving a field needs the same change in the Parcel
        // constructor.
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeValue(this.friend_type);
        dest.writeString(this.friend_uid);
        dest.writeValue(this.install_status);
        dest.writeString(this.mobile);
        dest.writeString(this.nick_name);
        dest.writeString(this.real_name);
        dest.writeString(this.photo);
        dest.writeString(this.remark);
        dest.writeValue(this.from);
        dest.writeValue(this.timestamp);
        dest.writeValue(this.status);
        dest.writeValue(this.houseStatus);
        dest.writeValue(this.houseConfirmStatus);
    }

    protected Contacts(Parcel in) {
        // Reads back in exactly the order writeToParcel wrote. If the orders drift apart, a Long
        // read into an Integer field fails the cast with ClassCastException, while two String
        // fields would silently swap.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.friend_type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.friend_uid = in.readString();
        this.install_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mobile = in.readString();
        this.nick_name = in.readString();
        this.real_name = in.readString();
        this.photo = in.readString();
        this.remark = in.readString();
        this.from = (Integer) in.readValue(Integer.class.getClassLoader());
        this.timestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.houseStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.houseConfirmStatus = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild Contacts from a Parcel. newArray
     * supplies typed arrays when an array of contacts is unparcelled.
     */
    public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
        public Contacts createFromParcel(Parcel source) {
            return new Contacts(source);
        }

        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

}
