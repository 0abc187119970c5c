/*
 * Holds one GROUP_MEMBER row as a mutable bean of twenty boxed, nullable fields, and adds display
 * and status helpers on top of the stored values. GroupMemberDao fills instances through the
 * twenty-argument constructor and reads them back through the getters. The Parcel constructor and
 * writeToParcel must walk the fields in one shared order. getShowName picks a display name from
 * remark, nickName and mobile, in that priority. isAdministor and isAvailable interpret role and
 * userStatus against the two constants. Only the no-argument constructor calls
 * Init.initGroupMember.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Member of a group as seen by the current user, one row of GROUP_MEMBER. */
public class GroupMember extends BaseBean {

    /**
     * Role value that isAdministor treats as the host.
     */
    public static final int ROLE_HOST = 10;
    /**
     * userStatus value that makes isAvailable return false.
     */
    public static final int USER_STATUS_KICKED = 99;

    private Long id;
    private String uid;
    private String memberUid;
    private String groupId;
    private Integer commentShowStatus;
    private Integer disturbStatus;
    private String mobile;
    private Integer mobileHideStatus;
    private String nickName;
    private String photo;
    private String realName;
    private String remark;
    private String requestMessage;
    private Integer role;
    private Integer screenLockStatus;
    private Integer userStatus;
    private Integer installStatus;
    private Long enterGroupTime;
    private Long refreshEnterTime;
    private Long firstEnterGroupTime;

    /**
     * Only this constructor passes the object to Init.initGroupMember; the id, full, copy and
     * Parcel constructors leave every field they do not set as null.
     */
    public GroupMember() {
        Init.initGroupMember(this);
    }

