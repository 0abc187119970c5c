/*
 * Maps NodeTag objects to rows of the NODE_TAG table for greenDAO's AbstractDao, which runs the
 * SQL and calls the hooks here. The ordinals in Properties are the shared column layout.
 * createTable declares the columns in that order, bindValues puts ordinal n into statement
 * parameter n+1, and both readEntity methods read cursor column offset+n. After an insert, the
 * base class passes the new row id to updateKeyAfterInsert, which stores it in the entity so that
 * getKey returns it later. A column that is added or moved has to change in all of these places
 * together.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE_TAG".
*/
public class NodeTagDao extends AbstractDao<NodeTag, Long> {

    public static final String TABLENAME = "NODE_TAG";

    /**
     * Properties of entity NodeTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key, and its column _id is declared
         * INTEGER PRIMARY KEY, which makes it the SQLite rowid that readKey and
         * updateKeyAfterInsert deal in.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Native_tag_id = new Property(1, String.class, "native_tag_id", false, "NATIVE_TAG_ID");
        public final static Property Native_node_id = new Property(2, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        public final static Property Node_tag_id = new Property(3, String.class, "node_tag_id", false, "NODE_TAG_ID");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        /**
         * STATUS is a boxed Integer so that a NULL column survives as null; bindValues writes it
         * with bindLong and the readers read it back with getInt.
         */
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property UpdateTimestamp = new Property(6, Long.class, "updateTimestamp", false, "UPDATE_TIMESTAMP");
    }


    public NodeTagDao(DaoConfig config) {
        super(config);
    }
    
    public NodeTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index: with ifNotExists false a second
        // call throws on the existing table, and with true a repeat call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NODE_TAG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NATIVE_TAG_ID' TEXT," + // 1: native_tag_id
                "'NATIVE_NODE_ID' TEXT," + // 2: native_node_id
                "'NODE_TAG_ID' TEXT," + // 3: node_tag_id
                "'UID' TEXT," + // 4: uid
                "'STATUS' INTEGER," + // 5: status
                "'UPDATE_TIMESTAMP' INTEGER);"); // 6: updateTimestamp
        // The index has to come after the table it refers to; it serves queries that filter on
        // NATIVE_NODE_ID.
        db.execSQL("CREATE INDEX " + constraint + "IDX_NODE_TAG_NATIVE_NODE_ID ON NODE_TAG" +
                " (NATIVE_NODE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's index along with the table, so no separate DROP INDEX is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE_TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NodeTag entity) {
        // Resets every parameter to NULL so a reused statement carries nothing over from the
        // previous entity. Each null check below then simply skips its slot, which leaves that
        // column NULL. For a null id this inserts NULL into _id, and SQLite assigns the next row
        // id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String native_tag_id = entity.getNative_tag_id();
        if (native_tag_id != null) {
            stmt.bindString(2, native_tag_id);
        }
 
        String native_node_id = entity.getNative_node_id();
        if (native_node_id != null) {
            stmt.bindString(3, native_node_id);
        }
 
        String node_tag_id = entity.getNode_tag_id();
        if (node_tag_id != null) {
            stmt.bindString(4, node_tag_id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Parameters are 1-based, so Status, at ordinal 5, goes to slot 6; the Integer is
            // widened to long.
            stmt.bindLong(6, status);
        }
 
        Long updateTimestamp = entity.getUpdateTimestamp();
        if (updateTimestamp != null) {
            stmt.bindLong(7, updateTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. Checking isNull first turns a
        // NULL _id into null rather than whatever getLong yields for it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NodeTag readEntity(Cursor cursor, int offset) {
        // The argument order must match both the Properties ordinals and the constructor's
        // parameter order; with offset 2, for example, status is read from column 7.
        NodeTag entity = new NodeTag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // native_tag_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // native_node_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // node_tag_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // updateTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NodeTag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNative_tag_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNative_node_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNode_tag_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdateTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NodeTag entity, long rowId) {
        // The base class calls this after an insert with the new rowid; writing it into the entity
        // ties the object to its row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NodeTag entity) {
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
