/*
 * Represents a user for display and transfer. It is built from a database User, a UserInfo or a
 * WMContacts, and turned back into a User by toUser. The current login's values come from
 * UserStore: getSelf copies them into a new object, isSelf compares uid with the stored id, and
 * getShowName uses that id to decide whether the remark may be shown. The six private fields
 * travel through parcels in the order nickName, photo, realName, uid, mobile, remark.
 */
package com.norvilia.withme.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.utils.StringUtil;

public class WMUser extends GsonBean implements Parcelable {

    public WMUser() {
    }

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 头像
     */
    private String photo;

    /**
     * 用户的真实名称
     */
    private String realName;

    /**
     * 用户的标识符
     */
    private String uid;

    /**
     * 备注
     */
    private String remark;

    /**
     * A null user is accepted and leaves every field null.
     */
    public WMUser(User user) {
        if(user != null) {
            this.nickName = user.getNick();
            this.photo = user.getPhoto();
            this.realName = user.getReal_name();
            this.uid = user.getUid();
            this.mobile = user.getMobile();
            this.remark = user.getRemark();
        }
    }

    /**
     * UserInfo supplies no remark, so remark stays null for users built this way. uid comes
     * through getUid while the other values are read as fields.
     */
    public WMUser(UserInfo info) {
        if(info != null) {
            this.nickName = info.nickName;
            this.photo = info.photo;
            this.realName = info.realName;
            this.uid = info.getUid();
            this.mobile = info.mobile;
        }
    }

    /**
     * The uid taken here is the contact's friend uid, not an id of the contact record itself.
     */
    public WMUser(WMContacts contacts) {
        if(contacts != null) {
            this.nickName = contacts.getNickName();
            this.photo = contacts.getPhoto();
            this.realName = contacts.getRealName();
            this.uid = contacts.getFriendUid();
            this.mobile = contacts.getMobile();
            this.remark = contacts.getRemark();
        }
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected WMUser(Parcel in) {
        this.nickName = in.readString();
        this.photo = in.readString();
        this.realName = in.readString();
        this.uid = in.readString();
        this.mobile = in.readString();
        this.remark = in.readString();
    }

    /**
     * A blank uid or the literal "-1" counts as self without consulting UserStore. The equals call
     * is only reached when uid is non-blank, so it is never made on null.
     */
    public boolean isSelf() {
        return StringUtil.isBlank(uid)
                || "-1".equals(uid)
                || uid.equals(UserStore.getUserId());
    }

    /**
     * remark is filled with the stored nick name, because no separate remark is read from
     * UserStore.
     */
    public static WMUser getSelf() {
        WMUser user = new WMUser();
        user.nickName = UserStore.getNickName();
        user.photo = UserStore.getAvatar();
        user.realName = UserStore.getRealName();
        user.uid = UserStore.getUserId();
        user.mobile = UserStore.getMobile();
        user.remark = UserStore.getNickName();
        return user;
    }

    /**
     * Picks the first usable name. The remark is used only for someone other than the current
     * user. Otherwise it takes nickName, then the masked mobile, and finally the literal "TA".
     * Example: uid "7" while the current id is "3", with a blank remark, a blank nickName and a
     * set mobile, returns StringUtil.maskPhone(mobile). With everything blank it returns "TA".
     */
    public String getShowName() {
        return !UserStore.getUserId().equals(uid) && !StringUtil.isBlank(remark) ? remark
                : !StringUtil.isBlank(nickName) ? nickName
                : !StringUtil.isBlank(mobile) ? StringUtil.maskPhone(mobile)
                : "TA";
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        // Unlike the other getters, it turns null into an empty string.
        return nickName == null ? "" : nickName;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Falls back to the local contacts table, looked up by mobile, only when both nickName and
     * realName are blank. A found contact supplies the nick (its nick_name, else its remark) and
     * the real name (its real_name, else its remark), and its remark replaces this object's
     * remark.
     */
    public User toUser(Context context) {
        User user = new User();
        user.setNick(this.nickName);
        user.setReal_name(this.realName);
        user.setRemark(this.remark);
        if(StringUtil.isBlank(this.nickName) && StringUtil.isBlank(this.realName)) {
            Contacts c = ContactsDbHelper.getInstance(context).findByMobile(this.mobile);
            if(c != null) {
                user.setNick(!StringUtil.isBlank(c.getNick_name()) ? c.getNick_name() : c.getRemark());
                user.setReal_name(!StringUtil.isBlank(c.getReal_name()) ? c.getReal_name() : c.getRemark());
                user.setRemark(c.getRemark());
            }
        }
        // uid, photo and mobile always come from this object, whether or not a contact was found.
        user.setUid(this.uid);
        user.setPhoto(this.photo);
        user.setMobile(this.mobile);
        return user;
    }

    /**
     * A plain copy of all six fields with no contacts lookup, so no Context is needed.
     */
    public User toUser() {
        User user = new User();
        user.setReal_name(this.realName);
        user.setUid(this.uid);
        user.setPhoto(this.photo);
        user.setMobile(this.mobile);
        user.setNick(this.nickName);
        user.setRemark(this.remark);
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match WMUser(Parcel); all six values are strings.
        dest.writeString(this.nickName);
        dest.writeString(this.photo);
        dest.writeString(this.realName);
        dest.writeString(this.uid);
        dest.writeString(this.mobile);
        dest.writeString(this.remark);
    }

    /**
     * Android uses this to rebuild WMUser objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<WMUser> CREATOR = new Creator<WMUser>() {
        @Override
        public WMUser createFromParcel(Parcel source) {
            return new WMUser(source);
        }

        @Override
        public WMUser[] newArray(int size) {
            return new WMUser[size];
        }
    };

    @Override
    public String toString() {
        return "WMUser{" +
                "mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", photo='" + photo + '\'' +
                ", realName='" + realName + '\'' +
                ", uid='" + uid + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
