/*
 * Manages the current user's contacts, cached by friend_uid, and turns them into the lists the
 * contacts screens show. saveContacts merges an incoming contact with any stored row found by
 * friend_uid or mobile before writing, so fields missing from a partial update keep their stored
 * values. The read side converts rows to WMContacts through ModelConverter. It builds a friends
 * section that leaves out members of a given group, phone contacts grouped by pinyin first letter
 * in groupByLetter, and friend lists split by house status. Every query filters on Uid equal to
 * UserStore.getUserId().
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.ContactsDao;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.model.LetContacts;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ContactsDbHelper extends BaseDbHelper<Contacts> {
    private static String TAG = "ContactsDbHelper";
    private static ContactsDbHelper instance;
    private ContactsDao contactsDao;

    @Override
    public void save(Contacts bean) {
        saveContacts(bean);
    }

    @Override
    public String getUniqueKey(Contacts bean) {
        return contactsKey(bean);
    }

    private ContactsDbHelper(Context context) {
        super(context);
        // Sets a cache size of 256 for this helper, a setting the other helpers here leave at its
        // default.
        setCacheSize(256);
    }

    public String contactsKey(Contacts bean) {
        return bean.getFriend_uid();
    }

    public static ContactsDbHelper getInstance(Context context) {

        if (instance == null || instance.contactsDao == null) {
            synchronized (ContactsDbHelper.class) {
                if (instance == null || instance.contactsDao == null) {
                    instance = new ContactsDbHelper(context);

                    instance.contactsDao = instance.getSession().getContactsDao();
                }
            }
        }
        return instance;
    }

    /**
     * Contacts without a mobile are dropped without being written or cached.
     */
    public void saveContacts(Contacts Contacts) {
        if (Contacts == null || StringUtil.isBlank(Contacts.getMobile())) {
            return;
        }

        if (Contacts.getId() == null) {

            Contacts temp = null;
            // Matching prefers friend_uid and falls back to mobile when there is no uid or no row
            // for it.
            if (!StringUtil.isBlank(Contacts.getFriend_uid())) {
                temp = findByFriendUid(Contacts.getFriend_uid());
            }


            if (temp == null && !StringUtil.isBlank(Contacts.getMobile())) {
                temp = findByMobile(Contacts.getMobile());
            }


            if (temp != null) {
                Contacts.setId(temp.getId());
                // Names are copied from the stored row only when the incoming bean has neither a
                // nick name nor a remark; the real name comes along with them.
                if(StringUtil.isBlank(Contacts.getNick_name())&&StringUtil.isBlank(Contacts.getRemark())){
                    Contacts.setNick_name(temp.getNick_name());
                    Contacts.setRemark(temp.getRemark());
                    Contacts.setReal_name(temp.getReal_name());
                }
                // Install status 1 sticks: once either the incoming or the stored side has it, the
                // saved row keeps it.
                if(temp.getInstall_status()==1||Contacts.getInstall_status()==1){
                    Contacts.setInstall_status(1);
                }
                // A house status or confirm status of 0 counts as unset and takes the stored
                // value; for example, incoming 0 with stored 10 saves 10.
                if(Contacts.getHouseStatus()==0){
                    Contacts.setHouseStatus(temp.getHouseStatus());
                }
                if(Contacts.getHouseConfirmStatus()==0){
                    Contacts.setHouseConfirmStatus(temp.getHouseConfirmStatus());
                }

            }
        }

        if (Contacts.getId() == null) {
            contactsDao.insertOrReplace(Contacts);
        } else {
            contactsDao.update(Contacts);
        }
        super.save(Contacts);
    }

    /**
     * 更新时间戳
     */
    public void updateTimestamp(String friend_uid, long timestamp) {
        if (StringUtil.isBlank(friend_uid)) {
            return;
        }
        Contacts contacts = findByFriendUid(friend_uid);
        if (contacts != null) {
            contacts.setTimestamp(timestamp);
            saveContacts(contacts);
        }
    }

    public User toUser(String friend_uid) {
        if (StringUtil.isBlank(friend_uid)) {
            return null;
        }
        // The user's own uid is resolved through UserDbHelper rather than through contacts.
        if (friend_uid.equals(UserStore.getUserId())) {
            return UserDbHelper.getInstance(getContext()).findByUid(friend_uid);
        }

        Contacts contacts = findByFriendUid(friend_uid);
        User user = null;
        if (contacts != null) {
            user = new User();
            user.setPhoto(contacts.getPhoto());
            // The display nick is the remark when one is set, otherwise nick_name.
            user.setNick(StringUtil.isBlank(contacts.getRemark()) ? contacts.getNick_name() : contacts.getRemark());
            user.setMobile(contacts.getMobile());
            user.setReal_name(contacts.getReal_name());
            user.setRemark(contacts.getRemark());
            user.setUid(friend_uid);
        } else {
            // A uid with no contact row falls back to UserDbHelper.
            user = UserDbHelper.getInstance(getContext()).findByUid(friend_uid);
        }
        return user;
    }

    /**
     * Returns contacts that are not in the given group as a list of letter sections. The friends
     * section comes first and is titled with R.string.space_friend.
     */
    public ArrayList<LetContacts> getFriendLetters(List<GroupMember> groupMemberList) {

        QueryBuilder<Contacts> qb = contactsDao.queryBuilder();
        qb.where(ContactsDao.Properties.Uid.eq(UserStore.getUserId()))
                .orderDesc(ContactsDao.Properties.Timestamp)
        ;
        ArrayList<WMContacts> list = new ArrayList<WMContacts>();
        ArrayList<WMContacts> recList = new ArrayList<WMContacts>();
        List<Contacts> allList = qb.list();


        HashSet<String> groupMemberSet = new HashSet<String>();
        // The set starts with one fixed entry, so a contact whose uid or mobile equals it is
        // always skipped; members are matched by either uid or mobile.
        groupMemberSet.add("00000000000");
        if (groupMemberList != null) {
            for (GroupMember member : groupMemberList) {
                if (!StringUtil.isBlank(member.getMemberUid())) {
                    groupMemberSet.add(member.getMemberUid());
                }
                if (!StringUtil.isBlank(member.getMobile())) {
                    groupMemberSet.add(member.getMobile());
                }
            }
        }

        for (Contacts Contacts : allList) {

            // && binds tighter than ||, so each side pairs its own non-blank check with its own
            // set lookup; a match on either one skips the contact.
            if (!StringUtil.isBlank(Contacts.getFriend_uid()) && groupMemberSet.contains(Contacts.getFriend_uid()) ||
                    !StringUtil.isBlank(Contacts.getMobile()) && groupMemberSet.contains(Contacts.getMobile())) {
                continue;
            }
            WMContacts contacts = ModelConverter.toWMContacts(Contacts);
            // Only status below 90 with house status 1 or 10 reaches the friends section, which
            // keeps the query's newest-timestamp order.
            if (contacts.status < 90) {

                if(contacts.getHouseStatus()==1||contacts.getHouseStatus()==10){
                    list.add(contacts);
                }
            }

        }

        ArrayList<LetContacts> result = new ArrayList<LetContacts>();

        // No section is added when nothing qualifies, so the result can be empty.
        if (list.size() > 0) {
            LetContacts contacts = new LetContacts();
            contacts.letter = ResourceUtils.getString(R.string.space_friend);
            contacts.contactsList = list;
            result.add(contacts);
        }

        result.addAll(groupByLetter(recList));


        return result;
    }

    /**
     * Reads only rows with From equal to 1, leaves out the user's own mobile and groups the rest
     * by first letter; with no rows it returns an empty list, not null.
     */
    public ArrayList<LetContacts> getPhoneContactLetters() {

        QueryBuilder<Contacts> qb = contactsDao.queryBuilder();
        qb.where(ContactsDao.Properties.Uid.eq(UserStore.getUserId()), ContactsDao.Properties.From.eq(1));

        List<Contacts> list = qb.list();
        ArrayList<LetContacts> letterList = null;
        if (list != null && list.size() != 0) {
            ArrayList<WMContacts> mobileList = new ArrayList<WMContacts>();

            for (int i = 0; i < list.size(); i++) {
                if (UserStore.getMobile().equals(list.get(i).getMobile()))
                    continue;
                mobileList.add(ModelConverter.toWMContacts(list.get(i)));
            }
            letterList = groupByLetter(mobileList);
        } else {
            letterList = new ArrayList<LetContacts>();
        }

        return letterList;
    }

    /**
     * Sorts the list in place with PinyinComparator, then walks it once and opens a new section
     * whenever getFirstPY changes, ignoring case. For first letters A, a, B this gives two
     * sections: A with two contacts and B with one. The grouping relies on the sort placing equal
     * letters side by side; otherwise one letter would show up as several sections.
     */
    private ArrayList<LetContacts> groupByLetter(ArrayList<WMContacts> hasKeysContacts) {

        Collections.sort(hasKeysContacts, new WMContacts.PinyinComparator());

        ArrayList<LetContacts> letterList = new ArrayList<LetContacts>();// 排序后的字母对应的联系人组
        int i = 0;
        while (i < hasKeysContacts.size()) {
            LetContacts contact = new LetContacts();
            contact.letter = hasKeysContacts.get(i).getFirstPY();
            contact.contactsList = new ArrayList<WMContacts>();
            contact.contactsList.add(hasKeysContacts.get(i));

            // The pre-increment moves past the section's first entry and leaves i on the first
            // contact of the next letter for the outer loop.
            while (++i < hasKeysContacts.size()
                    && contact.letter.equalsIgnoreCase(hasKeysContacts.get(i).getFirstPY())) {
                contact.contactsList.add(hasKeysContacts.get(i));
            }

            letterList.add(contact);
        }

        return letterList;
    }


    /**
     * Friends with status up to 90: house status 1 first, then house status 10, each group kept
     * newest timestamp first; other house statuses are left out.
     */
    public List<WMContacts> getFriendList() {

        QueryBuilder<Contacts> qb = contactsDao.queryBuilder();
        qb.where(ContactsDao.Properties.Uid.eq(UserStore.getUserId()), ContactsDao.Properties.Friend_uid.isNotNull(),
                ContactsDao.Properties.Status.le(90))
                .orderDesc(ContactsDao.Properties.Timestamp)
        ;
        List<Contacts> list = qb.list();

        List<WMContacts> result = new ArrayList<WMContacts>();
        List<WMContacts> s_result = new ArrayList<WMContacts>();

        for (Contacts contacts : list) {
            if(contacts.getHouseStatus()==1){
                result.add(ModelConverter.toWMContacts(contacts));
            }else if(contacts.getHouseStatus()==10){
                s_result.add(ModelConverter.toWMContacts(contacts));
            }
        }

        result.addAll(s_result);
        return result;

    }

    /**
     * Like getFriendList, but status must be below 90 and HouseConfirmStatus must be 1. Always
     * returns two lists, index 0 for house status 1 and index 1 for house status 10, and either
     * may be empty.
     */
    public List<List<WMContacts>> getFriendGroups(){

        QueryBuilder<Contacts> qb = contactsDao.queryBuilder();
        qb.where(ContactsDao.Properties.Uid.eq(UserStore.getUserId()), ContactsDao.Properties.Friend_uid.isNotNull(),
                ContactsDao.Properties.Status.lt(90))
                .orderDesc(ContactsDao.Properties.Timestamp);


        List<Contacts> list = qb.list();

        List<WMContacts> result = new ArrayList<WMContacts>();
        List<WMContacts> s_result = new ArrayList<WMContacts>();

        for (Contacts contacts : list) {
            if(contacts.getHouseConfirmStatus()==1){

                if(contacts.getHouseStatus()==1){
                    result.add(ModelConverter.toWMContacts(contacts));
                }else if(contacts.getHouseStatus()==10){
                    s_result.add(ModelConverter.toWMContacts(contacts));
                }
            }

        }
        List<List<WMContacts>> rets = new ArrayList<List<WMContacts>>();
        rets.add(result);
        rets.add(s_result);
        return rets;
    }

    public Contacts findByMobile(String mobile) {
        if (StringUtil.isBlank(mobile)) {
            return null;
        }

        // No cache lookup here, because the cache is keyed by friend_uid, not mobile.
        QueryBuilder<Contacts> qb = contactsDao.queryBuilder();
        qb.where(ContactsDao.Properties.Uid.eq(UserStore.getUserId()), ContactsDao.Properties.Mobile.eq(mobile));

        return unique(qb);

    }


    public Contacts findByFriendUid(String friend_uid) {
        if (StringUtil.isBlank(friend_uid)) {
            return null;
        }
        if (getInCache(friend_uid) != null) {
            return getInCache(friend_uid);
        }
        QueryBuilder<Contacts> qb = contactsDao.queryBuilder();
        qb.where(ContactsDao.Properties.Uid.eq(UserStore.getUserId()), ContactsDao.Properties.Friend_uid.eq(friend_uid));

        return unique(qb);

    }

    /**
     * Works like findByFriendUid but is limited to rows with From equal to 1, and it always
     * queries the database.
     */
    public Contacts findLocalByFriendUid(String friend_uid) {
        if (StringUtil.isBlank(friend_uid)) {
            return null;
        }
        QueryBuilder<Contacts> qb = contactsDao.queryBuilder();
        qb.where(ContactsDao.Properties.Uid.eq(UserStore.getUserId()), ContactsDao.Properties.From.eq(1), ContactsDao.Properties.Friend_uid.eq(friend_uid));

        return unique(qb);

    }


}
