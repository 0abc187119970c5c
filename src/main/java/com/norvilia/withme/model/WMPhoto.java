/*
 * Carries one photo or video record between the database entity Photo and the rest of the app. The
 * Photo constructor and toPhoto copy the same seventeen fields in opposite directions.
 * writeToParcel and the Parcel constructor move those fields across Android parcels in one fixed
 * order, and the class is also Serializable. isEmpty decides whether the record points at any
 * media, and getType and setType expose the int type field through the Integer signature the
 * supertype declares.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.utils.StringUtil;

import java.io.Serializable;

/**
 * 图片
 */
public class WMPhoto extends Media implements Parcelable, Serializable {

    public String format;

    public int height;

    /**
     * Holds the width: the Photo constructor fills it from getWidth, and toPhoto writes it back
     * through setWidth.
     */
    public int weight;

    public String deviceToken;

    public String photoId;

    public String sourceAddr;

    public String photoAddr;

    public String smallAddr;

    public String key;

    /**
     * Maps to take_time on the Photo entity in both directions.
     */
    public String cameraDate;

    public String position;

    public String videoUrl;

    public String videoAddr;

    public String videoKey;

    public int attach_size;

    public int type;

    public String native_photo_id;

    public WMPhoto() {
        // Each object built this way gets its own random id at once, so two such records never
        // share a native id. The Photo and Parcel constructors take the id from their source
        // instead.
        this.native_photo_id = UuidGenerator.randomUuid();
    }

    /**
     * Copies field by field and generates no UUID, so a null native id in the Photo stays null
     * here.
     */
    public WMPhoto(Photo photo) {
        this.format = photo.getFormat();
        this.height = photo.getHeight();
        this.weight = photo.getWidth();
        this.deviceToken = photo.getDevice_token();
        this.photoId = photo.getPhoto_id();
        this.sourceAddr = photo.getSource_addr();
        this.photoAddr = photo.getPhoto_addr();
        this.smallAddr = photo.getSmall_addr();
        this.cameraDate = photo.getTake_time();
        this.key = photo.getKey();
        this.position = photo.getPosition();
        this.native_photo_id = photo.getNative_id();
        this.type = photo.getType();
        this.videoAddr = photo.getVideoAddr();
        this.videoUrl = photo.getVideoUrl();
        this.videoKey = photo.getVideoKey();
        this.attach_size = photo.getAttach_size();
    }

    /**
     * 转换成photo
     */
    public Photo toPhoto() {
        // Builds a fresh Photo on every call, mirroring the Photo constructor, so a Photo to
        // WMPhoto to Photo round trip keeps all seventeen values.
        Photo photo = new Photo();
        photo.setSource_addr(sourceAddr);
        photo.setFormat(format);
        photo.setHeight(height);
        photo.setWidth(weight);
        photo.setPhoto_addr(photoAddr);
        photo.setSmall_addr(smallAddr);
        photo.setDevice_token(deviceToken);
        photo.setPhoto_id(photoId);
        photo.setTake_time(cameraDate);
        photo.setKey(key);
        photo.setNative_id(native_photo_id);
        photo.setPosition(position);
        photo.setVideoAddr(videoAddr);
        photo.setVideoUrl(videoUrl);
        photo.setType(type);
        photo.setVideoKey(videoKey);
        photo.setAttach_size(attach_size);
        return photo;
    }

    /**
     * 判断图片是否为空图片
     */
    public boolean isEmpty() {
        // Only these four addresses count. A record with just smallAddr, key or videoKey set is
        // still reported as empty, because none of those fields is checked.
        return StringUtil.isBlank(this.sourceAddr)
                && StringUtil.isBlank(this.photoAddr)
                && StringUtil.isBlank(this.videoUrl)
                && StringUtil.isBlank(this.videoAddr);
    }

    @Override
    public Integer getType() {
        // Autoboxes the primitive field into an Integer.
        return this.type;
    }

    @Override
    public void setType(Integer type) {
        // Unboxes into the int field, so passing null throws NullPointerException.
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, with ints and strings at the
        // same positions. A new field has to be added at the same place in both.
        dest.writeString(this.format);
        dest.writeInt(this.height);
        dest.writeInt(this.weight);
        dest.writeString(this.deviceToken);
        dest.writeString(this.photoId);
        dest.writeString(this.sourceAddr);
        dest.writeString(this.photoAddr);
        dest.writeString(this.smallAddr);
        dest.writeString(this.key);
        dest.writeString(this.cameraDate);
        dest.writeString(this.position);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoAddr);
        dest.writeString(this.videoKey);
        dest.writeInt(this.attach_size);
        dest.writeInt(this.type);
        dest.writeString(this.native_photo_id);
    }

    /**
     * Reads the values back in the order writeToParcel wrote them; a reordered read would put
     * strings into the wrong fields.
     */
    protected WMPhoto(Parcel in) {
        this.format = in.readString();
        this.height = in.readInt();
        this.weight = in.readInt();
        this.deviceToken = in.readString();
        this.photoId = in.readString();
        this.sourceAddr = in.readString();
        this.photoAddr = in.readString();
        this.smallAddr = in.readString();
        this.key = in.readString();
        this.cameraDate = in.readString();
        this.position = in.readString();
        this.videoUrl = in.readString();
        this.videoAddr = in.readString();
        this.videoKey = in.readString();
        this.attach_size = in.readInt();
        this.type = in.readInt();
        this.native_photo_id = in.readString();
    }

    /**
     * Android uses this to rebuild WMPhoto objects and arrays from a parcel.
     */
    public static final Creator<WMPhoto> CREATOR = new Creator<WMPhoto>() {
        public WMPhoto createFromParcel(Parcel source) {
            return new WMPhoto(source);
        }

        public WMPhoto[] newArray(int size) {
            return new WMPhoto[size];
        }
    };

    @Override
    public String toString() {
        return "WMPhoto{" +
                "format='" + format + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", deviceToken='" + deviceToken + '\'' +
                ", photoId='" + photoId + '\'' +
                ", sourceAddr='" + sourceAddr + '\'' +
                ", photoAddr='" + photoAddr + '\'' +
                ", smallAddr='" + smallAddr + '\'' +
                ", key='" + key + '\'' +
                ", cameraDate='" + cameraDate + '\'' +
                ", position='" + position + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoAddr='" + videoAddr + '\'' +
                ", videoKey='" + videoKey + '\'' +
                ", attach_size=" + attach_size +
                ", type=" + type +
                ", native_photo_id='" + native_photo_id + '\'' +
                '}';
    }
}
