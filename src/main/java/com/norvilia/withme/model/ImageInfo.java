/*
 * Holds the metadata of one local photo or video: path, size, capture time, location, album and
 * import or selection flags. toWMPhoto turns it into a WMPhoto for upload. Parcelable support lets
 * it pass between Android components, and the parcel constructor must read fields in exactly the
 * order writeToParcel writes them. ComparatorImageInfo orders lists of entries by takeTime.
 */
package com.norvilia.withme.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class ImageInfo extends GsonBean implements Parcelable {

    public String name;
    public String path;
    public String videoAddr;
    public String videoaUrl;
    public int mediaType;
    public String takeTime;
    public boolean already_import = false;
    public int width = 0;
    public int height = 0;
    public String type;
    public String lat;
    public String lon;
    public int orientation;
    public String addr = "";
    public String albumName;
    public boolean selected = false;

    /**
     * mediaType defaults to Media.TYPE_IMG, so any video entry has to set it after construction.
     */
    public ImageInfo(){
        mediaType = Media.TYPE_IMG;
    }

    /**
     * Copies size, format, media type, source path, capture time and video address into a new
     * WMPhoto. photoAddr, smallAddr, photoId and videoUrl are set to null. width is stored in
     * WMPhoto's weight field. deviceToken is assigned twice, and the later Build.SERIAL value is
     * the one the result carries.
     */
    public WMPhoto toWMPhoto() {
        WMPhoto wmPhoto = new WMPhoto();
        wmPhoto.deviceToken = addr;
        wmPhoto.height = height;
        wmPhoto.weight = width;
        wmPhoto.format = type;
        wmPhoto.type = mediaType;
        wmPhoto.sourceAddr = path;
        wmPhoto.photoAddr = null;
        wmPhoto.smallAddr = null;
        wmPhoto.photoId = null;
        wmPhoto.deviceToken = Build.SERIAL;
        wmPhoto.cameraDate = takeTime;
        wmPhoto.videoUrl = null;
        wmPhoto.videoAddr = videoAddr;
        return wmPhoto;
    }

    /**
     * Builds a text of every field except selected. Null strings print as "null". toString returns
     * this same text.
     */
    public String toSign(){
        return "ImageInfo{" +
                "addr='" + addr + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", videoAddr='" + videoAddr + '\'' +
                ", videoaUrl='" + videoaUrl + '\'' +
                ", mediaType=" + mediaType +
                ", takeTime='" + takeTime + '\'' +
                ", already_import=" + already_import +
                ", width=" + width +
                ", height=" + height +
                ", type='" + type + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", orientation=" + orientation +
                ", albumName='" + albumName + '\'' +
                '}';
    }

    @Override
    public String toString() {
       return toSign();
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Booleans travel as one byte, where
     * any nonzero value means true.
     */
    protected ImageInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        videoAddr = in.readString();
        videoaUrl = in.readString();
        mediaType = in.readInt();
        takeTime = in.readString();
        already_import = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        type = in.readString();
        lat = in.readString();
        lon = in.readString();
        orientation = in.readInt();
        addr = in.readString();
        albumName = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format, and the Parcel constructor depends on it. selected is
     * written last as a 0 or 1 byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(videoAddr);
        dest.writeString(videoaUrl);
        dest.writeInt(mediaType);
        dest.writeString(takeTime);
        dest.writeByte((byte) (already_import ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(type);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeInt(orientation);
        dest.writeString(addr);
        dest.writeString(albumName);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Framework entry point that rebuilds ImageInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {

        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public static class ComparatorImageInfo implements Comparator<ImageInfo> {

        @Override
        public int compare(ImageInfo lhs, ImageInfo rhs) {
            // Sorts newest first by comparing takeTime as text, not as a parsed date. Entries with
            // no takeTime go last.
            if (lhs.takeTime == null) return rhs.takeTime == null ? 0 : 1;
            // Reached only when lhs has a takeTime, so a null rhs sorts after it.
            if (rhs.takeTime == null) return -1;
            // Swapping the operands gives descending text order. This matches time order only when
            // every takeTime uses the same fixed-width layout, because text comparison goes
            // character by character.
            return rhs.takeTime.compareTo(lhs.takeTime);
        }
    }

}
