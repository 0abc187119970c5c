/*
 * Gson-shaped group member profile that converts into two entities: a GroupMember row tied to a
 * given group, and a User with the member's identity fields. The member's id may arrive as either
 * memberUid or uid. getUid and getMemberUid both prefer a non-empty memberUid and fall back to
 * uid. Both converters call getUid, so they always agree on which id the member has.
 */
package com.norvilia.withme.handler.model;

import android.text.TextUtils;

import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.model.GsonBean;

public class UMember extends GsonBean {
    /**
     * Times are primitive longs, so an absent value becomes 0 rather than null.
     */
    private long enterGroupTime;
    private String memberUid;
    private String uid;
    private int role;
    private long firstEnterGroupTime;
    private String photo;
    private String nickName;
    private String realName;
    private String remark;
    private String mobile;
    private int mobileHideStatus;
    private int installStatus;
    private int commentShowStatus;
    private int userStatus;
    private long refreshEnterTime;
    private String requestMessage;
    private int disturbStatus;
    private int screenLockStatus;

    /**
     * groupId comes from the caller, not the bean, so the same member can be written under any
     * group; every other field is copied unchanged, including times that stay 0 when unset.
     */
    public GroupMember toGroupMember(String groupId) {
        GroupMember groupMember = new GroupMember();
        groupMember.setMemberUid(getUid());
        groupMember.setGroupId(groupId);
        groupMember.setCommentShowStatus(commentShowStatus);
        groupMember.setDisturbStatus(disturbStatus);
        groupMember.setEnterGroupTime(enterGroupTime);
        groupMember.setFirstEnterGroupTime(firstEnterGroupTime);
        groupMember.setInstallStatus(installStatus);
        groupMember.setMobile(mobile);
        groupMember.setMobileHideStatus(mobileHideStatus);
        groupMember.setNickName(nickName);
        groupMember.setPhoto(photo);
        groupMember.setRealName(realName);
        groupMember.setRefreshEnterTime(refreshEnterTime);
        groupMember.setRemark(remark);
        groupMember.setRequestMessage(requestMessage);
        groupMember.setRole(role);
        groupMember.setScreenLockStatus(screenLockStatus);
        groupMember.setUserStatus(userStatus);
        return groupMember;
    }

    /**
     * Copies only identity and profile fields: role, the group times and the status flags are left
     * out, and nickName maps to setNick.
     */
    public User toUser() {
        User user = new User();
        user.setMobile(mobile);
        user.setNick(nickName);
        user.setPhoto(photo);
        user.setRemark(remark);
        user.setReal_name(realName);
        user.setUid(getUid());
        return user;
    }

    public int getCommentShowStatus() {
        return commentShowStatus;
    }

    public void setCommentShowStatus(int commentShowStatus) {
        this.commentShowStatus = commentShowStatus;
    }

    public int getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(int disturbStatus) {
        this.disturbStatus = disturbStatus;
    }

    public long getEnterGroupTime() {
        return enterGroupTime;
    }

    public void setEnterGroupTime(long enterGroupTime) {
        this.enterGroupTime = enterGroupTime;
    }

    public long getFirstEnterGroupTime() {
        return firstEnterGroupTime;
    }

    public void setFirstEnterGroupTime(long firstEnterGroupTime) {
        this.firstEnterGroupTime = firstEnterGroupTime;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMobileHideStatus() {
        return mobileHideStatus;
    }

    public void setMobileHideStatus(int mobileHideStatus) {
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

    public long getRefreshEnterTime() {
        return refreshEnterTime;
    }

    public void setRefreshEnterTime(long refreshEnterTime) {
        this.refreshEnterTime = refreshEnterTime;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getScreenLockStatus() {
        return screenLockStatus;
    }

    public void setScreenLockStatus(int screenLockStatus) {
        this.screenLockStatus = screenLockStatus;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * An empty string counts the same as null: with memberUid "" and uid "u1" this returns "u1".
     */
    public String getMemberUid() {
        return TextUtils.isEmpty(memberUid) ? uid : memberUid;
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    /**
     * Same choice as getMemberUid, so setUid has no effect on the result while memberUid is
     * non-empty: with memberUid "a" and uid "b" this returns "a".
     */
    public String getUid() {
        return TextUtils.isEmpty(memberUid) ? uid : memberUid;
    }

    /**
     * Stores only the fallback read by getUid and getMemberUid.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
