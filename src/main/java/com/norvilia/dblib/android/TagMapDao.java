/*
 * Maps TagMap objects to and from the TAG_MAP table for greenDAO's AbstractDao, which calls these
 * hooks when it inserts, updates, loads or deletes. Every method shares one column order: the
 * Properties ordinals, the CREATE TABLE list, the 1-based bind indexes and the cursor offsets all
 * describe the same six columns. A column must therefore be added or moved in all of them
 * together. The key is the Long id held in _id.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TAG_MAP".
*/
public class TagMapDao extends AbstractDao<TagMap, Long> {

    public static final String TABLENAME = "TAG_MAP";

    /**
     * Properties of entity TagMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key. Each ordinal equals the cursor position read
         * in readEntity and is one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Tag_id = new Property(2, String.class, "tag_id", false, "TAG_ID");
        public final static Property Tag_name = new Property(3, String.class, "tag_name", false, "TAG_NAME");
        public final static Property Native_tag_id = new Property(4, String.class, "native_tag_id", false, "NATIVE_TAG_ID");
        public final static Property UpdateTimestamp = new Property(5, Long.class, "updateTimestamp", false, "UPDATE_TIMESTAMP");
    }


    public TagMapDao(DaoConfig config) {
        super(config);
    }
    
    public TagMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it when
        // the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, '_id' INTEGER PRIMARY KEY is an alias for the rowid, so inserting a null id
        // makes SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "'TAG_MAP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'TAG_ID' TEXT," + // 2: tag_id
                "'TAG_NAME' TEXT," + // 3: tag_name
                "'NATIVE_TAG_ID' TEXT," + // 4: native_tag_id
                "'UPDATE_TIMESTAMP' INTEGER);"); // 5: updateTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAG_MAP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TagMap entity) {
        // The statement is reused across entities. Clearing first makes every field left unbound
        // below go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String tag_id = entity.getTag_id();
        if (tag_id != null) {
            stmt.bindString(3, tag_id);
        }
 
        String tag_name = entity.getTag_name();
        if (tag_name != null) {
            stmt.bindString(4, tag_name);
        }
 
        String native_tag_id = entity.getNative_tag_id();
        if (native_tag_id != null) {
            stmt.bindString(5, native_tag_id);
        }
 
        Long updateTimestamp = entity.getUpdateTimestamp();
        if (updateTimestamp != null) {
            stmt.bindLong(6, updateTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. It is 0 for a plain query, or
        // 6 when another six-column entity precedes it in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TagMap readEntity(Cursor cursor, int offset) {
        TagMap entity = new TagMap( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tag_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tag_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // native_tag_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // updateTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TagMap entity, int offset) {
        // Overwrites every field of an existing object in place, setting a field to null wherever
        // its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTag_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTag_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNative_tag_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TagMap entity, long rowId) {
        // rowId is the value SQLite gave the new row. Writing it into the entity lets a later
        // update or delete of the same object find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TagMap entity) {
        // A null entity yields a null key rather than an exception.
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
