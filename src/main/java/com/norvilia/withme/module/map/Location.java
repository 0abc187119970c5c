/*
 * A Parcelable pairing of a map coordinate and its address text, passed between screens and filled
 * in by LocationHelper.
 */
package com.norvilia.withme.module.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;

public class Location implements Parcelable {

    /**
     * Builds instances from a Parcel through the protected constructor.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
    private LatLng latLng;
    private String address;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is coordinate then address; the Parcel constructor must read the fields in
        // this same order.
        dest.writeParcelable(latLng, flags);
        dest.writeString(this.address);
    }

    public Location() {
    }

    protected Location(Parcel in) {
        // The LatLng class loader is needed to rebuild the nested Parcelable coordinate.
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
        this.address = in.readString();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
