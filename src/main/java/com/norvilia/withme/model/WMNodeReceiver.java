/*
 * Describes a person a node is sent to, with display helpers and Parcelable support. isSelf also
 * treats a blank or "-1" uid as the current user. getShowName falls back from nickname to real
 * name to a masked mobile number. The only declared constructor reads from a Parcel, so the class
 * has no no-argument constructor.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

public class WMNodeReceiver extends GsonBean implements Parcelable {

    public String nickName;
    public String photo;
    public String realName;
    public String uid;
    public String mobile;
    public String bindStatus;

    public boolean isSelf(){
        // The checks short-circuit from left to right, so uid.equals runs only after the blank and
        // "-1" tests fail. For example, uid "-1" returns true without reading the current user id.
        return StringUtil.isBlank(uid) || "-1".equals(uid) || uid.equals(UserStore.getUserId());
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(String bs) {
        this.bindStatus = bs;
    }

    public String getNick(){
        // A blank nickname falls back to realName, which may itself be blank.
        return !StringUtil.isBlank(nickName)?nickName:realName;
    }

    public String getShowName(){
        // For example, when nickname and realName are both blank, the name shown is
        // StringUtil.maskPhone(mobile).
        return !StringUtil.isBlank(getNick()) ? getNick() : StringUtil.maskPhone(mobile);
    }

    protected WMNodeReceiver(Parcel in) {
        // Reads the six strings in the order writeToParcel writes them, so the two must change
        // together.
        nickName = in.readString();
        photo = in.readString();
        realName = in.readString();
        uid = in.readString();
        mobile = in.readString();
        bindStatus = in.readString();
    }

    public static final Creator<WMNodeReceiver> CREATOR = new Creator<WMNodeReceiver>() {
        @Override
        public WMNodeReceiver createFromParcel(Parcel in) {
            return new WMNodeReceiver(in);
        }

        @Override
        public WMNodeReceiver[] newArray(int size) {
            return new WMNodeReceiver[size];
        }
    };

    @Override
    public String toString() {
        return "WMNodeReceiver{" +
                "bindStatus='" + bindStatus + '\'' +
                ", nickName='" + nickName + '\'' +
                ", photo='" + photo + '\'' +
                ", realName='" + realName + '\'' +
                ", uid='" + uid + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(photo);
        dest.writeString(realName);
        dest.writeString(uid);
        dest.writeString(mobile);
        dest.writeString(bindStatus);
    }
}
