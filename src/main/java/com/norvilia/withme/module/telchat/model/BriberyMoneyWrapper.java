/*
 * Holds the display fields of one bonus or coupon as plain getters and setters with no logic of
 * its own. remark and status have setters only, so nothing in this class reads them back. The
 * expiry is a long and the amount is an int, and type tells a bonus from a coupon.
 */
package com.norvilia.withme.module.telchat.model;

/**
 * Display form of a bonus (BriberyMoney) or a coupon (VoiceCoupon), filled by their wrapper()
 * methods and shown by BriberyMoneyPopup. type 1 is a bonus.
 */
public class BriberyMoneyWrapper {
    private String desc;
    private long expDate;
    private String remark;
    private int status;
    private int type;
    private int value;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getExpDate() {
        return expDate;
    }

    public void setExpDate(long expDate) {
        this.expDate = expDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
