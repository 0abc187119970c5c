/*
 * Holds one TAG_MAP row as a plain bean. TagMapDao fills it from the database and writes it back,
 * and Android can pass it between components as a Parcelable. Only the no-argument constructor
 * hands the new object to Init.initTagMap. The id-only and all-field constructors skip that call
 * and set fields directly.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Tag name, one row of TAG_MAP. */
public class TagMap extends BaseBean {

    /**
     * A null id lets SQLite pick the rowid on insert, and TagMapDao then copies that rowid back
     * into this field.
     */
    private Long id;
    private String uid;
    private String tag_id;
    private String tag_name;
    private String native_tag_id;
    private Long updateTimestamp;

    public TagMap() {
        Init.initTagMap(this);
    }

    public TagMap(Long id) {
        this.id = id;
    }

    public TagMap(Long id, String uid, String tag_id, String tag_name, String native_tag_id, Long updateTimestamp) {
        this.id = id;
        this.uid = uid;
        this.tag_id = tag_id;
        this.tag_name = tag_name;
        this.native_tag_id = native_tag_id;
        this.updateTimestamp = updateTimestamp;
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

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getNative_tag_id() {
        return native_tag_id;
    }

    public void setNative_tag_id(String native_tag_id) {
        this.native_tag_id = native_tag_id;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor reads back in the same order.
     * Reordering or adding a field on one side only would shift every later value. The Long fields
     * use writeValue so that null survives the trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.tag_id);
        dest.writeString(this.tag_name);
        dest.writeString(this.native_tag_id);
        dest.writeValue(this.updateTimestamp);
    }

    protected TagMap(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.tag_id = in.readString();
        this.tag_name = in.readString();
        this.native_tag_id = in.readString();
        this.updateTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild TagMap objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<TagMap> CREATOR = new Parcelable.Creator<TagMap>() {
        public TagMap createFromParcel(Parcel source) {
            return new TagMap(source);
        }

        public TagMap[] newArray(int size) {
            return new TagMap[size];
        }
    };

}
