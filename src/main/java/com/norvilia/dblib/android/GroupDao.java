/*
 * Maps Group objects to and from the SQLite table GROUP through greenDAO's AbstractDao, keyed by
 * the Long _id column. createTable and dropTable manage the schema, and bindValues writes an
 * entity's fields into a prepared statement by 1-based parameter index. readKey and readEntity
 * read the fields back from a cursor, starting at an offset the caller supplies. The column order
 * in createTable, the Property ordinals, the bind indices and the cursor offsets must all agree:
 * column n is Property ordinal n, cursor offset + n and bind index n + 1. After an insert,
 * updateKeyAfterInsert writes the generated row id back into the entity.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUP".
*/
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * Table name for the library; it equals the name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which readEntity uses as the cursor offset; true
         * marks the only primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupBackground = new Property(3, String.class, "groupBackground", false, "GROUP_BACKGROUND");
        public final static Property GroupName = new Property(4, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(6, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property GroupMsgSize = new Property(7, Integer.class, "groupMsgSize", false, "GROUP_MSG_SIZE");
        public final static Property CreateTime = new Property(8, Long.class, "createTime", false, "CREATE_TIME");
    }


    /**
     * Builds a DAO without a DaoSession; the second constructor also passes the session on to
     * AbstractDao.
     */
    public GroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP is an SQL keyword, so the table name is quoted. _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, which makes SQLite assign a fresh, never-reused row id when a NULL id is
        // inserted.
        db.execSQL("CREATE TABLE " + constraint + "'GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_ID' TEXT," + // 2: groupId
                "'GROUP_BACKGROUND' TEXT," + // 3: groupBackground
                "'GROUP_NAME' TEXT," + // 4: groupName
                "'STATUS' INTEGER," + // 5: status
                "'TIMESTAMP' INTEGER," + // 6: timestamp
                "'GROUP_MSG_SIZE' INTEGER," + // 7: groupMsgSize
                "'CREATE_TIME' INTEGER);"); // 8: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The name is quoted for the same keyword reason as in createTable; without IF EXISTS,
        // dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is then written as NULL, rather than as a value left from an earlier bind on this
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound and therefore NULL, letting the AUTOINCREMENT key generate the
        // id on insert.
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
 
        String groupBackground = entity.getGroupBackground();
        if (groupBackground != null) {
            stmt.bindString(4, groupBackground);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(5, groupName);
        }
 
        Integer status = entity.getStatus();
        // Integer fields are widened to long because SQLiteStatement binds integers only as long
        // values.
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }
 
        Integer groupMsgSize = entity.getGroupMsgSize();
        if (groupMsgSize != null) {
            stmt.bindLong(8, groupMsgSize);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(9, createTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null rather than 0 when _id is NULL, so a missing key stays distinguishable from
        // key 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Builds a new Group through the nine-argument constructor, so Init.initGroup is not run.
        // Each column is tested with isNull first because getInt and getLong would turn SQL NULL
        // into 0.
        Group entity = new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupBackground
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupName
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timestamp
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // groupMsgSize
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // createTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Overwrites every field of an existing entity in place, including its id, using the same
        // offsets as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupBackground(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setGroupMsgSize(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // Copies the row id SQLite generated into the entity, so that object carries its key
        // afterwards; the returned value is that same id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Group entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true; every column of Group has a setter, which the in-place readEntity and
        // updateKeyAfterInsert rely on.
        return true;
    }
    
}
