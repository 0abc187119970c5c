/*
 * Country calling-code entry from the server that can also travel in a Parcel. handleCountryCode
 * converts the entries to WMCountryCode with pinyin names and sorts them with
 * WMCountryCode.PinyinComparator. It then splits the sorted list into LetCountryCode groups, one
 * for each run of the same first pinyin letter. An extra group labelled with the "often" string
 * goes in front when any national name contains one of the OFTEN_CODES names.
 */
package com.norvilia.withme.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.utils.PinyinUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryCode implements Parcelable {
    /**
     * 国家编码
     */
    public String code;
    /**
     * 国家名字
     */
    public String nationalName;
    /**
     * 国旗
     */
    public String nationalFlag;

    public CountryCode() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public static WMCountryCode toWMCountryCode(CountryCode countryCode) {
        WMCountryCode wmCountryCode = new WMCountryCode();
        wmCountryCode.setNationalName(countryCode.getNationalName());
        wmCountryCode.setNationalFlag(countryCode.getNationalFlag());
        wmCountryCode.setCode(countryCode.getCode());
        // The pinyin of the national name drives both the sort and the letter grouping, and every
        // entry starts unselected.
        wmCountryCode.setPingyin(PinyinUtils.toPinyin(wmCountryCode.getNationalName()));
        wmCountryCode.setIsSelected(false);
        return wmCountryCode;
    }

    public static List<LetCountryCode> handleCountryCode(List<CountryCode> unSearchedList, Context context) {
        List<LetCountryCode> letterCodeList = new ArrayList<LetCountryCode>();
        // Null or empty input returns an empty, non-null list.
        if (unSearchedList == null || unSearchedList.size() == 0)
            return letterCodeList;

        List<WMCountryCode> SourceDateList = new ArrayList<>();
        for (int i = 0; i < unSearchedList.size(); i++) {
            SourceDateList.add(toWMCountryCode(unSearchedList.get(i)));
        }

        Collections.sort(SourceDateList, new WMCountryCode.PinyinComparator());
        // 按拼音首字母分组放入letterCodeList
        int sortedNext = 0; //当前分组的首元素位置
        // Grouping relies on the sort placing equal first letters next to each other. The inner
        // break leaves sortedNext on the first entry with a different letter, so the next group
        // starts there. Example: sorted letters A, A, B, C give groups A(2), B(1), C(1).
        while (sortedNext < SourceDateList.size()) {
            LetCountryCode letterCode = new LetCountryCode();
            // Uppercased for the group label; the comparison below ignores case, so lowercase
            // pinyin still matches.
            letterCode.letter = StringUtil.substringRange(SourceDateList.get(sortedNext).pingyin,0,1).toUpperCase();
            ArrayList<WMCountryCode> temp = new ArrayList<WMCountryCode>();
            temp.add(SourceDateList.get(sortedNext));
            while ((++sortedNext) < SourceDateList.size()) {
                if (letterCode.letter.equalsIgnoreCase(StringUtil.substringRange(SourceDateList.get(sortedNext).pingyin,0,1)))
                    temp.add(SourceDateList.get(sortedNext));
                else
                    break;
            }

            letterCode.countryCodesList = temp;
            letterCodeList.add(letterCode);
        }

        LetCountryCode letterCode1 = new LetCountryCode();
        letterCode1.letter = context.getString(R.string.often);
        ArrayList<WMCountryCode> temp1 = new ArrayList<WMCountryCode>();

        // 常用国家和地区
        for (int i = 0; i < SourceDateList.size(); i++) {
            for (String code : OFTEN_CODES) {
                // Matching is by substring, and the "often" group follows the sorted list order,
                // not the order of OFTEN_CODES.
                if (SourceDateList.get(i).getNationalName().contains(code)) {
                    temp1.add(SourceDateList.get(i));
                }

            }
        }
        letterCode1.countryCodesList = temp1;
        // The "often" group goes in at index 0 only if at least one country matched.
        if (letterCode1.countryCodesList.size() > 0)
            letterCodeList.add(0, letterCode1);
        return letterCodeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here (code, name, flag) must match the Parcel constructor below.
        dest.writeString(this.code);
        dest.writeString(this.nationalName);
        dest.writeString(this.nationalFlag);
    }

    protected CountryCode(Parcel in) {
        this.code = in.readString();
        this.nationalName = in.readString();
        this.nationalFlag = in.readString();
    }

    public static final Parcelable.Creator<CountryCode> CREATOR = new Parcelable.Creator<CountryCode>() {
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source);
        }

        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };



    /**
     * Static final, so these names are read from resources once, when the class is first loaded.
     */
    private static final String[] OFTEN_CODES = {ResourceUtils.getString(R.string.china), ResourceUtils.getString(R.string.hongkong), ResourceUtils.getString(R.string.taiwan), ResourceUtils.getString(R.string.macao), ResourceUtils.getString(R.string.america)};

}
