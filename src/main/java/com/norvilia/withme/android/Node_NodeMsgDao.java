/*
 * Maps Node_NodeMsg objects to the NODE__NODE_MSG SQLite table for greenDAO, using eight columns
 * and an index. createTable builds the table and an index on NATIVE_NODE_ID. bindValues fills
 * insert and update statements from the getters, readEntity and readKey rebuild objects from
 * cursor rows, and updateKeyAfterInsert stores the generated id. Property ordinals, one-based bind
 * positions minus one, and cursor offsets all share one column order, so changing a column means
 * editing all of them.
 */
package com.norvilia.withme.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE__NODE_MSG".
*/
public class Node_NodeMsgDao extends AbstractDao<Node_NodeMsg, Long> {

    public static final String TABLENAME = "NODE__NODE_MSG";

    /**
     * Properties of entity Node_NodeMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position; only id is the primary key,
         * stored as _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property nodemsgId = new Property(2, String.class, "nodemsg_id", false, "NODEMSG_ID");
        public final static Property nativeNodemsgId = new Property(3, String.class, "native_nodemsg_id", false, "NATIVE_NODEMSG_ID");
        public final static Property nodeId = new Property(4, String.class, "node_id", false, "NODE_ID");
        public final static Property nativeNodeId = new Property(5, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        /**
         * ORDER is an SQL keyword, and the CREATE statement quotes it as a column name.
         */
        public final static Property order = new Property(6, Integer.class, "order", false, "ORDER");
        public final static Property localReadStatus = new Property(7, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
    };


    public Node_NodeMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix is also used for the index, so with ifNotExists true both
        // the table creation and the index creation are skipped when they already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A second statement creates an index on NATIVE_NODE_ID for queries that filter by that
        // column; SQLite removes the index when dropTable drops the table.
        db.execSQL("CREATE TABLE " + constraint + "'NODE__NODE_MSG' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'NODEMSG_ID' TEXT," + // 2: nodemsg_id
                "'NATIVE_NODEMSG_ID' TEXT," + // 3: native_nodemsg_id
                "'NODE_ID' TEXT," + // 4: node_id
                "'NATIVE_NODE_ID' TEXT," + // 5: native_node_id
                "'ORDER' INTEGER," + // 6: order
                "'LOCAL_READ_STATUS' INTEGER);"); // 7: local_read_status
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_NODE__NODE_MSG_NATIVE_NODE_ID" +
                " ON NODE__NODE_MSG" +
                " (NATIVE_NODE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE__NODE_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node_NodeMsg entity) {
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so clearing here keeps one entity's values out of the next; unbound parameters go in as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so on insert AUTOINCREMENT picks the key, which
        // updateKeyAfterInsert then copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String nodemsg_id = entity.getNodemsg_id();
        if (nodemsg_id != null) {
            stmt.bindString(3, nodemsg_id);
        }
 
        String native_nodemsg_id = entity.getNative_nodemsg_id();
        if (native_nodemsg_id != null) {
            stmt.bindString(4, native_nodemsg_id);
        }
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(5, node_id);
        }
 
        String native_node_id = entity.getNative_node_id();
        if (native_node_id != null) {
            stmt.bindString(6, native_node_id);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            // Bind position 7 is Property ordinal 6 plus one; order is widened to long for
            // binding.
            stmt.bindLong(7, order);
        }
 
        Integer local_read_status = entity.getLocal_read_status();
        if (local_read_status != null) {
            stmt.bindLong(8, local_read_status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Node_NodeMsg readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin, so with offset 0 id is column 0 and
        // local_read_status is column 7; each isNull check keeps SQL NULL as a Java null.
        Node_NodeMsg entity = new Node_NodeMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nodemsg_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // native_nodemsg_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // node_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // native_node_id
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // order
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // local_read_status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node_NodeMsg entity, int offset) {
        // Refills an existing object from a row; NULL columns set the matching field to null, so
        // nothing from the object's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNodemsg_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNative_nodemsg_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNode_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNative_node_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLocal_read_status(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node_NodeMsg entity, long rowId) {
        // rowId is the id SQLite assigned on insert; writing it into the entity makes getKey
        // return it for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Node_NodeMsg entity) {
        // Returns null for a null entity and for one that has not been inserted yet.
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
