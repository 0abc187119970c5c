/*
 * Reads the device's phone contacts from the Android contacts provider and turns each usable phone
 * row into a ContactsInfo holding a cleaned number, a name with spaces removed and a pinyin form
 * of that name. queryContacts does the query and the number filtering. getValidContacts calls it
 * and keeps only entries whose name is not blank.
 */
package com.norvilia.withme.common2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.model.ContactsInfo;
import com.norvilia.withme.utils.PinyinUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsReader {

    static String displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME;
    static String phoneColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
    /**
     * Only the display name and phone number columns are requested, and both indexes are looked up
     * by these same column names.
     */
    private static final String[] projection = {displayNameColumn, phoneColumn};

    /**
     * Never returns null: with no rows, or only blank names, the result is an empty list.
     */
    public static ArrayList<ContactsInfo> getValidContacts(Context context) {
        ArrayList<ContactsInfo> validContacts = new ArrayList<ContactsInfo>();
        List<ContactsInfo> contactsInfos = queryContacts(context);
        if (contactsInfos != null && contactsInfos.size() > 0) {
            for (ContactsInfo contactsInfo : contactsInfos) {
                if(!StringUtil.isBlank(contactsInfo.name)) {
                    validContacts.add(contactsInfo);
                }
            }
        }

        return validContacts;
    }

    public static ArrayList<ContactsInfo> queryContacts(Context context) {
        ArrayList<ContactsInfo> infos = null;
        ContentResolver resolver = context.getContentResolver();
        // With no resolver the method returns an empty list rather than null, so callers can
        // iterate without a null check.
        if(resolver == null){
            infos = new ArrayList<ContactsInfo>();
            return infos;
        }
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                null);
        infos = new ArrayList<ContactsInfo>();
        if (cursor != null && !cursor.isClosed()) {
            int dataColumn = cursor.getColumnIndex(phoneColumn);
            int nameColumn = cursor.getColumnIndex(displayNameColumn);
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(dataColumn);
                if(phoneNumber!=null) {
                    // Dashes and spaces are stripped before validation, so a number written as
                    // 138-0013-8000 is checked as 13800138000.
                    phoneNumber=phoneNumber.replace("-", "");
                    phoneNumber=phoneNumber.replace(" ","");
                }
                // Rows are skipped when the number is empty, fails ValidateUtil.isValidPhone, or
                // equals the signed-in user's own mobile from UserStore, so the user never appears
                // in their own list.
                if (TextUtils.isEmpty(phoneNumber) || !ValidateUtil.isValidPhone(phoneNumber) || phoneNumber.equals(UserStore.getMobile())) {
                    continue;
                }
                ContactsInfo contactsInfo = new ContactsInfo();

                // Starts the kept number at length minus 11, meant to keep the last 11 characters;
                // for a 14-character number with a country prefix the start index is 3.
                phoneNumber = StringUtil.substringFrom(phoneNumber, phoneNumber.length() - 11);

                contactsInfo.phone = phoneNumber;

                contactsInfo.name = cursor.getString(nameColumn);

                // The empty-string concatenation avoids calling replace on null, but a null name
                // becomes the text "null" and so passes the blank-name filter in getValidContacts.
                contactsInfo.name=(""+contactsInfo.name).replace(" ","");

                contactsInfo.pingyin = PinyinUtils.toPinyin(contactsInfo.name);

                infos.add(contactsInfo);
            }
            cursor.close();
        }

        return infos;
    }

}
