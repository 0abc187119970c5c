/*
 * Groups contacts under one index letter for an alphabetic list. The letter and the typed contact
 * list are parcelled in that order, and the Parcel constructor reads them back in the same order
 * using WMContacts.CREATOR.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LetContacts implements Parcelable {
    public String letter;
    public ArrayList<WMContacts> contactsList;

    protected LetContacts(Parcel in) {
        letter = in.readString();
        contactsList = in.createTypedArrayList(WMContacts.CREATOR);
    }

    public LetContacts() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(letter);
        // writeTypedList pairs with createTypedArrayList in the constructor, so the element type
        // must stay WMContacts.
        dest.writeTypedList(contactsList);
    }

    public static final Creator<LetContacts> CREATOR = new Creator<LetContacts>() {
        @Override
        public LetContacts createFromParcel(Parcel in) {
            return new LetContacts(in);
        }

        @Override
        public LetContacts[] newArray(int size) {
            return new LetContacts[size];
        }
    };
}
