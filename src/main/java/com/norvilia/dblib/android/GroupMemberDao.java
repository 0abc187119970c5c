/*
 * Maps GroupMember objects to and from the SQLite table GROUP_MEMBER through greenDAO's
 * AbstractDao, keyed by the Long _id column. createTable and dropTable manage the twenty-column
 * schema. bindValues copies an entity's fields into a prepared statement, and readKey and
 * readEntity copy a cursor row back out. One index scheme ties them together: column n in
 * createTable is Property ordinal n, cursor offset + n and statement parameter n + 1. Adding or
 * reordering a column therefore means changing all four places and the GroupMember constructor.
 * After an insert, updateKeyAfterInsert stores the generated row id in the entity.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MEMBER".
*/
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    /**
     * Table name for the library; it matches the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries the ordinal that doubles as the cursor offset, the Java type used
         * to read it, the field name, a primary-key flag (true only here) and the column name used
         * in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property MemberUid = new Property(2, String.class, "memberUid", false, "MEMBER_UID");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        public final static Property CommentShowStatus = new Property(4, Integer.class, "commentShowStatus", false, "COMMENT_SHOW_STATUS");
        public final static Property DisturbStatus = new Property(5, Integer.class, "disturbStatus", false, "DISTURB_STATUS");
        public final static Property Mobile = new Property(6, String.class, "mobile", false, "MOBILE");
        public final static Property MobileHideStatus = new Property(7, Integer.class, "mobileHideStatus", false, "MOBILE_HIDE_STATUS");
        public final static Property NickName = new Property(8, String.class, "nickName", false, "NICK_NAME");
        public final static Property Photo = new Property(9, String.class, "photo", false, "PHOTO");
        public final static Property RealName = new Property(10, String.class, "realName", false, "REAL_NAME");
        public final static Property Remark = new Property(11, String.class, "remark", false, "REMARK");
        public final static Property RequestMessage = new Property(12, String.class, "requestMessage", false, "REQUEST_MESSAGE");
        public final static Property Role = new Property(13, Integer.class, "role", false, "ROLE");
        public final static Property ScreenLockStatus = new Property(14, Integer.class, "screenLockStatus", false, "SCREEN_LOCK_STATUS");
        public final static Property UserStatus = new Property(15, Integer.class, "userStatus", false, "USER_STATUS");
        public final static Property InstallStatus = new Property(16, Integer.class, "installStatus", false, "INSTALL_STATUS");
        public final static Property EnterGroupTime = new Property(17, Long.class, "enterGroupTime", false, "ENTER_GROUP_TIME");
        public final static Property RefreshEnterTime = new Property(18, Long.class, "refreshEnterTime", false, "REFRESH_ENTER_TIME");
        /**
         * Ordinal 19 is the last column, so a full row spans cursor offsets offset to offset + 19
         * and bind indices 1 to 20.
         */
        public final static Property FirstEnterGroupTime = new Property(19, Long.class, "firstEnterGroupTime", false, "FIRST_ENTER_GROUP_TIME");
    }


    /**
     * Builds a DAO without a DaoSession; the other constructor also passes the session to
     * AbstractDao.
     */
    public GroupMemberDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating over an
        // existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so
        // inserting a NULL id makes SQLite assign a new id that is never reused. The other columns
        // have no NOT NULL constraint, so they accept missing fields.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MEMBER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'MEMBER_UID' TEXT," + // 2: memberUid
                "'GROUP_ID' TEXT," + // 3: groupId
                "'COMMENT_SHOW_STATUS' INTEGER," + // 4: commentShowStatus
                "'DISTURB_STATUS' INTEGER," + // 5: disturbStatus
                "'MOBILE' TEXT," + // 6: mobile
                "'MOBILE_HIDE_STATUS' INTEGER," + // 7: mobileHideStatus
                "'NICK_NAME' TEXT," + // 8: nickName
                "'PHOTO' TEXT," + // 9: photo
                "'REAL_NAME' TEXT," + // 10: realName
                "'REMARK' TEXT," + // 11: remark
                "'REQUEST_MESSAGE' TEXT," + // 12: requestMessage
                "'ROLE' INTEGER," + // 13: role
                "'SCREEN_LOCK_STATUS' INTEGER," + // 14: screenLockStatus
                "'USER_STATUS' INTEGER," + // 15: userStatus
                "'INSTALL_STATUS' INTEGER," + // 16: installStatus
                "'ENTER_GROUP_TIME' INTEGER," + // 17: enterGroupTime
                "'REFRESH_ENTER_TIME' INTEGER," + // 18: refreshEnterTime
                "'FIRST_ENTER_GROUP_TIME' INTEGER);"); // 19: firstEnterGroupTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MEMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMember entity) {
        // Resets every parameter to NULL first. The binds below skip null fields, so without this
        // a null field would keep whatever an earlier call bound at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unset id leaves parameter 1 NULL, which lets AUTOINCREMENT choose the key on insert;
        // a set id is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String memberUid = entity.getMemberUid();
        if (memberUid != null) {
            // Each parameter index is the Property ordinal plus one; MemberUid has ordinal 2 and
            // is bound at 3.
            stmt.bindString(3, memberUid);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }
 
        Integer commentShowStatus = entity.getCommentShowStatus();
        if (commentShowStatus != null) {
            // Integer fields such as commentShowStatus are widened to long for bindLong, since
            // SQLiteStatement has no int binder. Reading back uses getInt, which returns the same
            // value for anything that fit in an Integer.
            stmt.bindLong(5, commentShowStatus);
        }
 
        Integer disturbStatus = entity.getDisturbStatus();
        if (disturbStatus != null) {
            stmt.bindLong(6, disturbStatus);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            // mobile is stored as raw text; masking for display happens only in
            // GroupMember.getShowName.
            stmt.bindString(7, mobile);
        }
 
        Integer mobileHideStatus = entity.getMobileHideStatus();
        if (mobileHideStatus != null) {
            stmt.bindLong(8, mobileHideStatus);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(9, nickName);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(10, photo);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(11, realName);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
 
        String requestMessage = entity.getRequestMessage();
        if (requestMessage != null) {
            stmt.bindString(13, requestMessage);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            // role is stored as-is; GroupMember.isAdministor compares it with ROLE_HOST after it
            // is read back.
            stmt.bindLong(14, role);
        }
 
        Integer screenLockStatus = entity.getScreenLockStatus();
        if (screenLockStatus != null) {
            stmt.bindLong(15, screenLockStatus);
        }
 
        Integer userStatus = entity.getUserStatus();
        if (userStatus != null) {
            // A null userStatus is stored as NULL and read back as null, which
            // GroupMember.isAvailable treats as available.
            stmt.bindLong(16, userStatus);
        }
 
        Integer installStatus = entity.getInstallStatus();
        if (installStatus != null) {
            stmt.bindLong(17, installStatus);
        }
 
        Long enterGroupTime = entity.getEnterGroupTime();
        if (enterGroupTime != null) {
            stmt.bindLong(18, enterGroupTime);
        }
 
        Long refreshEnterTime = entity.getRefreshEnterTime();
        if (refreshEnterTime != null) {
            stmt.bindLong(19, refreshEnterTime);
        }
 
        Long firstEnterGroupTime = entity.getFirstEnterGroupTime();
        if (firstEnterGroupTime != null) {
            // Index 20 is the last parameter, matching the twentieth column,
            // FIRST_ENTER_GROUP_TIME.
            stmt.bindLong(20, firstEnterGroupTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a cursor whose GroupMember columns do not start at 0; a
        // NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // Creates a fresh entity through the twenty-argument constructor, skipping
        // Init.initGroupMember. Each column is tested with isNull first because getInt and getLong
        // would turn SQL NULL into 0.
        GroupMember entity = new GroupMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // memberUid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // commentShowStatus
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // disturbStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobile
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // mobileHideStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nickName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // photo
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // realName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // remark
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // requestMessage
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // role
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // screenLockStatus
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // userStatus
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // installStatus
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // enterGroupTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // refreshEnterTime
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19) // firstEnterGroupTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        // Refreshes an existing object in place, using the same offsets as the constructor-based
        // readEntity. It overwrites every field including the id, and sets a field to null where
        // the row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemberUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommentShowStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDisturbStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMobileHideStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setNickName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhoto(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRealName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRequestMessage(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRole(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setScreenLockStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setUserStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setInstallStatus(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setEnterGroupTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setRefreshEnterTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setFirstEnterGroupTime(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        // Writes the row id SQLite produced into the entity and returns it as the key, so an
        // entity inserted with a null id carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMember entity) {
        // A null entity gives a null key rather than an exception; otherwise the key is the
        // entity's id, which stays null until an insert or an explicit setId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true; GroupMember has setters for every column, which the in-place readEntity
        // and updateKeyAfterInsert depend on.
        return true;
    }
    
}
