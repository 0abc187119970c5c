/*
 * Holds the current share selection: any number of groups and contacts, or a single third-party
 * type, never both at once. Adding a group or contact resets thirdType to 0, and setThirdType
 * clears both lists, so the two kinds of selection exclude each other. A thirdType of 0 means no
 * third-party type is chosen.
 */
package com.norvilia.withme.module.share.adapter;

import com.norvilia.dblib.android.Group;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMContacts;

import java.util.ArrayList;
import java.util.List;

public class Receiver extends GsonBean {

    private List<Group> groupList = new ArrayList<>();
    private List<WMContacts> contactsList = new ArrayList<>();
    private int thirdType = 0;

    /**
     * contains relies on the element's equals, so matching depends on how Group and WMContacts
     * define it.
     */
    public boolean containGroup(Group group){
        return groupList.contains(group);
    }

    public boolean containContacts(WMContacts contacts) {
        return contactsList.contains(contacts);
    }

    public boolean containThird(int type){
        return thirdType == type;
    }

    public void addGroup(Group group){
        groupList.add(group);
        thirdType = 0;
    }

    public void removeGroup(Group group){
        groupList.remove(group);
    }

    public void addContacts(WMContacts contacts) {
        contactsList.add(contacts);
        thirdType = 0;
    }

    public void removeContacts(WMContacts contacts) {
        contactsList.remove(contacts);
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
        groupList.clear();
        contactsList.clear();
    }

    /**
     * Returns only the first selected contact, or null when none is selected.
     */
    public WMContacts getContacts() {
        if (contactsList.isEmpty())
            return null;
        return contactsList.get(0);
    }

    public Group getGroup() {
        if (groupList.isEmpty())
            return null;
        return groupList.get(0);
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    public List<WMContacts> getContactsList() {
        return contactsList;
    }

    public int getThirdType() {
        return thirdType;
    }

    public void clear() {
        groupList.clear();
        contactsList.clear();
        thirdType = 0;
    }

    public boolean isEmpty() {
        return getSize() == 0;
    }

    /**
     * A third-party choice counts as one receiver. Otherwise the size is groups plus contacts; for
     * example, 2 groups and 3 contacts give 5.
     */
    public int getSize() {
        if (thirdType != 0) {
            return 1;
        }
        return groupList.size() + contactsList.size();
    }

}
