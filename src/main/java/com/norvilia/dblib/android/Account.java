/*
 * Plain entity for the ACCOUNT table whose fields are boxed and nullable, so a missing column
 * stays null. AccountDao maps it to and from rows, and the Parcelable methods carry it between
 * components in one fixed field order.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Login account remembered on this device, one row of ACCOUNT. */
public class Account extends BaseBean {

    private Long id;
    private String account;
    private String mobile;
    private Integer status;
    private Long firstTimestamp;
    private Long lastTimestamp;

    /**
     * Only the no-argument form runs Init.initAccount on the new bean; the other constructors set
     * fields directly.
     */
    public Account() {
        Init.initAccount(this);
    }

    public Account(Long id) {
        this.id = id;
    }

    /**
     * Takes the arguments in column order, which AccountDao.readEntity follows.
     */
    public Account(Long id, String account, String mobile, Integer status, Long firstTimestamp, Long lastTimestamp) {
        this.id = id;
        this.account = account;
        this.mobile = mobile;
        this.status = status;
        this.firstTimestamp = firstTimestamp;
        this.lastTimestamp = lastTimestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getFirstTimestamp() {
        return firstTimestamp;
    }

    public void setFirstTimestamp(Long firstTimestamp) {
        this.firstTimestamp = firstTimestamp;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(Long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    /**
     * Writes no file descriptors, so the contents flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The boxed fields go through writeValue so null survives the trip; the order here must match
     * the Parcel constructor field by field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.account);
        dest.writeString(this.mobile);
        dest.writeValue(this.status);
        dest.writeValue(this.firstTimestamp);
        dest.writeValue(this.lastTimestamp);
    }

    /**
     * Reads the fields back in writeToParcel's order; each readValue returns the boxed value
     * written, or null.
     */
    protected Account(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.account = in.readString();
        this.mobile = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.firstTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.lastTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Used by the framework to rebuild Account objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

}