    public GroupMember(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the GroupMemberDao.Properties ordinals 0 to 19, which readEntity
     * depends on when it passes cursor columns positionally.
     */
    public GroupMember(Long id, String uid, String memberUid, String groupId, Integer commentShowStatus, Integer disturbStatus, String mobile, Integer mobileHideStatus, String nickName, String photo, String realName, String remark, String requestMessage, Integer role, Integer screenLockStatus, Integer userStatus, Integer installStatus, Long enterGroupTime, Long refreshEnterTime, Long firstEnterGroupTime) {
        this.id = id;
        this.uid = uid;
        this.memberUid = memberUid;
        this.groupId = groupId;
        this.commentShowStatus = commentShowStatus;
        this.disturbStatus = disturbStatus;
        this.mobile = mobile;
        this.mobileHideStatus = mobileHideStatus;
        this.nickName = nickName;
        this.photo = photo;
        this.realName = realName;
        this.remark = remark;
        this.requestMessage = requestMessage;
        this.role = role;
        this.screenLockStatus = screenLockStatus;
        this.userStatus = userStatus;
        this.installStatus = installStatus;
        this.enterGroupTime = enterGroupTime;
        this.refreshEnterTime = refreshEnterTime;
        this.firstEnterGroupTime = firstEnterGroupTime;
    }

    /** Copies every column of the given GroupMember, including its id. */
    public GroupMember(GroupMember other) {
        this.id = other.id;
        this.uid = other.uid;
        this.memberUid = other.memberUid;
        this.groupId = other.groupId;
        this.commentShowStatus = other.commentShowStatus;
        this.disturbStatus = other.disturbStatus;
        this.mobile = other.mobile;
        this.mobileHideStatus = other.mobileHideStatus;
        this.nickName = other.nickName;
        this.photo = other.photo;
        this.realName = other.realName;
        this.remark = other.remark;
        this.requestMessage = other.requestMessage;
        this.role = other.role;
        this.screenLockStatus = other.screenLockStatus;
        this.userStatus = other.userStatus;
        this.installStatus = other.installStatus;
        this.enterGroupTime = other.enterGroupTime;
        this.refreshEnterTime = other.refreshEnterTime;
        this.firstEnterGroupTime = other.firstEnterGroupTime;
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

    public String getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Integer getCommentShowStatus() {
        return commentShowStatus;
    }

    public void setCommentShowStatus(Integer commentShowStatus) {
        this.commentShowStatus = commentShowStatus;
    }

    public Integer getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(Integer disturbStatus) {
        this.disturbStatus = disturbStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getMobileHideStatus() {
        return mobileHideStatus;
    }

    public void setMobileHideStatus(Integer mobileHideStatus) {
        this.mobileHideStatus = mobileHideStatus;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public Integer getScreenLockStatus() {
        return screenLockStatus;
    }

    public void setScreenLockStatus(Integer screenLockStatus) {
        this.screenLockStatus = screenLockStatus;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(Integer installStatus) {
        this.installStatus = installStatus;
    }

    public Long getEnterGroupTime() {
        return enterGroupTime;
    }

    public void setEnterGroupTime(Long enterGroupTime) {
        this.enterGroupTime = enterGroupTime;
    }

    public Long getRefreshEnterTime() {
        return refreshEnterTime;
    }

    public void setRefreshEnterTime(Long refreshEnterTime) {
        this.refreshEnterTime = refreshEnterTime;
    }

    public Long getFirstEnterGroupTime() {
        return firstEnterGroupTime;
    }

    public void setFirstEnterGroupTime(Long firstEnterGroupTime) {
        this.firstEnterGroupTime = firstEnterGroupTime;
    }

    /** Remark, else nick name, else the masked mobile, else "TA". */
    public String getShowName() {
        // A remark counts only if it has a non-whitespace character, so a remark of spaces falls
        // through to the nick name; the value returned is not trimmed.
        if (!isBlank(remark)) {
            return remark;
        }
        if (!isBlank(nickName)) {
            return nickName;
        }
        if (!isBlank(mobile)) {
            // Mobile values with the WithMe_ prefix are not masked, only cut to at most 20
            // characters; for example, a 25-character value returns its first 20.
            if (mobile.startsWith("WithMe_")) {
                return mobile.length() > 20 ? mobile.substring(0, 20) : mobile;
            }
            // Other values keep characters 0 to 2 and 7 to 10 around four asterisks, so
            // 13812345678 gives 138****5678. range clips short input: 12345 gives 123**** and 12
            // gives 12****.
            return range(mobile, 0, 3) + "****" + range(mobile, 7, 11);
        }
        // Reached when remark, nick name and mobile are all null or blank.
        return "TA";
    }

    /** True for the group's host (role 10). */
    public boolean isAdministor() {
        // The null check comes first because comparing a null Integer with the int constant would
        // unbox it and throw NullPointerException.
        return role != null && role == ROLE_HOST;
    }

    /** False once the member was removed from the group (userStatus 99). */
    public boolean isAvailable() {
        // A null userStatus counts as available; the short-circuit also keeps the unboxing
        // comparison from ever seeing null.
        return userStatus == null || userStatus != USER_STATUS_KICKED;
    }

    /**
     * Whitespace-only strings count as blank because of trim.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Returns the substring from begin up to end, clipped to the string's length, or an empty
     * string when begin is at or past the end. For example, range("abcde", 3, 11) is "de" and
     * range("ab", 3, 11) is "".
     */
    private static String range(String s, int begin, int end) {
        return s.length() > begin ? s.substring(begin, Math.min(end, s.length())) : "";
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. Boxed numbers use writeValue so
     * null survives the round trip, and strings use writeString.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.memberUid);
        dest.writeString(this.groupId);
        dest.writeValue(this.commentShowStatus);
        dest.writeValue(this.disturbStatus);
        dest.writeString(this.mobile);
        dest.writeValue(this.mobileHideStatus);
        dest.writeString(this.nickName);
        dest.writeString(this.photo);
        dest.writeString(this.realName);
        dest.writeString(this.remark);
        dest.writeString(this.requestMessage);
        dest.writeValue(this.role);
        dest.writeValue(this.screenLockStatus);
        dest.writeValue(this.userStatus);
        dest.writeValue(this.installStatus);
        dest.writeValue(this.enterGroupTime);
        dest.writeValue(this.refreshEnterTime);
        dest.writeValue(this.firstEnterGroupTime);
    }

    /**
     * Reads the fields back in writeToParcel's order and casts each readValue result to the boxed
     * type written there; it does not call Init.initGroupMember.
     */
    protected GroupMember(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.memberUid = in.readString();
        this.groupId = in.readString();
        this.commentShowStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.disturbStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mobile = in.readString();
        this.mobileHideStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nickName = in.readString();
        this.photo = in.readString();
        this.realName = in.readString();
        this.remark = in.readString();
        this.requestMessage = in.readString();
        this.role = (Integer) in.readValue(Integer.class.getClassLoader());
        this.screenLockStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.installStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.enterGroupTime = (Long) in.readValue(Long.class.getClassLoader());
        this.refreshEnterTime = (Long) in.readValue(Long.class.getClassLoader());
        this.firstEnterGroupTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android finds this static CREATOR by name when unparceling; newArray returns an array of
     * nulls for the framework to fill.
     */
    public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {
        public GroupMember createFromParcel(Parcel source) {
            return new GroupMember(source);
        }

        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };

}
