/*
 * Holds a photo record of seventeen fields and converts it with toV4Photo. That method carries id
 * through the V4Photo constructor and copies fifteen more fields through setters. It leaves
 * photo_remote_id behind and fills native_id from UuidGenerator. setDevice_token is the only
 * setter that alters its input, storing an empty string in place of null. Fields should be set
 * before toV4Photo is called, because later setter calls on this object do not reach the V4Photo
 * already returned.
 */
package com.norvilia.withme.update.v1;

import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.update.v4.V4Photo;

public class V1Photo {

    private Long id;
    private String source_addr;
    private String uid;
    private String photo_id;
    private String photo_remote_id;
    private String device_token;
    private String format;
    /**
     * Height and width are boxed, so either can be null; toV4Photo passes them on as Integer
     * objects, never unboxing them.
     */
    private Integer height;
    private Integer width;
    private String take_time;
    /**
     * lat and lon are kept as text and never parsed here, so whatever format they arrive in is
     * copied unchanged into the V4Photo.
     */
    private String lat;
    private String lon;
    private String key;
    private String token;
    private Integer photo_size_status;
    private String photo_addr;
    private String small_addr;

    public V1Photo() {
    }

    public V1Photo(Long id) {
        this.id = id;
    }

    /**
     * This constructor assigns device_token directly, so a null passed here stays null; only
     * setDevice_token replaces null with an empty string.
     */
    public V1Photo(Long id, String source_addr, String uid, String photo_id, String photo_remote_id, String device_token, String format, Integer height, Integer width, String take_time, String lat, String lon, String key, String token, Integer photo_size_status, String photo_addr, String small_addr) {
        this.id = id;
        this.source_addr = source_addr;
        this.uid = uid;
        this.photo_id = photo_id;
        this.photo_remote_id = photo_remote_id;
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

    public String getPhoto_remote_id() {
        return photo_remote_id;
    }

    public void setPhoto_remote_id(String photo_remote_id) {
        this.photo_remote_id = photo_remote_id;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        // Null becomes an empty string, so after setDevice_token(null) the getter returns an empty
        // string and toV4Photo copies that rather than null.
        this.device_token = device_token == null ? "" : device_token;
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

    /**
     * Every call builds a separate V4Photo. Because height, width and photo_size_status are passed
     * as Integer objects, null values copy across without a NullPointerException.
     */
    public V4Photo toV4Photo(){
        V4Photo v4Photo = new V4Photo(this.id);
        v4Photo.setSource_addr(this.source_addr);
        v4Photo.setUid(this.uid);
        v4Photo.setPhoto_id(this.photo_id);
        v4Photo.setDevice_token(this.device_token);
        v4Photo.setFormat(this.format);
        v4Photo.setHeight(this.height);
        v4Photo.setWidth(this.width);
        v4Photo.setTake_time(this.take_time);
        v4Photo.setLat(this.lat);
        v4Photo.setLon(this.lon);
        v4Photo.setKey(this.key);
        v4Photo.setToken(this.token);
        v4Photo.setPhoto_size_status(this.photo_size_status);
        v4Photo.setPhoto_addr(this.photo_addr);
        v4Photo.setSmall_addr(this.small_addr);
        // native_id is the one value not taken from this object; it comes from
        // UuidGenerator.randomUuid() at each call, so nothing here ties it to photo_id or
        // photo_remote_id.
        v4Photo.setNative_id(UuidGenerator.randomUuid());
        return v4Photo;
    }

    @Override
    public String toString() {
        // Prints all seventeen fields, including photo_remote_id, which toV4Photo drops. Comparing
        // this output with V4Photo.toString shows that field only on this side and native_id only
        // on the other.
        return "V1Photo{" +
                "id=" + id +
                ", source_addr='" + source_addr + '\'' +
                ", uid='" + uid + '\'' +
                ", photo_id='" + photo_id + '\'' +
                ", photo_remote_id='" + photo_remote_id + '\'' +
                ", device_token='" + device_token + '\'' +
                ", format='" + format + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", take_time='" + take_time + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", key='" + key + '\'' +
                ", token='" + token + '\'' +
                ", photo_size_status=" + photo_size_status +
                ", photo_addr='" + photo_addr + '\'' +
                ", small_addr='" + small_addr + '\'' +
                '}';
    }
}
