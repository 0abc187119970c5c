/*
 * Gson-shaped record of a house between the current user and one friend, turned into a House
 * entity by toHouses. currentUid becomes the owner and friendUid the other party. Settings such as
 * comment display, screen lock, confirmation and each side's mobile hiding are boxed Integers, so
 * an absent value stays null and is passed on unchanged. The nested Friend profile is reached only
 * through getFriend; toHouses does not copy it.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.dblib.android.House;
import com.norvilia.withme.model.GsonBean;

public class UHouse extends GsonBean {
    /**
     * Boxed, so it may be null; toHouses feeds this one value into both timestamp and
     * createdTimestamp.
     */
    private Long createdTimestamp;// 创建的时间戳
    private String currentUid;// 当前UId
    private Integer commentShowStatus;// 评论显示状态
    private Integer confirmStatus;// 确认状态
    private String friendUid;// 好友用户Id
    private String houseBackground;// 背景
    private String houseId;
    private String houseName;// 名称
    private Integer screenLockStatus;// 锁屏状态
    private String requestMessage;// 交友邀请消息
    private Integer currentUidMobileHideStatus;
    private Integer friendUidMobileHideStatus; //好友隐藏设置
    /**
     * Primitive, so it is 0 when never set, unlike the boxed status fields above.
     */
    private int status;// 房间状态
    private Friend friend;

    public House toHouses() {
        House house = new House();
        house.setHouse_id(houseId);
        house.setHouse_background(houseBackground);
        house.setHouse_name(houseName);
        // currentUid is the only source of the owner uid; House gets no separate current-user
        // field here.
        house.setOwner_uid(currentUid);
        house.setFriend_uid(friendUid);
        house.setStatus(status);
        // Both entity times take the creation time, so a null createdTimestamp leaves both null.
        house.setTimestamp(createdTimestamp);
        house.setCreatedTimestamp(createdTimestamp);
        house.setComment_show_status(commentShowStatus);
        house.setScreen_lock_status(screenLockStatus);
        house.setRequest_message(requestMessage);
        house.setConfirm_status(confirmStatus);
        house.setCurrent_uid_mobile_hide_status(currentUidMobileHideStatus);
        house.setFriend_uid_mobile_hide_status(friendUidMobileHideStatus);
        return house;
    }

    public String getCurrentUid() {
        return currentUid;
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public String getHouseBackground() {
        return houseBackground;
    }

    public void setHouseBackground(String houseBackground) {
        this.houseBackground = houseBackground;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getCommentShowStatus() {
        return commentShowStatus;
    }

    public void setCommentShowStatus(Integer commentShowStatus) {
        this.commentShowStatus = commentShowStatus;
    }

    public Integer getScreenLockStatus() {
        return screenLockStatus;
    }

    public void setScreenLockStatus(Integer screenLockStatus) {
        this.screenLockStatus = screenLockStatus;
    }

    public Integer getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(Integer confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public Integer getCurrentUidMobileHideStatus() {
        return currentUidMobileHideStatus;
    }

    public void setCurrentUidMobileHideStatus(Integer currentUidMobileHideStatus) {
        this.currentUidMobileHideStatus = currentUidMobileHideStatus;
    }

    public Integer getFriendUidMobileHideStatus() {
        return friendUidMobileHideStatus;
    }

    public void setFriendUidMobileHideStatus(Integer friendUidMobileHideStatus) {
        this.friendUidMobileHideStatus = friendUidMobileHideStatus;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    /**
     * Profile of the other party with public fields; mobileHideStatus is a primitive that reads 0
     * when unset, while the outer class keeps its hide flags boxed.
     */
    public static class Friend {
        public String realName;
        public String nickName;
        public String mobile;
        public String remark;
        public String photo;
        public String uniqueCode;
        public String uid;
        public int mobileHideStatus;
    }
}
