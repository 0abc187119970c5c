/*
 * An immutable pair of a user id and an activity type, set only through the constructor.
 */
package com.norvilia.withme.module.telchat.model;

/**
 * A user's reward of one activity type, as checked by CouponConfig.isEnabled.
 */
public class CouponType {
    private String uid;
    private int type;

    public CouponType(String uid, int type) {
        this.uid = uid;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }
}
