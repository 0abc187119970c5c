/*
 * Gson fills this account, and it has no setters, so every field is read-only after parsing.
 */
package com.norvilia.withme.module.telchat.model;

import com.norvilia.withme.model.GsonBean;

/**
 * Voice-chat account of a caller (VOICE_USER_REGISTER / VOICE_USER_UPDATE answer), saved through
 * AngelStore.saveTelUser.
 */
public class TelUser extends GsonBean {
    private String uid;
    private String accid;
    private String nickName;
    /**
     * The balance is kept as the string the server sends, while payMoney is a float, so comparing
     * or adding the two needs a conversion first.
     */
    private String remainMoney;
    private float payMoney;
    private int sex;
    private String photo;
    private int role;
    private int checkStatus;

    public String getUid() {
        return uid;
    }

    public String getAccid() {
        return accid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemainMoney() {
        return remainMoney;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public int getSex() {
        return sex;
    }

    public String getPhoto() {
        return photo;
    }

    public int getRole() {
        return role;
    }

    public int getCheckStatus() {
        return checkStatus;
    }
}
