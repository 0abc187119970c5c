/*
 * Holds one house template: id, name and two photo fields. It is parcelled as four strings, and
 * the Parcel constructor reads them back in the same order writeToParcel writes them.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WMHouseTemplate extends GsonBean implements Parcelable {
    public String houseTemplateId;
    public String houseTemplateName;
    public String houseTemplatePhotoAddr;
    public String houseTemplatePhoto;

    public WMHouseTemplate() {
    }

    /**
     * Order must match writeToParcel: id, name, photo address, then photo.
     */
    protected WMHouseTemplate(Parcel in) {
        houseTemplateId = in.readString();
        houseTemplateName = in.readString();
        houseTemplatePhotoAddr = in.readString();
        houseTemplatePhoto = in.readString();
    }

    /**
     * Lists all four fields. Null values print as "null".
     */
    @Override
    public String toString() {
        return "WMHouseTemplate{" +
                "houseTemplateId='" + houseTemplateId + '\'' +
                ", houseTemplateName='" + houseTemplateName + '\'' +
                ", houseTemplatePhotoAddr='" + houseTemplatePhotoAddr + '\'' +
                ", houseTemplatePhoto='" + houseTemplatePhoto + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same four-string sequence the Parcel constructor reads. Adding a field means adding
        // it at the same position in both places.
        dest.writeString(houseTemplateId);
        dest.writeString(houseTemplateName);
        dest.writeString(houseTemplatePhotoAddr);
        dest.writeString(houseTemplatePhoto);
    }

    /**
     * Framework entry point that rebuilds templates and template arrays from a Parcel.
     */
    public static final Creator<WMHouseTemplate> CREATOR = new Creator<WMHouseTemplate>() {
        @Override
        public WMHouseTemplate createFromParcel(Parcel in) {
            return new WMHouseTemplate(in);
        }

        @Override
        public WMHouseTemplate[] newArray(int size) {
            return new WMHouseTemplate[size];
        }
    };
}
