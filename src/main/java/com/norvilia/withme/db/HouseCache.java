/*
 * Keeps house records for the current user in the database and in the BaseDbHelper cache, keyed by
 * house id. A singleton created on first use holds the HouseDao. save takes the row id of a stored
 * copy and fills a default name when none is set. When the status is 99, save deletes the house's
 * node messages, and it also copies the status and confirm status onto the contact with the same
 * friend uid. closeHouse and updateTimestamp write through save, while updateStatus writes
 * straight to the DAO. All queries filter by the current user, and listPending also updates the
 * new-friend time and the sync-pending flag in UserStore.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.HouseDao;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class HouseCache extends BaseDbHelper {

    public String keyOf(House house){ return house.getHouse_id(); }

    @Override public void save(BaseBean bean) { save((House) bean); }

    @Override public String getUniqueKey(BaseBean bean) { return keyOf((House) bean); }

    private static HouseCache instance;
    private HouseDao houseDao;

    private HouseCache(Context context){super(context);}

    /**
     * Same double-checked pattern as the other helpers: the instance is rebuilt whenever it or its
     * DAO is null.
     */
    public static HouseCache getInstance(Context context) {
        if (instance == null || instance.houseDao == null) {
            synchronized (HouseCache.class) {
                if (instance == null || instance.houseDao == null) {
                    instance = new HouseCache(context);
                    instance.houseDao = instance.getSession().getHouseDao();
                }
            }
        }
        return instance;
    }

    public void updateStatus(String house_id, int status){
        // This writes through houseDao directly and bypasses save(). None of save's steps run:
        // default name, node deletion at 99, contact sync and the base save.
        House house = findById(house_id);
        if(house != null){
            house.setStatus(status);
            houseDao.update(house);
        }
    }

    public void save(House house){
        if (house != null) {
            // A row id of null or 0 both count as missing. When no stored house matches, the id is
            // forced to null so that the insert path below runs instead of an update of row 0.
            if (house.getId() == null || house.getId() == 0) {
                House db_house = findById(house.getHouse_id());
                if (db_house != null) house.setId(db_house.getId());
                else house.setId(null);
            }
            if(StringUtil.isBlank(house.getHouse_name())){
                // A blank name is replaced with the localized default name from the app resources.
                house.setHouse_name(getContext().getString(R.string.house_default_name));
            }

            // The status is unboxed here, so save requires a non-null status.
            if(house.getStatus().intValue() == 99) {
                NodeMsgDbHelper.getInstance(getContext()).deleteByHouse(house.getHouse_id());
            }

            // The contact's house status and confirm status are compared with equals, so both must
            // be non-null on the contact. The contact is saved only when one of them differs.
            Contacts friend = ContactsDbHelper.getInstance(getContext()).findByFriendUid(house.getFriend_uid());
            if(friend != null){
                boolean update = false;
                if(!friend.getHouseStatus().equals(house.getStatus())){
                    friend.setHouseStatus(house.getStatus());
                    update = true;
                }
                if(!friend.getHouseConfirmStatus().equals(house.getConfirm_status())){
                    friend.setHouseConfirmStatus(house.getConfirm_status());
                    update = true;
                }
                if(update)ContactsDbHelper.getInstance(getContext()).saveContacts(friend);
            }

            // The id is still null only when no stored house was found.
            if(house.getId() == null) houseDao.insertOrReplace(house);
            else houseDao.update(house);
            super.save(house);
        }
    }

    /**
     * Does nothing when the house id is unknown. Otherwise it deletes the node messages, sets
     * status 99 and saves; save also reruns the contact sync based on the house's own friend uid.
     */
    public void closeHouse(String houseId , String friend_uid){
        House house = findById(houseId);
        if(house != null){
            NodeMsgDbHelper.getInstance(getContext()).deleteByHouse(houseId);

            house.setStatus(99);
            this.save(house);

            ContactsDbHelper contactsDbHelper = ContactsDbHelper.getInstance(getContext());
            // The contact named by the friend_uid argument is reset to confirm status 0 and house
            // status 99, whatever save did above.
            Contacts contacts = contactsDbHelper.findByFriendUid(friend_uid);
            if(contacts != null){
                contacts.setHouseConfirmStatus(0);
                contacts.setHouseStatus(99);
                contactsDbHelper.saveContacts(contacts);
            }
        }
    }

    /**
     * A blank id or an unknown house does nothing. Otherwise the full save runs, with its contact
     * sync and its node deletion at status 99.
     */
    public void updateTimestamp(String house_id, long timestamp){
        if(!StringUtil.isBlank(house_id)){
            House house = findById(house_id);
            if(house != null){
                house.setTimestamp(timestamp);
                this.save(house);
            }
        }
    }

    public House findById(String house_id){
        House house = null;
        if(StringUtil.isBlank(house_id))return house;
        // A cache hit is returned without checking the user; only the database query filters by
        // uid.
        if(getInCache(house_id) != null)house = (House) getInCache(house_id);
        else {
            QueryBuilder<House> qb = houseDao.queryBuilder();
            qb.where(HouseDao.Properties.House_id.eq(house_id), HouseDao.Properties.Uid.eq(UserStore.getUserId()));
            house = (House) unique(qb);
        }
        return house;
    }

    /**
     * Always queries the database and skips the in-memory cache, which is keyed by house id only.
     */
    public House findByFriendUid(String friend_uid){
        House house = null;
        if(StringUtil.isBlank(friend_uid))return house;
        QueryBuilder<House> qb = houseDao.queryBuilder();
        qb.where(
                HouseDao.Properties.Friend_uid.eq(friend_uid),
                HouseDao.Properties.Uid.eq(UserStore.getUserId())
        );
        house = (House) unique(qb);
        return house;
    }

    /**
     * Matches only a house with confirm status 1 and a status other than 99.
     */
    public House findConfirmedByFriend(String friend_uid){
        House house = null;
        if(StringUtil.isBlank(friend_uid))return house;
        QueryBuilder<House> qb = houseDao.queryBuilder();
        qb.where(
                HouseDao.Properties.Friend_uid.eq(friend_uid),
                HouseDao.Properties.Uid.eq(UserStore.getUserId()),
                HouseDao.Properties.Confirm_status.eq(1),
                HouseDao.Properties.Status.notEq(99)
        );
        house = (House) unique(qb);
        return house;
    }

    /**
     * Lists houses from other users that have confirm status 0 and a status other than 99, newest
     * first.
     */
    public List<House> listPending() {
        QueryBuilder<House> qb = houseDao.queryBuilder();
        qb.where(
                HouseDao.Properties.Friend_uid.isNotNull(),
                HouseDao.Properties.Friend_uid.notEq(UserStore.getUserId()),
                HouseDao.Properties.House_id.isNotNull(),
                HouseDao.Properties.Confirm_status.eq(0),
                HouseDao.Properties.Status.notEq(99),
                HouseDao.Properties.Uid.eq(UserStore.getUserId())
        ).orderDesc(HouseDao.Properties.Timestamp);
        List<House> list =  qb.list();
        if(list != null && list.size() > 0) {
            // The list is newest first, so the first element holds the largest timestamp, and the
            // stored time only ever rises while the list is non-empty. An empty list resets it to
            // 0.
            if(list.get(0).getTimestamp() > UserStore.getLastNewFriendTime()){
                UserStore.setLastNewFriendTime(list.get(0).getTimestamp());
            }
        }else{
            UserStore.setLastNewFriendTime(0);
            UserStore.setSyncPending(false);
        }

        // After this line the sync-pending flag is true only when at least one pending house was
        // found.
        UserStore.setSyncPending(list != null && list.size() > 0);

        return list;
    }

    /**
     * Houses from other users with status 98, in no fixed order.
     */
    public List<House> listPendingInvites() {
        QueryBuilder<House> qb = houseDao.queryBuilder();
        qb.where(
                HouseDao.Properties.Friend_uid.isNotNull(),
                HouseDao.Properties.Friend_uid.notEq(UserStore.getUserId()),
                HouseDao.Properties.House_id.isNotNull(),
                HouseDao.Properties.Status.eq(98),
                HouseDao.Properties.Uid.eq(UserStore.getUserId())
        );
        return qb.list();
    }



}
