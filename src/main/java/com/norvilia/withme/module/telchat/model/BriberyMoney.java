/*
 * Holds one reward record's description, type, value, expiry time, remark, status and take counts,
 * and passes it between Android components as a Parcelable. wrapper() copies the display fields
 * into a BriberyMoneyWrapper. It hands that wrapper back only while the record is active and
 * unexpired, so callers must handle null.
 */
package com.norvilia.withme.module.telchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.BaseBean;

public class BriberyMoney extends BaseBean implements Parcelable {
    private String activityDesc;
    private int activityType;
    private int activityValue;
    /**
     * This is epoch milliseconds, since wrapper() compares it directly with
     * System.currentTimeMillis().
     */
    private long expDate;
    private String remark;
    private int status;
    private int limitNum;
    private int takeNum;

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getActivityValue() {
        return activityValue;
    }

    public void setActivityValue(int activityValue) {
        this.activityValue = activityValue;
    }

    public long getExpDate() {
        return expDate;
    }

    public void setExpDate(long expDate) {
        this.expDate = expDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public int getTakeNum() {
        return takeNum;
    }

    public void setTakeNum(int takeNum) {
        this.takeNum = takeNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is desc, type, value, expDate, remark, limitNum, takeNum, status, which
     * differs from the declaration order. The Parcel constructor must read in this same order, so
     * change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activityDesc);
        dest.writeInt(this.activityType);
        dest.writeInt(this.activityValue);
        dest.writeLong(this.expDate);
        dest.writeString(this.remark);
        dest.writeInt(this.limitNum);
        dest.writeInt(this.takeNum);
        dest.writeInt(this.status);
    }

    public BriberyMoney() {
    }

    protected BriberyMoney(Parcel in) {
        this.activityDesc = in.readString();
        this.activityType = in.readInt();
        this.activityValue = in.readInt();
        this.expDate = in.readLong();
        this.remark = in.readString();
        this.limitNum = in.readInt();
        this.takeNum = in.readInt();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<BriberyMoney> CREATOR = new Parcelable.Creator<BriberyMoney>() {
        @Override
        public BriberyMoney createFromParcel(Parcel source) {
            return new BriberyMoney(source);
        }

        @Override
        public BriberyMoney[] newArray(int size) {
            return new BriberyMoney[size];
        }
    };

    /**
     * limitNum and takeNum are not carried over into the wrapper.
     */
    public BriberyMoneyWrapper wrapper() {
        BriberyMoneyWrapper wrapper = new BriberyMoneyWrapper();
        wrapper.setDesc(activityDesc);
        wrapper.setExpDate(expDate);
        wrapper.setRemark(remark);
        wrapper.setStatus(status);
        wrapper.setType(activityType);
        wrapper.setValue(activityValue);
        // A status of 0, or an expiry already passed, yields null even though the wrapper was
        // built. For example, expDate 1000 with the clock at 2000 returns null, while status 1
        // with a future expDate returns the wrapper.
        if (status == 0 || System.currentTimeMillis() > expDate) {
            return null;
        }
        return wrapper;
    }
}
