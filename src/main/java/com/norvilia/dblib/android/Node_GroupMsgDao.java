/*
 * Maps Node_GroupMsg objects to rows of NODE__GROUP_MSG through greenDAO's AbstractDao, which
 * calls these hooks during inserts, loads and refreshes. The ordinals in Properties set the shared
 * layout: column n of the CREATE TABLE, statement parameter n+1 in bindValues, and cursor column
 * offset+n in both readEntity methods. After an insert, updateKeyAfterInsert copies the generated
 * rowid into the entity, so getKey can identify it later. createTable makes only the table and no
 * secondary index.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE__GROUP_MSG".
*/
public class Node_GroupMsgDao extends AbstractDao<Node_GroupMsg, Long> {

    public static final String TABLENAME = "NODE__GROUP_MSG";

    /**
     * Properties of entity Node_GroupMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The single primary-key property; _id is declared INTEGER PRIMARY KEY AUTOINCREMENT, so
         * it is the SQLite rowid and is never reused after a delete.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property GroupMsgId = new Property(2, String.class, "groupMsgId", false, "GROUP_MSG_ID");
        public final static Property Node_id = new Property(3, String.class, "node_id", false, "NODE_ID");
        public final static Property Native_node_id = new Property(4, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        /**
         * A boxed Integer, so that a missing value maps to a NULL column; it is bound with
         * bindLong and read with getInt.
         */
        public final static Property Local_read_status = new Property(5, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
    }


    public Node_GroupMsgDao(DaoConfig config) {
        super(config);
    }
    
    public Node_GroupMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, calling this when the table already exists throws; with true, it
        // does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NODE__GROUP_MSG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_MSG_ID' TEXT," + // 2: groupMsgId
                "'NODE_ID' TEXT," + // 3: node_id
                "'NATIVE_NODE_ID' TEXT," + // 4: native_node_id
                "'LOCAL_READ_STATUS' INTEGER);"); // 5: local_read_status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE__GROUP_MSG'";
        // The caller chooses whether a missing table is an error, in which case execSQL throws, or
        // is ignored.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node_GroupMsg entity) {
        // Clears all parameters to NULL first, because the statement may be reused; a field that
        // is null is then simply not bound and is stored as NULL. A null id therefore lets SQLite
        // pick the next rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String groupMsgId = entity.getGroupMsgId();
        if (groupMsgId != null) {
            stmt.bindString(3, groupMsgId);
        }
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(4, node_id);
        }
 
        String native_node_id = entity.getNative_node_id();
        if (native_node_id != null) {
            stmt.bindString(5, native_node_id);
        }
 
        Integer local_read_status = entity.getLocal_read_status();
        if (local_read_status != null) {
            // Slot 6 is ordinal 5 plus one, since SQLiteStatement parameters start at 1.
            stmt.bindLong(6, local_read_status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull before getLong keeps a NULL key as null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Node_GroupMsg readEntity(Cursor cursor, int offset) {
        // Arguments follow the Properties ordinals; when offset is 4, for example, groupMsgId
        // comes from column 6 and local_read_status from column 9.
        Node_GroupMsg entity = new Node_GroupMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupMsgId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // node_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // native_node_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // local_read_status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node_GroupMsg entity, int offset) {
        // Sets every field, including nulls, so a refreshed entity matches the row and keeps no
        // stale values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupMsgId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNode_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNative_node_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocal_read_status(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node_GroupMsg entity, long rowId) {
        // The rowid SQLite returned for the insert becomes the entity's id, which getKey then
        // reports.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Node_GroupMsg entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
