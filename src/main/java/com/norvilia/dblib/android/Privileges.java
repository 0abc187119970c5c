/*
 * Holds one row of the PRIVILEGES table as a mutable bean that PrivilegesDao fills and reads, and
 * that can be written to and rebuilt from an Android Parcel. The field order here is both the
 * column order the DAO uses and the order of the Parcel stream, and writeToParcel must stay paired
 * with the Parcel constructor. Only the no-argument constructor runs Init.initPrivileges, while
 * the other constructors leave unset fields null.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Share privilege on a node from one user to another, one row of PRIVILEGES. */
public class Privileges extends BaseBean {

    private Long id;
    private String uid;
    private String privileges_id;
    private String from_uid;
    private String to_uid;
    private String node_id;
    private Integer status;
    /**
     * Boxed like status, so a missing value stays null instead of becoming 0. It maps to column
     * EFFECT_TIME.
     */
    private Integer effectTime;

    /**
     * Init.initPrivileges runs only here, so DAO-built and Parcel-built instances never receive
     * its defaults.
     */
    public Privileges() {
        Init.initPrivileges(this);
    }

    public Privileges(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches columns 0 through 7 as PrivilegesDao.readEntity passes them.
     * Reordering the five adjacent String parameters would still compile but would silently swap
     * those fields.
     */
    public Privileges(Long id, String uid, String privileges_id, String from_uid, String to_uid, String node_id, Integer status, Integer effectTime) {
        this.id = id;
        this.uid = uid;
        this.privileges_id = privileges_id;
        this.from_uid = from_uid;
        this.to_uid = to_uid;
        this.node_id = node_id;
        this.status = status;
        this.effectTime = effectTime;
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

    public String getPrivileges_id() {
        return privileges_id;
    }

    public void setPrivileges_id(String privileges_id) {
        this.privileges_id = privileges_id;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Integer effectTime) {
        this.effectTime = effectTime;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeValue keeps null for the boxed id, status and effectTime. The Parcel constructor must
     * read the same eight values in this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.privileges_id);
        dest.writeString(this.from_uid);
        dest.writeString(this.to_uid);
        dest.writeString(this.node_id);
        dest.writeValue(this.status);
        dest.writeValue(this.effectTime);
    }

    protected Privileges(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.privileges_id = in.readString();
        this.from_uid = in.readString();
        this.to_uid = in.readString();
        this.node_id = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor, and newArray returns an
     * array of the given size with every slot null.
     */
    public static final Parcelable.Creator<Privileges> CREATOR = new Parcelable.Creator<Privileges>() {
        public Privileges createFromParcel(Parcel source) {
            return new Privileges(source);
        }

        public Privileges[] newArray(int size) {
            return new Privileges[size];
        }
    };

}
