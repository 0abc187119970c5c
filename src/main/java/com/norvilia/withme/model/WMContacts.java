/*
 * Carries one contact between the database User model, the UI and Parcels. The User constructor
 * and toUser copy the six profile fields in both directions, while the other fields hold list
 * state. PinyinComparator and getFirstPY both read pingyin, so lists can be sorted and grouped
 * under a letter header, and getShowName picks the label to display.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvilia.dblib.android.User;
import com.norvilia.withme.utils.StringUtil;

import java.util.Comparator;

/**
 * A friend or phone contact as shown in lists, built from a Contacts row by
 * ModelConverter.toWMContacts, plus UI state (isSelected) and a pinyin sort key.
 */
public class WMContacts extends GsonBean implements Parcelable {

    public int installStatus;

    public int friendType;

    public String friendUid;

    public String mobile;

    public String nickName;

    public String realName;

    public String remark;

    public String photo;

    public int status;

    public int from;

    public long timestamp;

    public int houseStatus;

    public boolean isSelected;

    public String pingyin;

    /**
     * Entries with a null or empty pingyin sort before all others. The rest are compared
     * case-insensitively.
     */
    public static class PinyinComparator implements Comparator<WMContacts> {

        /**
         * Example: pingyin values "bai", "" and "Ai" sort as "", "Ai", "bai". Two empty keys
         * compare as equal.
         */
        @Override
        public int compare(WMContacts lhs, WMContacts rhs) {
            String a = lhs.pingyin;
            String b = rhs.pingyin;
            boolean emptyA = TextUtils.isEmpty(a);
            boolean emptyB = TextUtils.isEmpty(b);
            if (emptyA && emptyB) {
                return 0;
            } else if (emptyA) {
                return -1;
            } else if (emptyB) {
                return 1;
            } else {
                return a.compareToIgnoreCase(b);
            }
        }
    }

    public WMContacts() {
    }

    /**
     * Copies the profile of a user; the uid becomes friendUid.
     */
    public WMContacts(User user) {
        // Only the profile fields are filled. friendType, status, pingyin and the rest keep their
        // default values.
        this.friendUid = user.getUid();
        this.mobile = user.getMobile();
        this.nickName = user.getNick();
        this.realName = user.getReal_name();
        this.remark = user.getRemark();
        this.photo = user.getPhoto();
    }

    /**
     * Builds a new User from the same six profile fields. List state and pingyin are not carried
     * over.
     */
    public User toUser() {
        User user = new User();
        user.setUid(friendUid);
        user.setMobile(mobile);
        user.setNick(nickName);
        user.setReal_name(realName);
        user.setRemark(remark);
        user.setPhoto(photo);
        return user;
    }

    /**
     * Remark, else nickname, else the masked mobile, else "TA".
     */
    public String getShowName() {
        // A remark that StringUtil.isBlank rejects falls through to the nickname, and so on down
        // the chain. Example: remark null and nickName "Sky" give "Sky".
        return !StringUtil.isBlank(remark) ? remark
                : !StringUtil.isBlank(nickName) ? nickName
                : !StringUtil.isBlank(mobile) ? StringUtil.maskPhone(mobile)
                : "TA";
    }

    /**
     * The upper-cased first pinyin letter, or "#" when it is not a letter A to Z.
     */
    public String getFirstPY() {
        // Example: pingyin "zhang" gives "Z". "3d" gives "3", which fails the [A-Z] test and
        // yields "#".
        String py = StringUtil.substringRange(pingyin, 0, 1).toUpperCase();
        return py.matches("[A-Z]") ? py : "#";
    }

    /**
     * Friend type 1 marks one of the close contacts chosen in ContactsSelectActivity.
     */
    public boolean isVip() {
        return friendType == 1;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one place without the other shifts every later value.
     */
    protected WMContacts(Parcel in) {
        installStatus = in.readInt();
        friendType = in.readInt();
        friendUid = in.readString();
        mobile = in.readString();
        nickName = in.readString();
        realName = in.readString();
        remark = in.readString();
        photo = in.readString();
        status = in.readInt();
        from = in.readInt();
        timestamp = in.readLong();
        houseStatus = in.readInt();
        // isSelected travels as one byte, with any nonzero value meaning true.
        isSelected = in.readByte() != 0;
        pingyin = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(installStatus);
        dest.writeInt(friendType);
        dest.writeString(friendUid);
        dest.writeString(mobile);
        dest.writeString(nickName);
        dest.writeString(realName);
        dest.writeString(remark);
        dest.writeString(photo);
        dest.writeInt(status);
        dest.writeInt(from);
        dest.writeLong(timestamp);
        dest.writeInt(houseStatus);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(pingyin);
    }

    /**
     * Lets Android rebuild a WMContacts from a Parcel, for example when one is passed in an Intent
     * or Bundle.
     */
    public static final Creator<WMContacts> CREATOR = new Creator<WMContacts>() {
        @Override
        public WMContacts createFromParcel(Parcel in) {
            return new WMContacts(in);
        }

        @Override
        public WMContacts[] newArray(int size) {
            return new WMContacts[size];
        }
    };

    public String getFriendUid() {
        return friendUid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPhoto() {
        return photo;
    }

    public int getHouseStatus() {
        return houseStatus;
    }
}
