/*
 * Holds one album's name and its images, and can be passed through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, name first
 * and then the image list, or values land in the wrong fields.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 保存相册内照片
 */
public class AlbumImages implements Parcelable {
    /**
     * 相册名
     */
    public String albumName;

    public ArrayList<ImageInfo> imageList;

    @Override
    public String toString() {
        return "AlbumImages{" +
                "albumName='" + albumName + '\'' +
                ", imageList=" + imageList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumName);
        dest.writeTypedList(this.imageList);
    }

    public AlbumImages() {
    }

    protected AlbumImages(Parcel in) {
        this.albumName = in.readString();
        // Rebuilds the list with ImageInfo.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.imageList = in.createTypedArrayList(ImageInfo.CREATOR);
    }

    public static final Parcelable.Creator<AlbumImages> CREATOR = new Parcelable.Creator<AlbumImages>() {
        public AlbumImages createFromParcel(Parcel source) {
            return new AlbumImages(source);
        }

        public AlbumImages[] newArray(int size) {
            return new AlbumImages[size];
        }
    };
}
