/*
 * Maps NodeTag objects to rows of the NODE_TAG SQLite table for greenDAO's AbstractDao.
 * createTable builds the table and an index on NATIVE_NODE_ID, and dropTable removes it.
 * Properties fixes the column indexes that bindValues, readNodeTag and fillFromCursor all follow.
 * updateKeyAfterInsert copies the generated row id back into the entity so that later updates and
 * deletes find it by key.
 */
package com.norvilia.withme.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table NODE_TAG.
*/
public class NodeTagDao extends AbstractDao<NodeTag, Long> {

    public static final String TABLENAME = "NODE_TAG";

    /**
     * Properties of entity NodeTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each first argument is the cursor column index relative to offset; bindValues uses that
         * index plus one as the statement slot (id at 1, status at 7).
         */
        public final static Property IdProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property NativeTagIdProperty = new Property(1, String.class, "native_tag_id", false, "NATIVE_TAG_ID");
        public final static Property NativeNodeIdProperty = new Property(2, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        public final static Property NodeTagIdProperty = new Property(3, String.class, "node_tag_id", false, "NODE_TAG_ID");
        public final static Property UidProperty = new Property(4, String.class, "uid", false, "UID");
        public final static Property UpdateTimestampProperty = new Property(5, Long.class, "updateTimestamp", false, "UPDATE_TIMESTAMP");
        public final static Property StatusProperty = new Property(6, Integer.class, "status", false, "STATUS");
    }


    public NodeTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix guards both the table and the index, so calling with ifNotExists true on an
        // existing schema is a no-op rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse an _id, even after the newest row is deleted. The
        // NODE_MSG table lacks it, so the two tables differ in this.
        db.execSQL("CREATE TABLE " + constraint + "'NODE_TAG' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NATIVE_TAG_ID' TEXT," + // 1: native_tag_id
                "'NATIVE_NODE_ID' TEXT," + // 2: native_node_id
                "'NODE_TAG_ID' TEXT," + // 3: node_tag_id
                "'UID' TEXT," + // 4: uid
                "'UPDATE_TIMESTAMP' INTEGER," + // 5: updateTimestamp
                   "'STATUS' INTEGER);"); // 6: status
        // 创建索引
        db.execSQL("CREATE INDEX " + constraint + "IDX_NODE_TAG_NATIVE_NODE_ID" +
                        " ON NODE_TAG" +
                        " (NATIVE_NODE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE_TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NodeTag entity) {
        // Clearing first ensures that fields skipped below because they are null go in as NULL,
        // not as the previous entity's value.
        stmt.clearBindings();
 
        // Leaving slot 1 unbound on insert lets SQLite generate the id.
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
 
        Long updateTimestamp = entity.getUpdateTimestamp();
        if (updateTimestamp != null) {
            stmt.bindLong(6, updateTimestamp);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 relative to offset. A NULL there gives a null key.
        return readId(cursor, offset);
    }    
    
    public Long readId(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NodeTag entity) {
        // Null-safe: a null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }
    
    /**
     * Stores the generated row id on the entity and returns it to the base class.
     */
    protected Long assignKey(NodeTag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows the base class to refresh existing NodeTag objects in place.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public NodeTag readEntity(Cursor cursor, int offset) {
        return readNodeTag(cursor, offset);
    }

    public NodeTag readNodeTag(Cursor cursor, int offset) {
        // Reads columns offset+0 through offset+6. With offset 0, column 5 becomes updateTimestamp
        // as a long and column 6 becomes status as an int. A NULL column gives null, not 0.
        NodeTag entity = new NodeTag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // native_tag_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // native_node_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // node_tag_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updateTimestamp
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NodeTag entity, int offset) {
        // Refills the given instance instead of allocating a new one.
        fillFromCursor(cursor, entity, offset);
    }
    
    public void fillFromCursor(Cursor cursor, NodeTag entity, int offset) {
        // Each setter runs even when its column is NULL, so stale field values are cleared to
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNative_tag_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNative_node_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNode_tag_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NodeTag entity, long rowId) {
        // Runs after an insert so the entity carries the new row id as its key.
        return assignKey(entity, rowId);
    }
}
