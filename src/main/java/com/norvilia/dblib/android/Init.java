/*
 * Supplies default field values for new entity objects of the local database. Each static method
 * takes an already constructed bean and overwrites fields with defaults. Most stamp the current
 * user id from DbConfig.getOptions().getUid(), several set status codes to 0 or 1, and some set a
 * fresh random UUID as a local id or the current time in milliseconds. The only state is
 * DEFAULT_READ_STATUS, which the message-related methods read at call time. Node's no-argument
 * constructor calls initNode, so DbConfig options must be available before such a Node is created.
 */
package com.norvilia.dblib.android;

import android.os.Build;

import com.norvilia.dblib.config.DbConfig;

import java.util.UUID;

public class Init {

    /**
     * Read-state codes: 0 means read and 1 unread, as written into local_read_status fields.
     */
    public static final int READED = 0;
    public static final int UNREAD = 1;
    /**
     * Public, mutable and read on each call, so changing it affects only beans initialised
     * afterwards; it starts as READED.
     */
    public static int DEFAULT_READ_STATUS = READED;

    public static void initNode(Node bean) {
        // uid and publish_uid both receive the current user id.
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setStatus(0);
        bean.setUpload(1);
        // A new random UUID per call gives each node a distinct local id; node_id is left
        // untouched.
        bean.setNative_id(UUID.randomUUID().toString());
        bean.setEffectTime(0);
        bean.setSource(1);
        bean.setPost_type(0);
        // Milliseconds since the epoch at the moment of initialisation.
        bean.setTimestamp(System.currentTimeMillis());
        bean.setPublish_uid(DbConfig.getOptions().getUid());
        bean.setFrom_source(1);
        bean.setActiveNode(0);
        // from_house, from_group, lat and lon start as empty strings rather than null.
        bean.setFrom_house("");
        bean.setFrom_group("");
        bean.setLat("");
        bean.setLon("");
    }

    public static void initPhoto(Photo bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setPhoto_id(null);
        // Build.SERIAL is the device serial string reported by Android.
        bean.setDevice_token(Build.SERIAL);
        bean.setNative_id(UUID.randomUUID().toString());
        bean.setPhoto_size_status(1);
        bean.setWidth(0);
        bean.setHeight(0);
        bean.setPosition("");
        bean.setVideoAddr("");
        bean.setVideoUrl("");
        bean.setType(1);
        bean.setAttach_size(0);
    }

    public static void initNodePhoto(Node_Photo bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setStatus(0);
    }

    public static void initComment(Comment bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setSender_id(DbConfig.getOptions().getUid());
        bean.setStatus(0);
        // post_date is the current time in milliseconds.
        bean.setPost_date(System.currentTimeMillis());
    }

    public static void initContacts(Contacts bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setInstall_status(0);
        bean.setFriend_type(0);
        bean.setStatus(0);
        bean.setTimestamp(0L);
        bean.setFrom(0);
        bean.setHouseStatus(0);
        bean.setHouseConfirmStatus(0);
    }

    public static void initTagMap(TagMap bean) {
        bean.setUpdateTimestamp(System.currentTimeMillis());
        bean.setUid(DbConfig.getOptions().getUid());
    }

    public static void initNodeTag(NodeTag bean) {
        bean.setUpdateTimestamp(System.currentTimeMillis());
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setStatus(0);
    }

    public static void initPrivileges(Privileges bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        // Each call produces a new random privileges_id string.
        bean.setPrivileges_id(UUID.randomUUID().toString());
        bean.setStatus(0);
        bean.setEffectTime(0);
    }

    public static void initHouse(House bean) {
        bean.setComment_show_status(1);
        bean.setScreen_lock_status(1);
        bean.setStatus(1);
        bean.setOwner_uid(DbConfig.getOptions().getUid());
        bean.setUid(DbConfig.getOptions().getUid());
        // owner_uid and uid both get the current user, and native_house_id gets a new random UUID.
        bean.setNative_house_id(UUID.randomUUID().toString());
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setTimestamp(System.currentTimeMillis());
        bean.setComment_show_status(1);
        bean.setScreen_lock_status(1);
        // Sets the default request message text; createdTimestamp below is set to 0 while
        // timestamp above gets the current time.
        bean.setRequest_message("我创建一个2人空间，邀你加入");
        bean.setConfirm_status(1);
        bean.setCurrent_uid_mobile_hide_status(1);
        bean.setFriend_uid_mobile_hide_status(1);
        bean.setCreatedTimestamp(0L);
    }

    public static void initNodeMsg(NodeMsg bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setNative_nodemsg_id(UUID.randomUUID().toString());
        // Uses whatever DEFAULT_READ_STATUS holds at this call.
        bean.setLocal_read_status(DEFAULT_READ_STATUS);
        bean.setSource(1);
        bean.setUpdateRead(true);
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setType(0);
    }

    public static void initNode_NodeMsg(Node_NodeMsg bean) {
        bean.setLocal_read_status(DEFAULT_READ_STATUS);
        bean.setUid(DbConfig.getOptions().getUid());
    }

    public static void initAccount(Account bean) {
        // The two currentTimeMillis calls are separate, so lastTimestamp can end up a millisecond
        // later than firstTimestamp.
        bean.setFirstTimestamp(System.currentTimeMillis());
        bean.setLastTimestamp(System.currentTimeMillis());
        bean.setStatus(0);
    }

    public static void initThirdAccount(ThirdAccount bean) {
        bean.setStatus(0);
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setLoginType(0);
    }

    public static void initGroup(Group bean) {
        bean.setStatus(0);
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setTimestamp(System.currentTimeMillis());
        // timestamp and createTime come from two separate clock reads and can differ slightly.
        bean.setCreateTime(System.currentTimeMillis());
        bean.setGroupMsgSize(0);
    }

    public static void initGroupMsg(GroupMsg bean) {
        bean.setStatus(0);
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setUpdateRead(true);
        bean.setLocal_read_status(DEFAULT_READ_STATUS);
        bean.setEffectTime(0);
        bean.setType(0);
        bean.setSource(1);
        bean.setNodeTimestamp(0L);
    }

    public static void initNodeGroupMsg(Node_GroupMsg bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setLocal_read_status(DEFAULT_READ_STATUS);
    }

    public static void initGroupMember(GroupMember bean) {
        bean.setUid(DbConfig.getOptions().getUid());
        bean.setRole(1);
        bean.setCommentShowStatus(1);
        bean.setDisturbStatus(0);
        bean.setMobileHideStatus(0);
        bean.setScreenLockStatus(1);
        bean.setUserStatus(0);
        bean.setEnterGroupTime(0L);
        bean.setFirstEnterGroupTime(0L);
        bean.setRefreshEnterTime(0L);
    }
}
