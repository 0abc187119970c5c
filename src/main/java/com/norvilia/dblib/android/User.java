/*
 * Holds one USER row keyed by a text uid, can be parcelled between Android components, and works
 * out the name to display. getShowName picks the first non-blank of remark, nick and mobile, masks
 * an ordinary mobile, and otherwise falls back to a fixed label. The private helpers do the blank
 * test and the bounded substring.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** User profile keyed by uid, one row of USER. */
public class User extends BaseBean {

    private String uid;
    private String photo;
    private String nick;
    private String real_name;
    private String mobile;
    private String remark;

    public User() {
    }

    public User(String uid) {
        this.uid = uid;
    }

    public User(String uid, String photo, String nick, String real_name, String mobile, String remark) {
        this.uid = uid;
        this.photo = photo;
        this.nick = nick;
        this.real_name = real_name;
        this.mobile = mobile;
        this.remark = remark;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Worked cases: a remark "Boss" wins over any nick. With no remark or nick, mobile
     * "13812345678" gives "138****5678", a short mobile "12345" gives "123****", and a mobile
     * starting with WithMe_ is cut to its first 20 characters. A whitespace-only value counts as
     * blank, but a chosen value is returned untrimmed.
     */
    public String getShowName() {
        if (!isBlank(remark)) {
            return remark;
        }
        if (!isBlank(nick)) {
            return nick;
        }
        if (!isBlank(mobile)) {
            if (mobile.startsWith("WithMe_")) {
                return mobile.length() > 20 ? mobile.substring(0, 20) : mobile;
            }
            return range(mobile, 0, 3) + "****" + range(mobile, 7, 11);
        }
        return "TA";
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Returns "" when begin is at or past the end, and clamps end to the length. So range("12345",
     * 0, 3) is "123" and range("12345", 7, 11) is "".
     */
    private static String range(String s, int begin, int end) {
        return s.length() > begin ? s.substring(begin, Math.min(end, s.length())) : "";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings in the order the Parcel constructor reads them; both sides must change
     * together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.photo);
        dest.writeString(this.nick);
        dest.writeString(this.real_name);
        dest.writeString(this.mobile);
        dest.writeString(this.remark);
    }

    protected User(Parcel in) {
        this.uid = in.readString();
        this.photo = in.readString();
        this.nick = in.readString();
        this.real_name = in.readString();
        this.mobile = in.readString();
        this.remark = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
