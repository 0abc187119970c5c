/*
 * Maps Node_Photo objects to rows of NODE__PHOTO for greenDAO's AbstractDao, which drives inserts,
 * loads and refreshes through these hooks. The ordinals in Properties fix the layout shared by
 * createTable, bindValues (parameter n+1) and readEntity (cursor column offset+n). After an
 * insert, updateKeyAfterInsert writes the generated rowid into the entity so getKey can return it.
 * Only the table is created, with no secondary index.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE__PHOTO".
*/
public class Node_PhotoDao extends AbstractDao<Node_Photo, Long> {

    public static final String TABLENAME = "NODE__PHOTO";

    /**
     * Properties of entity Node_Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary key; _id is declared INTEGER PRIMARY KEY AUTOINCREMENT, which makes it
         * the rowid that readKey and updateKeyAfterInsert handle.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Native_node_id = new Property(2, String.class, "native_node_id", false, "NATIVE_NODE_ID");
        public final static Property Native_photo_id = new Property(3, String.class, "native_photo_id", false, "NATIVE_PHOTO_ID");
        /**
         * status is a boxed Integer, so NULL round-trips as null; it is written with bindLong and
         * read with getInt.
         */
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
    }


    public Node_PhotoDao(DaoConfig config) {
        super(config);
    }
    
    public Node_PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes execSQL throw; with true, the call is a
        // no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'NODE__PHOTO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'NATIVE_NODE_ID' TEXT," + // 2: native_node_id
                "'NATIVE_PHOTO_ID' TEXT," + // 3: native_photo_id
                "'STATUS' INTEGER);"); // 4: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE__PHOTO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node_Photo entity) {
        // Clears all parameters to NULL so a reused statement holds nothing from the last entity;
        // the null checks then skip absent fields, leaving them NULL. A null id lets SQLite assign
        // the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String native_node_id = entity.getNative_node_id();
        if (native_node_id != null) {
            stmt.bindString(3, native_node_id);
        }
 
        String native_photo_id = entity.getNative_photo_id();
        if (native_photo_id != null) {
            stmt.bindString(4, native_photo_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Status, at ordinal 4, goes into slot 5, because binding is 1-based.
            stmt.bindLong(5, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Node_Photo readEntity(Cursor cursor, int offset) {
        // The arguments track the Properties ordinals; with offset 1, for example, native_photo_id
        // is read from column 4 and status from column 5.
        Node_Photo entity = new Node_Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // native_node_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // native_photo_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node_Photo entity, int offset) {
        // Every field is overwritten, null or not, so a refreshed entity mirrors the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNative_node_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNative_photo_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node_Photo entity, long rowId) {
        // The rowid SQLite produced for the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Node_Photo entity) {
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
