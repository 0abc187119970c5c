/*
 * Maps Node_GroupMsg objects to the NODE__GROUP_MSG SQLite table for greenDAO. The static
 * createTable and dropTable manage the schema. AbstractDao calls the instance overrides:
 * bindValues fills prepared insert and update statements, readEntity and readKey turn cursor rows
 * back into objects, and updateKeyAfterInsert writes the generated row id into the entity.
 * Property ordinals, bind positions minus one, and cursor offsets all follow the same seven-column
 * order, so adding or moving a column means changing every one of these places together.
 */
package com.norvilia.withme.android;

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
         * The first Property argument is the column's position in that shared order; id is the
         * only primary key and is stored in the _id column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property groupMsgId = new Property(2, String.class, "groupMsgId", false, "GROUP_MSG_ID");
        public final static Property nodeId = new Property(3, String.class, "node_id", false, "NODE_ID");
        public final static Property nativeNodeId = new Property(4, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        public final static Property localReadStatus = new Property(5, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
        public final static Property status = new Property(6, Integer.class, "status", false, "STATUS");
    };


    public Node_GroupMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NODE__GROUP_MSG' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'GROUP_MSG_ID' TEXT," + // 2: groupMsgId
                "'NODE_ID' TEXT," + // 3: node_id
                "'NATIVE_NODE_ID' TEXT," + // 4: native_node_id
                "'LOCAL_READ_STATUS' INTEGER," + // 5: local_read_status
                "'STATUS' INTEGER);"); // 6: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE__GROUP_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node_GroupMsg entity) {
        // The statement is reused and null fields are skipped rather than bound, so without
        // clearing a null field would keep the previous entity's value instead of going in as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Bind positions are one-based, one more than each Property ordinal; a null id leaves _id
        // unbound so AUTOINCREMENT assigns the key on insert.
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
            stmt.bindLong(6, local_read_status);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Node_GroupMsg readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the id column, so with offset 3 uid is read from column 4
        // and status from column 9; the isNull check on each column turns SQL NULL into a Java
        // null.
        Node_GroupMsg entity = new Node_GroupMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupMsgId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // node_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // native_node_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // local_read_status
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node_GroupMsg entity, int offset) {
        // Overwrites every field of an existing object from the row, setting a field to null where
        // its column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupMsgId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNode_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNative_node_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocal_read_status(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node_GroupMsg entity, long rowId) {
        // Receives the row id SQLite generated on insert; storing it in the entity lets getKey
        // find the same row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Node_GroupMsg entity) {
        // A null entity, or one never inserted and so still without an id, yields a null key.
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
