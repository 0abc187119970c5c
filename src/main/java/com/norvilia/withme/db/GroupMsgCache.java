/*
 * Keeps group message records for the current user in the database and in the in-memory cache of
 * BaseDbHelper, where each record's key is its group message id. A singleton is created on first
 * use and holds the greenDAO GroupMsgDao. A lookup by id checks the in-memory cache first, while
 * every list query goes to the database and filters by the current user id. save takes the row id
 * of a stored copy so that an incoming copy updates that row instead of adding a second one.
 * updateStatus and markRead both write through save, and markRead also clears unread flags on
 * related node rows held by GroupMsgDbHelper. The list methods turn rows into view models and
 * day-grouped timeline items inside one session transaction.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.dblib.android.GroupMsgDao;
import com.norvilia.dblib.android.Node_GroupMsg;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemDataDay;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMsgCache extends BaseDbHelper {

    /**
     * Shared singleton, rebuilt by getInstance whenever it is null or its DAO is null.
     */
    private static GroupMsgCache instance;

    /**
     * Set by getInstance right after construction and null until then, so a direct constructor
     * call gives a helper that cannot query.
     */
    private GroupMsgDao groupMsgDao;

    @Override
    public void save(BaseBean bean) {
        save((GroupMsg) bean);
    }

    @Override
    public String getUniqueKey(BaseBean bean) {
        // The base helper's cache uses the group message id as the key, so two objects with the
        // same id share one cache entry.
        return keyOf((GroupMsg) bean);
    }

    private GroupMsgCache(Context context) {
        super(context);
    }

    public String keyOf(GroupMsg groupMsg){
        return groupMsg.getGroupMsgId();
    }

    public static GroupMsgCache getInstance(Context context) {
        // The check runs again inside the lock, so threads that pass the first check together
        // still build only one instance; the context from the first call is the one kept.
        if (instance == null || instance.groupMsgDao == null) {
            synchronized (GroupMsgCache.class) {
                if (instance == null || instance.groupMsgDao == null) {
                    instance = new GroupMsgCache(context);
                    instance.groupMsgDao = instance.getSession().getGroupMsgDao();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing on null.
     */
    public void save(GroupMsg groupMsg) {
        if (groupMsg != null) {
            // An incoming copy without a row id takes the id of the stored record with the same
            // group message id, found in the cache or the database. The update below then hits
            // that row, and only a message with no stored record goes to insertOrReplace.
            if (groupMsg.getId() == null) {
                GroupMsg dbItem = findByGroupMsgId(groupMsg.getGroupMsgId());
                if (dbItem != null) groupMsg.setId(dbItem.getId());
            }
            if (groupMsg.getId() == null) groupMsgDao.insertOrReplace(groupMsg);
            else groupMsgDao.update(groupMsg);
            super.save(groupMsg);
        }
    }



    /**
     * 更新消息的状态，状态大于 90 时同时清除本地未读标记
     */
    public void updateStatus(String groupMsgId, int status) {
        GroupMsg groupMsg = findByGroupMsgId(groupMsgId);
        // Writes only when the status really changes, and a stored null status counts as a change.
        // For example, with a stored status of 10 and a new status of 99, the status becomes 99;
        // since 99 > 90, the local read flag is set to 0 and the record is saved.
        if (groupMsg != null && (groupMsg.getStatus() == null || groupMsg.getStatus().intValue() != status)) {
            groupMsg.setStatus(status);
            if (status > 90) groupMsg.setLocal_read_status(0);
            this.save(groupMsg);
        }
    }

    public void markRead(String groupMsgId){
        GroupMsg groupMsg = findByGroupMsgId(groupMsgId);
        // Acts only when the local read flag is exactly 1, so a record that is already read, or
        // whose flag is null, causes no write and no node update.
        if(groupMsg != null && groupMsg.getLocal_read_status() != null && groupMsg.getLocal_read_status().intValue() == 1){
            groupMsg.setLocal_read_status(0);
            groupMsg.setUpdateRead(true);
            this.save(groupMsg);

            GroupMsgDbHelper groupMsgDbHelper = GroupMsgDbHelper.getInstance(getContext());
            // Related node rows that are still unread get their flag cleared and are saved one at
            // a time.
            List<Node_GroupMsg> groupMsgList = groupMsgDbHelper.listUnreadByGroupMsgId(groupMsg.getGroupMsgId());
            if(groupMsgList != null){
                for(Node_GroupMsg item : groupMsgList){
                    item.setLocal_read_status(0);
                    groupMsgDbHelper.saveGroupMsg(item);
                }
            }
        }

        // Runs apart from the read branch above. A message with a positive effect time and a
        // status below 90 is moved to status 99 through updateStatus, which also zeroes its read
        // flag. For example, effectTime 30 with status 10 becomes status 99.
        if(groupMsg != null && groupMsg.getEffectTime() != null && groupMsg.getEffectTime().intValue() > 0
                && groupMsg.getStatus() != null && groupMsg.getStatus().intValue() < 90)
            updateStatus(groupMsgId, 99);
    }

    public void markAllRead(String groupId){
        // A beforeTime of 0 matches every message with a status below 90 and a non-negative show
        // timestamp. Each one is marked read in turn, with its own lookup and save.
        List<GroupMsg> list = listRecent(groupId, 0);
        for(int i = 0; list != null && i< list.size(); i++){
            markRead(list.get(i).getGroupMsgId());
        }
    }

    public GroupMsg findByGroupMsgId(String groupMsgId) {
        GroupMsg groupMsg = null;
        // A blank id returns null without touching the cache or the database.
        if (StringUtil.isBlank(groupMsgId)) return groupMsg;
        // A cache hit is returned as it is; only the database query below filters by the current
        // user.
        if (getInCache(groupMsgId) != null) groupMsg = (GroupMsg) getInCache(groupMsgId);
        else {
            QueryBuilder<GroupMsg> qb = groupMsgDao.queryBuilder();
            qb.where(GroupMsgDao.Properties.GroupMsgId.eq(groupMsgId), GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()));
            groupMsg = (GroupMsg) unique(qb);
        }
        return groupMsg;
    }


    public List<GroupMsg> findByGroupId(String group_id){
        // A blank group id returns null rather than an empty list, so callers must check for it.
        if(StringUtil.isBlank(group_id))return null;
        QueryBuilder<GroupMsg> qb = groupMsgDao.queryBuilder();
        qb.where(
                GroupMsgDao.Properties.GroupId.eq(group_id),
                GroupMsgDao.Properties.Uid.eq(UserStore.getUserId())
        ).orderDesc(GroupMsgDao.Properties.ShowTimestamp);
        // Holds messages of every status, newest first by show timestamp.
        return qb.list();
    }


    /**
     * beforeTime is a lower bound here: the list holds messages at or after it with a status below
     * 90, newest first.
     */
    public List<GroupMsg> listRecent(String group_id, long beforeTime){
        if(StringUtil.isBlank(group_id))return null;
        QueryBuilder<GroupMsg> qb = groupMsgDao.queryBuilder();
        qb.where(
                GroupMsgDao.Properties.GroupId.eq(group_id),
                GroupMsgDao.Properties.Status.lt(90),
                GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()),
                GroupMsgDao.Properties.ShowTimestamp.ge(beforeTime)
        ).orderDesc(GroupMsgDao.Properties.ShowTimestamp);
        return qb.list();
    }


    public List<WMGroupMsg> listRecentModels(String group_id, long beforeTime){
        if(StringUtil.isBlank(group_id))return null;
        QueryBuilder<GroupMsg> qb = groupMsgDao.queryBuilder();
        qb.where(
                GroupMsgDao.Properties.GroupId.eq(group_id),
                GroupMsgDao.Properties.Status.lt(90),
                GroupMsgDao.Properties.ShowTimestamp.ge(beforeTime),
                GroupMsgDao.Properties.Uid.eq(UserStore.getUserId())
        ).orderDesc(GroupMsgDao.Properties.ShowTimestamp);
        final List<GroupMsg> results = qb.list();

        // Each row is converted inside one session transaction, and rows that ModelConverter turns
        // into null are dropped.
        return getSession().callInTxNoException(() -> {
            List<WMGroupMsg> models = new ArrayList<>();
            for(int i  = 0 ; i < results.size(); i ++){
                WMGroupMsg model = ModelConverter.toWMGroupMsg(getContext(), results.get(i));
                if(model != null){
                    models.add(model);
                }
            }
            return models;
        });
    }

    /**
     * A null list gives null. Otherwise each row is converted, null results are dropped, and
     * ModelConverter.buildGroupItems builds the items inside one transaction.
     */
    public List<ItemData> toItems(List<GroupMsg> list){
        if(list == null) return null;
        return getSession().callInTxNoException(() -> {
            List<WMGroupMsg> models = new ArrayList<>();
            for(int i  = 0 ; i < list.size(); i ++){
                WMGroupMsg model = ModelConverter.toWMGroupMsg(getContext(), list.get(i));
                if(model != null){
                    models.add(model);
                }
            }
            return ModelConverter.buildGroupItems(models);
        });
    }

    public List<ItemDataDay> groupByDay(List<GroupMsg> list){

        List<ItemData> itemDatas = toItems(list);
        // A null input gives an empty list here, unlike toItems, which returns null.
        if(itemDatas == null) return new ArrayList<>();

        // Sorts newest first by publish time. Collections.sort is stable, so items with equal
        // times keep the order buildGroupItems gave them.
        Collections.sort(itemDatas, (ItemData o1, ItemData o2) -> {
            if(o1.getPublishTime() == o2.getPublishTime()) return 0;
            return o1.getPublishTime() > o2.getPublishTime() ? -1 : 1;
        });

        List<ItemDataDay> dayItems = new ArrayList<>();
        int i = 0 ;
        while (i < itemDatas.size()) {
            // The day key is the first 10 characters of the formatted publish date-time, and items
            // match when their keys are equal.
            String day = StringUtil.substringRange(DateUtils.formatDateTime(itemDatas.get(i).getPublishTime()), 0,10);
            List<ItemData> dayList = new ArrayList<>();
            // Takes the current item, then keeps taking the following items while their day key
            // matches. Because the list is sorted, each day forms one run; for example, items on
            // days A, A, B give groups of 2 and 1.
            do{
                dayList.add(itemDatas.get(i++));
            }while(i < itemDatas.size() && day.equals(StringUtil.substringRange(DateUtils.formatDateTime(itemDatas.get(i).getPublishTime()), 0,10)));
            if(dayList.size() > 0) dayItems.add(new ItemDataDay(day, dayList));
        }
        return dayItems;
    }


}
