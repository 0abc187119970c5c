/*
 * Holds one THIRD_ACCOUNT row (uid, loginType, openId, unionId and status) as a bean that
 * ThirdAccountDao reads and writes, and that Android can parcel between components. Only the
 * no-argument constructor passes the object to Init.initThirdAccount. The other two constructors
 * set fields directly.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Third-party login bound to a user, one row of THIRD_ACCOUNT. */
public class ThirdAccount extends BaseBean {

    private Long id;
    private String uid;
    /**
     * Boxed Integer so that a NULL LOGIN_TYPE column stays null rather than becoming a number;
     * status is boxed for the same reason.
     */
    private Integer loginType;
    private String openId;
    private String unionId;
    private Integer status;

    public ThirdAccount() {
        Init.initThirdAccount(this);
    }

    public ThirdAccount(Long id) {
        this.id = id;
    }

    public ThirdAccount(Long id, String uid, Integer loginType, String openId, String unionId, Integer status) {
        this.id = id;
        this.uid = uid;
        this.loginType = loginType;
        this.openId = openId;
        this.unionId = unionId;
        this.status = status;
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

    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must read fields in exactly this order. writeValue is used for the
     * Long and Integer fields so that a null value comes back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeValue(this.loginType);
        dest.writeString(this.openId);
        dest.writeString(this.unionId);
        dest.writeValue(this.status);
    }

    protected ThirdAccount(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.loginType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.openId = in.readString();
        this.unionId = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android's entry point for recreating ThirdAccount instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ThirdAccount> CREATOR = new Parcelable.Creator<ThirdAccount>() {
        public ThirdAccount createFromParcel(Parcel source) {
            return new ThirdAccount(source);
        }

        public ThirdAccount[] newArray(int size) {
            return new ThirdAccount[size];
        }
    };

}
