/*
 * Keeps the user's own avatar, nickname and saved user records in line with UserStore and the
 * local database helpers.
 */
package com.norvilia.withme.utils;

import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.db.UserDbHelper;

public class UserConfigUtil {

    /**
     * Despite its name, this stores logoUrl as the avatar. UserStore is written before
     * refreshSelfInfo is called on the group member helper.
     */
    public static void clearConfigValue(String logoUrl) {
        UserStore.setAvatar(logoUrl);
        GroupMemberDbHelper.getInstance(AppInitializer.appContext).refreshSelfInfo();
    }

    /**
     * Stores the nickname in UserStore, then calls refreshSelfInfo, in the same order as for the
     * avatar.
     */
    public static void setConfigValue(String nickName) {
        UserStore.setNickName(nickName);
        GroupMemberDbHelper.getInstance(AppInitializer.appContext).refreshSelfInfo();
    }

    /**
     * Copies six fields of a group member into a new User, with the member uid as the user uid,
     * and saves it through UserDbHelper.
     */
    public static void saveMemberAsUser(GroupMember member) {
        User user = new User();
        user.setUid(member.getMemberUid());
        user.setPhoto(member.getPhoto());
        user.setReal_name(member.getRealName());
        user.setNick(member.getNickName());
        user.setMobile(member.getMobile());
        user.setRemark(member.getRemark());
        UserDbHelper.getInstance(AppInitializer.appContext).saveUser(user);
    }

}
