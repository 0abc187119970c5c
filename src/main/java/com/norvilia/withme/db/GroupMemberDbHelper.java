/*
 * Stores group memberships, each identified by its group id and member uid joined into one string
 * key for the inherited cache. saveMember merges with any stored row for the same pair and writes
 * only when isSameBean reports a difference. After a write it mirrors the member into user data
 * through UserConfigUtil. Queries limit rows to the current user's Uid and treat UserStatus below
 * 90 as active. refreshSelfInfo pushes the user's current profile from UserStore into each of
 * their own membership rows through saveMember.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.GroupMemberDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.UserConfigUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDbHelper extends BaseDbHelper<GroupMember> {
    private static GroupMemberDbHelper instance;
    private GroupMemberDao groupMemberDao;

    @Override
    public void save(GroupMember bean) {
        saveMember(bean);
    }

    @Override
    public String getUniqueKey(GroupMember bean) {
        return memberKey(bean);
    }

    private GroupMemberDbHelper(Context context) {
        super(context);
    }

    /**
     * Plain concatenation: group g1 and member u2 give the key g1u2. findByGroupAndUid builds its
     * cache key the same way.
     */
    public String memberKey(GroupMember bean) {
        return bean.getGroupId() + bean.getMemberUid();
    }

    public static GroupMemberDbHelper getInstance(Context context) {

        if (instance == null || instance.groupMemberDao == null) {
            synchronized (GroupMemberDbHelper.class) {
                if (instance == null || instance.groupMemberDao == null) {
                    instance = new GroupMemberDbHelper(context);

                    instance.groupMemberDao = instance.getSession().getGroupMemberDao();
                }
            }
        }
        return instance;
    }

    public void saveMember(GroupMember GroupMember) {
        // Both the group id and the member uid are required; otherwise nothing is stored.
        if (GroupMember == null || StringUtil.isBlank(GroupMember.getGroupId()) || StringUtil.isBlank(GroupMember.getMemberUid())) {
            return;
        }

        GroupMember temp = null;
        if (GroupMember.getId() == null) {
            temp = findByGroupAndUid(GroupMember.getGroupId(), GroupMember.getMemberUid());
            if (temp != null) {
                // Keeps the later refresh-enter time of the incoming and stored rows; for example,
                // 500 against a stored 800 saves 800.
                GroupMember.setRefreshEnterTime(Math.max(GroupMember.getRefreshEnterTime(), temp.getRefreshEnterTime()));
                GroupMember.setId(temp.getId());
            }
        }

        // When the bean already has an id, no lookup runs and temp stays null, so isSameBean
        // returns false and the write goes ahead.
        if (!isSameBean(temp, GroupMember)) {
            if (GroupMember.getId() == null) {
                groupMemberDao.insertOrReplace(GroupMember);
            } else {
                groupMemberDao.update(GroupMember);
            }
            super.save(GroupMember);

            // Runs only after a write, so a skipped save leaves user data untouched.
            UserConfigUtil.saveMemberAsUser(GroupMember);
        }
    }


    public List<GroupMember> listMembersByGroup(String groupId) {
        if (StringUtil.isBlank(groupId)) {
            // A blank id gives an empty list here, while listOtherMembers returns null.
            return new ArrayList<GroupMember>();
        }

        QueryBuilder<GroupMember> qb = groupMemberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.UserStatus.lt(90), GroupMemberDao.Properties.Uid.eq(UserStore.getUserId()));
        return qb.list();
    }

    /**
     * Copies the nick name, mobile and avatar from UserStore into every row where the current user
     * is the member. These rows already carry ids, so saveMember writes each one.
     */
    public void refreshSelfInfo() {

        QueryBuilder<GroupMember> qb = groupMemberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.MemberUid.eq(UserStore.getUserId()), GroupMemberDao.Properties.Uid.eq(UserStore.getUserId()));
        List<GroupMember> selfInfos = qb.list();

        int size = selfInfos == null ? 0 : selfInfos.size();
        for (int i = 0; i < size; i++) {
            GroupMember member = selfInfos.get(i);
            member.setNickName(UserStore.getNickName());
            member.setMobile(UserStore.getMobile());
            member.setPhoto(UserStore.getAvatar());

            saveMember(member);
        }
    }

    public GroupMember findSelf(String groupId) {
        return findByGroupAndUid(groupId, UserStore.getUserId());
    }

    /**
     * Copies listOtherMembers into a new ArrayList, so the current user is left out and a blank id
     * yields an empty list rather than null.
     */
    public ArrayList<GroupMember> listGroupMembers(String groupId) {
        List<GroupMember> memberList = listOtherMembers(groupId);
        ArrayList<GroupMember> result = new ArrayList<GroupMember>();
        if (memberList != null) {
            for (GroupMember member : memberList) {
                result.add(member);
            }
        }
        return result;
    }

    public GroupMember findByGroupAndUid(String groupId, String memberId) {
        if (StringUtil.isBlank(groupId)) {
            return null;
        }

        // A null memberId still forms a key, since string concatenation turns it into the text
        // null.
        if (getInCache(groupId + memberId) != null) {
            return getInCache(groupId + memberId);
        }

        QueryBuilder<GroupMember> qb = groupMemberDao.queryBuilder();
        qb.where(GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.MemberUid.eq(memberId)
                , GroupMemberDao.Properties.Uid.eq(UserStore.getUserId()));

        return unique(qb);

    }


    public List<GroupMember> listOtherMembers(String groupId) {
        if (StringUtil.isBlank(groupId)) {
            return null;
        }

        QueryBuilder<GroupMember> qb = groupMemberDao.queryBuilder();
        // Other active members of the group, most recent RefreshEnterTime first.
        qb.where(GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.MemberUid.notEq(UserStore.getUserId()), GroupMemberDao.Properties.Uid.eq(UserStore.getUserId()), GroupMemberDao.Properties.UserStatus.lt(90)).
                orderDesc(GroupMemberDao.Properties.RefreshEnterTime);
        return qb.list();
    }
}
