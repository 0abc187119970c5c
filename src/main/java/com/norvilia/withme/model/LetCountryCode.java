/*
 * Groups country codes under one index letter for an alphabetic picker. It parcels the letter and
 * then the typed WMCountryCode list, and reads them back in the same order through
 * WMCountryCode.CREATOR.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LetCountryCode implements Parcelable {
    public String letter;
    public ArrayList<WMCountryCode> countryCodesList;

    protected LetCountryCode(Parcel in) {
        letter = in.readString();
        countryCodesList = in.createTypedArrayList(WMCountryCode.CREATOR);
    }

    public LetCountryCode(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(letter);
        // Must stay paired with createTypedArrayList(WMCountryCode.CREATOR) in the Parcel
        // constructor.
        dest.writeTypedList(countryCodesList);
    }

    public static final Creator<LetCountryCode> CREATOR = new Creator<LetCountryCode>() {
        @Override
        public LetCountryCode createFromParcel(Parcel in) {
            return new LetCountryCode(in);
        }

        @Override
        public LetCountryCode[] newArray(int size) {
            return new LetCountryCode[size];
        }
    };
}
