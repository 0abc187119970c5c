/*
 * Holds one row of the PHOTO table as a plain mutable bean and lets it travel between Android
 * components as a Parcel. PhotoDao builds instances through the 23-argument constructor or fills
 * them through the setters, and it reads columns in the same order as the fields are declared
 * here. writeToParcel and the Parcel constructor are a pair that must stay in lockstep, because
 * each writes or reads the fields in one fixed sequence. The Android framework uses CREATOR to
 * rebuild a Photo from that stream. Only the no-argument constructor runs Init.initPhoto, and
 * every other path leaves unset fields null.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Photo, video or audio attachment, one row of PHOTO. */
public class Photo extends BaseBean {

    /**
     * Row key mapped to column _id. PhotoDao copies the SQLite rowid into it after an insert, and
     * a null value lets SQLite pick a new id.
     */
    private Long id;
    private String source_addr;
    private String uid;
    private String photo_id;
    private String native_id;
    private String device_token;
    private String format;
    /**
     * Height, width and the other Integer fields are boxed so that a missing value stays null
     * through the database and the Parcel instead of becoming 0.
     */
    private Integer height;
    private Integer width;
    private String take_time;
    /**
     * Coordinates are kept as text in this field and in the LAT and LON columns, so no numeric
     * conversion happens in this class or its DAO.
     */
    private String lat;
    private String lon;
    private String key;
    private String token;
    private Integer photo_size_status;
    private String photo_addr;
    private String small_addr;
    private String position;
    private String videoKey;
    private String videoAddr;
    private String videoUrl;
    private Integer type;
    private Integer attach_size;

    /**
     * Runs Init.initPhoto on the new object. Whatever defaults it sets apply only to instances
     * created this way, not to those built by the DAO or from a Parcel.
     */
    public Photo() {
        Init.initPhoto(this);
    }

    /**
     * Sets only the key and skips Init.initPhoto, which leaves every other field null.
     */
    public Photo(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is the PHOTO column order 0 through 22, and PhotoDao.readEntity relies on it
     * when it passes cursor values by position. Reordering two parameters of the same type here
     * would still compile but would silently swap those fields.
     */
    public Photo(Long id, String source_addr, String uid, String photo_id, String native_id, String device_token, String format, Integer height, Integer width, String take_time, String lat, String lon, String key, String token, Integer photo_size_status, String photo_addr, String small_addr, String position, String videoKey, String videoAddr, String videoUrl, Integer type, Integer attach_size) {
        this.id = id;
        this.source_addr = source_addr;
        this.uid = uid;
        this.photo_id = photo_id;
        this.native_id = native_id;
        this.device_token = device_token;
        this.format = format;
        this.height = height;
        this.width = width;
        this.take_time = take_time;
        this.lat = lat;
        this.lon = lon;
        this.key = key;
        this.token = token;
        this.photo_size_status = photo_size_status;
        this.photo_addr = photo_addr;
        this.small_addr = small_addr;
        this.position = position;
        this.videoKey = videoKey;
        this.videoAddr = videoAddr;
        this.videoUrl = videoUrl;
        this.type = type;
        this.attach_size = attach_size;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSource_addr() {
        return source_addr;
    }

    public void setSource_addr(String source_addr) {
        this.source_addr = source_addr;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getNative_id() {
        return native_id;
    }

    public void setNative_id(String native_id) {
        this.native_id = native_id;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public String getTake_time() {
        return take_time;
    }

    public void setTake_time(String take_time) {
        this.take_time = take_time;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getPhoto_size_status() {
        return photo_size_status;
    }

    public void setPhoto_size_status(Integer photo_size_status) {
        this.photo_size_status = photo_size_status;
    }

    public String getPhoto_addr() {
        return photo_addr;
    }

    public void setPhoto_addr(String photo_addr) {
        this.photo_addr = photo_addr;
    }

    public String getSmall_addr() {
        return small_addr;
    }

    public void setSmall_addr(String small_addr) {
        this.small_addr = small_addr;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public String getVideoAddr() {
        return videoAddr;
    }

    public void setVideoAddr(String videoAddr) {
        this.videoAddr = videoAddr;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getAttach_size() {
        return attach_size;
    }

    public void setAttach_size(Integer attach_size) {
        this.attach_size = attach_size;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed numbers go through writeValue, which records a type tag so that null survives, and
     * strings use writeString, which also carries null. A new field must be appended here and read
     * at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.source_addr);
        dest.writeString(this.uid);
        dest.writeString(this.photo_id);
        dest.writeString(this.native_id);
        dest.writeString(this.device_token);
        dest.writeString(this.format);
        dest.writeValue(this.height);
        dest.writeValue(this.width);
        dest.writeString(this.take_time);
        dest.writeString(this.lat);
        dest.writeString(this.lon);
        dest.writeString(this.key);
        dest.writeString(this.token);
        dest.writeValue(this.photo_size_status);
        dest.writeString(this.photo_addr);
        dest.writeString(this.small_addr);
        dest.writeString(this.position);
        dest.writeString(this.videoKey);
        dest.writeString(this.videoAddr);
        dest.writeString(this.videoUrl);
        dest.writeValue(this.type);
        dest.writeValue(this.attach_size);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, casting each readValue result back to Long
     * or Integer. Any difference in sequence between the two methods would misread the stream and
     * put values into the wrong fields.
     */
    protected Photo(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.source_addr = in.readString();
        this.uid = in.readString();
        this.photo_id = in.readString();
        this.native_id = in.readString();
        this.device_token = in.readString();
        this.format = in.readString();
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.width = (Integer) in.readValue(Integer.class.getClassLoader());
        this.take_time = in.readString();
        this.lat = in.readString();
        this.lon = in.readString();
        this.key = in.readString();
        this.token = in.readString();
        this.photo_size_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.photo_addr = in.readString();
        this.small_addr = in.readString();
        this.position = in.readString();
        this.videoKey = in.readString();
        this.videoAddr = in.readString();
        this.videoUrl = in.readString();
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.attach_size = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Unmarshalling entry point. createFromParcel delegates to the protected Parcel constructor,
     * and newArray returns a typed array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

}
