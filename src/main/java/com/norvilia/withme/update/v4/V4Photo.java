/*
 * Holds a seventeen-field photo record and extends GsonBean. One way it gets filled is
 * V1Photo.toV4Photo, which uses the id constructor and then setters. It mirrors V1Photo field for
 * field except that native_id stands where V1Photo has photo_remote_id. Every setter here,
 * setDevice_token included, stores its argument unchanged.
 */
package com.norvilia.withme.update.v4;

import com.norvilia.withme.model.GsonBean;

public class V4Photo extends GsonBean{

    private Long id;
    private String source_addr;
    private String uid;
    private String photo_id;
    /**
     * Filled by V1Photo.toV4Photo from UuidGenerator.randomUuid(); the no-arg and id-only
     * constructors leave it null until setNative_id runs.
     */
    private String native_id;
    private String device_token;
    private String format;
    private Integer height;
    private Integer width;
    private String take_time;
    private String lat;
    private String lon;
    private String key;
    private String token;
    private Integer photo_size_status;
    private String photo_addr;
    private String small_addr;

    public V4Photo() {
    }

    /**
     * V1Photo.toV4Photo calls this constructor, so id is the one field that conversion sets
     * without a setter.
     */
    public V4Photo(Long id) {
        this.id = id;
    }

    /**
     * native_id is the fifth parameter, the position where V1Photo's constructor takes
     * photo_remote_id, and both constructors have the same count and types. Forwarding V1Photo's
     * arguments unchanged would therefore put photo_remote_id into native_id.
     */
    public V4Photo(Long id, String source_addr, String uid, String photo_id, String native_id, String device_token, String format, Integer height, Integer width, String take_time, String lat, String lon, String key, String token, Integer photo_size_status, String photo_addr, String small_addr) {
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

    /**
     * There is no null-to-empty conversion here, unlike V1Photo.setDevice_token. A value copied
     * from a V1Photo set through that setter arrives non-null, but one given to V1Photo's full
     * constructor may still be null.
     */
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

    @Override
    public String toString() {
        // native_id is printed fifth, where V1Photo.toString prints photo_remote_id. Logs of a
        // photo before and after conversion therefore line up field by field apart from that one.
        return "V4Photo{" +
                "id=" + id +
                ", source_addr='" + source_addr + '\'' +
                ", uid='" + uid + '\'' +
                ", photo_id='" + photo_id + '\'' +
                ", native_id='" + native_id + '\'' +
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
