/*
 * Describes one country dialling code with its flag, name, a selection flag and a pinyin sort key.
 * It converts to and from CountryCode, which carries only code, name and flag. It parcels its five
 * fields in a fixed order, and PinyinComparator sorts entries for an alphabetic list.
 */
package com.norvilia.withme.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;

public class WMCountryCode extends GsonBean implements Parcelable {

    public String code;

    public String nationalFlag;

    public String nationalName;

    public boolean isSelected;

    public String pingyin;

    /**
     * Sorts by pinyin, ignoring case. Entries with null or empty pinyin come first, and two empty
     * ones compare equal.
     */
    public static class PinyinComparator implements Comparator<WMCountryCode> {

        @Override
        public int compare(WMCountryCode lhs, WMCountryCode rhs) {
            String a = lhs.pingyin;
            String b = rhs.pingyin;
            // TextUtils.isEmpty counts both null and "" as empty, so neither value reaches
            // compareToIgnoreCase.
            boolean emptyA = TextUtils.isEmpty(a);
            boolean emptyB = TextUtils.isEmpty(b);
            if (emptyA && emptyB) {
                return 0;
            } else if (emptyA) {
                return -1;
            } else if (emptyB) {
                return 1;
            } else {
                // Case is ignored, so "abc" sorts before "ABD", and "Abc" and "abc" compare as
                // equal.
                return a.compareToIgnoreCase(b);
            }
        }
    }


    /**
     * Copies only code, name and flag. isSelected starts false and pingyin null, so a caller must
     * fill pingyin before sorting.
     */
    public WMCountryCode(CountryCode c) {
        this.code = c.getCode();
        this.nationalName = c.getNationalName();
        this.nationalFlag = c.getNationalFlag();
    }

    /**
     * Produces a CountryCode without isSelected or pingyin, because CountryCode has only these
     * three setters in use here.
     */
    public CountryCode toCountryCode() {
        CountryCode c = new CountryCode();
        c.setCode(this.code);
        c.setNationalFlag(this.nationalFlag);
        c.setNationalName(this.nationalName);
        return c;
    }

    public WMCountryCode() {
    }

    @Override
    public String toString() {
        return "WMCountryCode{" +
                "code='" + code + '\'' +
                ", nationalName='" + nationalName + '\'' +
                ", nationalFlag='" + nationalFlag + '\'' +
                ", isSelected=" + isSelected +
                ", pingyin='" + pingyin + '\'' +
                '}';
    }

    /**
     * Reads code, name, flag, the selection byte and pinyin in the same order writeToParcel writes
     * them. Any change in one place must be made in the other.
     */
    protected WMCountryCode(Parcel in) {
        code = in.readString();
        nationalName = in.readString();
        nationalFlag = in.readString();
        isSelected = in.readByte() != 0;
        pingyin = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(nationalName);
        dest.writeString(nationalFlag);
        // The boolean goes out as one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(pingyin);
    }

    public static final Creator<WMCountryCode> CREATOR = new Creator<WMCountryCode>() {
        @Override
        public WMCountryCode createFromParcel(Parcel in) {
            return new WMCountryCode(in);
        }

        @Override
        public WMCountryCode[] newArray(int size) {
            return new WMCountryCode[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public void setNationalFlag(String nationalFlag) {
        this.nationalFlag = nationalFlag;
    }

    public String getNationalName() {
        return nationalName;
    }

    public void setNationalName(String nationalName) {
        this.nationalName = nationalName;
    }

    public String getPingyin() {
        return pingyin;
    }

    public void setPingyin(String pingyin) {
        this.pingyin = pingyin;
    }
}
