/*
 * Holds a user profile read from JSON and converts it into the database User type. The id and
 * display name are resolved through fallbacks: userId before uid, nickname before real name, and
 * real name before a masked mobile.
 */
package com.norvilia.withme.model;

import com.norvilia.dblib.android.User;
import com.norvilia.withme.utils.StringUtil;

public class UserInfo extends GsonBean {

    public int age;

    public int sex;

    public int loginType;

    public String mobile;

    public String nickName;

    public String photo;

    public String realName;

    /**
     * userId and uid are private and both hold an id. Callers read the resolved value through
     * getUid.
     */
    private String userId;

    private String uid;

    public String userToken;

    public int userType;

    public String birthday;

    public String email;

    public String uniqueCode;

    public String nationCode;

    /**
     * Copies only the id, nickname, photo, real name and mobile into the database User. getUid
     * supplies the id, so the id is never null.
     */
    public User toUser() {
        User u = new User();
        u.setUid(getUid());
        u.setNick(nickName);
        u.setPhoto(photo);
        u.setReal_name(realName);
        u.setMobile(mobile);
        return u;
    }

    public String getUid() {
        // Returns userId unless StringUtil.isBlank reports it blank, then uid, then "" when uid is
        // null. For example, userId null and uid "u1" gives "u1".
        return StringUtil.isBlank(userId) ? uid == null ? "" : uid : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Falls back to realName when nickName is blank. The result can still be null if realName is
     * null.
     */
    public String getNick() {
        return StringUtil.isBlank(nickName) ? realName : nickName;
    }

    /**
     * When neither name is usable, shows the mobile number after StringUtil.maskPhone.
     */
    public String getShowName() {
        return StringUtil.isBlank(getNick()) ? StringUtil.maskPhone(mobile) : getNick();
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "age=" + age +
                ", sex=" + sex +
                ", loginType=" + loginType +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", photo='" + photo + '\'' +
                ", realName='" + realName + '\'' +
                ", userId='" + userId + '\'' +
                ", uid='" + uid + '\'' +
                ", userToken='" + userToken + '\'' +
                ", userType=" + userType +
                ", birthday='" + birthday + '\'' +
                ", email='" + email + '\'' +
                ", uniqueCode='" + uniqueCode + '\'' +
                ", nationCode='" + nationCode + '\'' +
                '}';
    }
}
