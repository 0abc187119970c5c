/*
 * Maps GroupMsg entities to the GROUP_MSG SQLite table for greenDAO's AbstractDao: it creates and
 * drops the table, binds entity fields into prepared statements, and rebuilds entities from cursor
 * rows. Properties, the CREATE TABLE text, bindValues and both readEntity methods share one fixed
 * position per column. A column is bound at its ordinal plus one, because statement parameters
 * start at 1, and is read at the cursor offset plus its ordinal. An insert leaves a null id
 * unbound so SQLite generates it, and updateKeyAfterInsert stores that row id back into the entity
 * as the Long key that getKey and readKey return.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_MSG".
*/
public class GroupMsgDao extends AbstractDao<GroupMsg, Long> {

    /**
     * createTable and dropTable spell the table name literally rather than reading this constant,
     * so a rename has to change all three.
     */
    public static final String TABLENAME = "GROUP_MSG";

    /**
     * Properties of entity GroupMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its column index. Example: GroupMsgId has ordinal 3, is bound
         * at parameter 4 and is read from cursor offset + 3. Ordinal 0 is the primary key column
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupMsgId = new Property(3, String.class, "groupMsgId", false, "GROUP_MSG_ID");
        public final static Property EffectTime = new Property(4, Integer.class, "effectTime", false, "EFFECT_TIME");
        public final static Property SenderUid = new Property(5, String.class, "senderUid", false, "SENDER_UID");
        public final static Property GroupName = new Property(6, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property ShowTimestamp = new Property(9, Long.class, "showTimestamp", false, "SHOW_TIMESTAMP");
        public final static Property Message = new Property(10, String.class, "message", false, "MESSAGE");
        public final static Property Source = new Property(11, Integer.class, "source", false, "SOURCE");
        public final static Property Local_read_status = new Property(12, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
        /**
         * Declared Boolean, but its column is INTEGER holding 1 or 0.
         */
        public final static Property UpdateRead = new Property(13, Boolean.class, "updateRead", false, "UPDATE_READ");
        public final static Property NodeTimestamp = new Property(14, Long.class, "nodeTimestamp", false, "NODE_TIMESTAMP");
    }


    public GroupMsgDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao along with the config; the single-argument constructor
     * omits it.
     */
    public GroupMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite issue ids that are never reused after rows are
        // deleted. All other columns are nullable with no defaults, which fits the null-skipping
        // binds below.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_MSG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_ID' TEXT," + // 2: groupId
                "'GROUP_MSG_ID' TEXT," + // 3: groupMsgId
                "'EFFECT_TIME' INTEGER," + // 4: effectTime
                "'SENDER_UID' TEXT," + // 5: senderUid
                "'GROUP_NAME' TEXT," + // 6: groupName
                "'STATUS' INTEGER," + // 7: status
                "'TYPE' INTEGER," + // 8: type
                "'SHOW_TIMESTAMP' INTEGER," + // 9: showTimestamp
                "'MESSAGE' TEXT," + // 10: message
                "'SOURCE' INTEGER," + // 11: source
                "'LOCAL_READ_STATUS' INTEGER," + // 12: local_read_status
                "'UPDATE_READ' INTEGER," + // 13: updateRead
                "'NODE_TIMESTAMP' INTEGER);"); // 14: nodeTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMsg entity) {
        // The compiled statement is reused across entities, so the previous entity's bindings are
        // cleared first. A null field is then simply not bound and is written as SQL NULL rather
        // than as a leftover value.
        stmt.clearBindings();
 
        // A null id is left unbound, so the INTEGER PRIMARY KEY receives a generated value on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
 
        String groupMsgId = entity.getGroupMsgId();
        if (groupMsgId != null) {
            stmt.bindString(4, groupMsgId);
        }
 
        // Integer fields are widened to long for bindLong, and SQLite stores all of them as
        // INTEGER.
        Integer effectTime = entity.getEffectTime();
        if (effectTime != null) {
            stmt.bindLong(5, effectTime);
        }
 
        String senderUid = entity.getSenderUid();
        if (senderUid != null) {
            stmt.bindString(6, senderUid);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(7, groupName);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
 
        Long showTimestamp = entity.getShowTimestamp();
        if (showTimestamp != null) {
            stmt.bindLong(10, showTimestamp);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(12, source);
        }
 
        Integer local_read_status = entity.getLocal_read_status();
        if (local_read_status != null) {
            stmt.bindLong(13, local_read_status);
        }
 
        Boolean updateRead = entity.getUpdateRead();
        if (updateRead != null) {
            // Booleans are stored as numbers. Example: true binds 1 at parameter 14, which
            // readEntity turns back into true through getShort(...) != 0.
            stmt.bindLong(14, updateRead ? 1L: 0L);
        }
 
        Long nodeTimestamp = entity.getNodeTimestamp();
        if (nodeTimestamp != null) {
            stmt.bindLong(15, nodeTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, the same position as _id in the table; a NULL
        // there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupMsg readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity through the full constructor, so Init.initGroupMsg is not applied
        // and NULL columns become null fields. The offset is added to every index, so the entity's
        // columns can start at any cursor position. Any non-zero UPDATE_READ value reads as true,
        // while a NULL stays null rather than becoming false.
        GroupMsg entity = new GroupMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupMsgId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // effectTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // senderUid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // groupName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // showTimestamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // message
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // source
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // local_read_status
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // updateRead
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // nodeTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMsg entity, int offset) {
        // Refreshes an existing entity in place, using the same column positions as the
        // constructor-based readEntity. Every field is overwritten, including the id, and NULL
        // columns set fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupMsgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEffectTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSenderUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setShowTimestamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSource(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLocal_read_status(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setUpdateRead(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setNodeTimestamp(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupMsg entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so that later updates and deletes find
        // the row, and returns the same value as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMsg entity) {
        // A null entity yields a null key rather than an exception; an entity whose id was never
        // set also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated.
        return true;
    }
    
}
