/*
 * Gson-filled group record. toGroup copies the group's own fields into a new dblib Group, while
 * the member list stays here for callers to store separately.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.dblib.android.Group;
import com.norvilia.withme.model.GsonBean;

import java.util.List;

/**
 * Group as received from the server (delta "groups", GROUP_BUILD/JOIN answers), with its members.
 */
public class UGroup extends GsonBean {
    public String groupId;
    public String groupName;
    public String groupBackground;
    public int status;
    public long createTime;
    public List<UMember> users;

    public Group toGroup() {
        // users is not copied, so saving the returned Group alone stores no members.
        Group group = new Group();
        group.setGroupId(groupId);
        group.setGroupName(groupName);
        group.setGroupBackground(groupBackground);
        group.setStatus(status);
        group.setCreateTime(createTime);
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<UMember> getUsers() {
        return users;
    }
}
