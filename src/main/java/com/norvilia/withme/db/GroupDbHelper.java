/*
 * Stores the user's groups keyed by groupId, pairing GroupDao with the inherited cache. saveGroup
 * takes the row id from any stored group with the same groupId, then updates or inserts and
 * caches; updateTimestamp reuses that path. Lookups check the cache first, and queries always
 * limit rows to the current user's Uid.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupDbHelper extends BaseDbHelper<Group> {
    private static GroupDbHelper instance;
    private GroupDao groupDao;

    @Override
    public void save(Group bean) {
        saveGroup(bean);
    }

    @Override
    public String getUniqueKey(Group bean) {
        return groupKey(bean);
    }


    private GroupDbHelper(Context context) {
        super(context);
    }

    public String groupKey(Group bean) {
        return bean.getGroupId();
    }

    public static GroupDbHelper getInstance(Context context) {

        if (instance == null || instance.groupDao == null) {
            synchronized (GroupDbHelper.class) {
                if (instance == null || instance.groupDao == null) {
                    instance = new GroupDbHelper(context);

                    instance.groupDao = instance.getSession().getGroupDao();
                }
            }
        }
        return instance;
    }

    public void saveGroup(Group Group) {
        if (Group == null) {
            return;
        }

        // An id of 0 counts as unsaved, just like null. When no stored match exists, the id is
        // reset to null, so a bean arriving with 0 is inserted rather than sent to update.
        if (Group.getId() == null || Group.getId() == 0) {
            Group temp = findByGroupId(Group.getGroupId());
            if (temp != null) {
                Group.setId(temp.getId());
            } else {
                Group.setId(null);
            }
        }

        if (Group.getId() == null) {
            groupDao.insertOrReplace(Group);
        } else {
            groupDao.update(Group);
        }
        super.save(Group);
    }


    /**
     * Groups below status 90 that belong to the current user, most recent timestamp first.
     */
    public List<Group> listActiveGroups() {
        QueryBuilder<Group> qb = groupDao.queryBuilder();
        qb.where(GroupDao.Properties.Status.lt(90), GroupDao.Properties.Uid.eq(UserStore.getUserId())).orderDesc(GroupDao.Properties.Timestamp);
        return qb.list();
    }


    public Group findByGroupId(String groupId) {
        if (StringUtil.isBlank(groupId)) {
            return null;
        }

        if (getInCache(groupId) != null) {
            return getInCache(groupId);
        }

        QueryBuilder<Group> qb = groupDao.queryBuilder();
        qb.where(GroupDao.Properties.GroupId.eq(groupId), GroupDao.Properties.Uid.eq(UserStore.getUserId()));

        return unique(qb);

    }

    /**
     * 更新时间戳
     */
    public void updateTimestamp(String groupId, long timestamp) {
        if (StringUtil.isBlank(groupId)) {
            return;
        }
        // Unknown group ids are ignored and nothing is created.
        Group group = findByGroupId(groupId);
        if (group != null) {
            group.setTimestamp(timestamp);
            saveGroup(group);
        }
    }
}
