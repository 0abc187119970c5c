/*
 * Maps Privileges objects to and from the PRIVILEGES table through greenDAO's AbstractDao, which
 * calls the hooks overridden here. createTable and dropTable manage the schema, and bindValues
 * turns an entity into statement parameters. readKey and the two readEntity methods turn a cursor
 * row back into a key or an entity. Property ordinals, the createTable column order and the cursor
 * offsets all share the numbering 0 to 7, with bind positions one higher.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRIVILEGES".
*/
public class PrivilegesDao extends AbstractDao<Privileges, Long> {

    public static final String TABLENAME = "PRIVILEGES";

    /**
     * Properties of entity Privileges.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as the primary key, mapped to column _id. Each ordinal equals the
         * cursor offset that readEntity reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Privileges_id = new Property(2, String.class, "privileges_id", false, "PRIVILEGES_ID");
        public final static Property From_uid = new Property(3, String.class, "from_uid", false, "FROM_UID");
        public final static Property To_uid = new Property(4, String.class, "to_uid", false, "TO_UID");
        public final static Property Node_id = new Property(5, String.class, "node_id", false, "NODE_ID");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property EffectTime = new Property(7, Integer.class, "effectTime", false, "EFFECT_TIME");
    }


    public PrivilegesDao(DaoConfig config) {
        super(config);
    }
    
    public PrivilegesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key here is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may hand
        // out an id again after the row holding the highest id is deleted. With ifNotExists true,
        // a repeat call does nothing.
        db.execSQL("CREATE TABLE " + constraint + "'PRIVILEGES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'PRIVILEGES_ID' TEXT," + // 2: privileges_id
                "'FROM_UID' TEXT," + // 3: from_uid
                "'TO_UID' TEXT," + // 4: to_uid
                "'NODE_ID' TEXT," + // 5: node_id
                "'STATUS' INTEGER," + // 6: status
                "'EFFECT_TIME' INTEGER);"); // 7: effectTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error,
        // and any drop removes all stored rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRIVILEGES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Privileges entity) {
        // Clearing first keeps an earlier entity's values off a reused statement, so fields left
        // unbound because they are null really become NULL.
        stmt.clearBindings();
 
        // Positions are the ordinal plus one, from 1 for id through 8 for effectTime. A null id
        // lets SQLite assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String privileges_id = entity.getPrivileges_id();
        if (privileges_id != null) {
            stmt.bindString(3, privileges_id);
        }
 
        String from_uid = entity.getFrom_uid();
        if (from_uid != null) {
            stmt.bindString(4, from_uid);
        }
 
        String to_uid = entity.getTo_uid();
        if (to_uid != null) {
            stmt.bindString(5, to_uid);
        }
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(6, node_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        Integer effectTime = entity.getEffectTime();
        if (effectTime != null) {
            stmt.bindLong(8, effectTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at this entity's offset, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Privileges readEntity(Cursor cursor, int offset) {
        // With offset 3, id comes from column 3 and effectTime from column 10. Each column is
        // checked with isNull first because getInt and getLong would turn NULL into 0.
        Privileges entity = new Privileges( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // privileges_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // from_uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to_uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // node_id
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // effectTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Privileges entity, int offset) {
        // Overwrites every field of the given instance, nulls included, using the same offsets as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPrivileges_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFrom_uid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo_uid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNode_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setEffectTime(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Privileges entity, long rowId) {
        // Stores the rowid from the insert on the entity, so rowId 7 makes getId return 7, and
        // returns that value as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Privileges entity) {
        // A null entity or an unset id both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks Privileges entities as changeable after loading, which the in-place readEntity
        // depends on.
        return true;
    }
}
