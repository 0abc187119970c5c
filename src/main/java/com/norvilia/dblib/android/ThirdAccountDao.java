/*
 * Converts ThirdAccount objects to and from THIRD_ACCOUNT rows for greenDAO's AbstractDao, which
 * drives these methods during inserts, updates, queries and deletes. The six columns appear in one
 * order everywhere: Properties ordinals, the CREATE TABLE list, bind indexes (ordinal plus one)
 * and cursor positions (offset plus ordinal). Changing a column means changing all four. Rows are
 * keyed by the Long id in _id.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "THIRD_ACCOUNT".
*/
public class ThirdAccountDao extends AbstractDao<ThirdAccount, Long> {

    public static final String TABLENAME = "THIRD_ACCOUNT";

    /**
     * Properties of entity ThirdAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property LoginType = new Property(2, Integer.class, "loginType", false, "LOGIN_TYPE");
        public final static Property OpenId = new Property(3, String.class, "openId", false, "OPEN_ID");
        public final static Property UnionId = new Property(4, String.class, "unionId", false, "UNION_ID");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
    }


    public ThirdAccountDao(DaoConfig config) {
        super(config);
    }
    
    public ThirdAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes the create fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any it has used before, so a deleted
        // row's id is never reused by a later insert.
        db.execSQL("CREATE TABLE " + constraint + "'THIRD_ACCOUNT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'LOGIN_TYPE' INTEGER," + // 2: loginType
                "'OPEN_ID' TEXT," + // 3: openId
                "'UNION_ID' TEXT," + // 4: unionId
                "'STATUS' INTEGER);"); // 5: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there is a no-op instead of an
        // SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'THIRD_ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ThirdAccount entity) {
        // Clearing first matters because the compiled statement is reused. A null field is simply
        // not bound and must read as NULL, not as the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        Integer loginType = entity.getLoginType();
        if (loginType != null) {
            // The Integer is widened to long for binding, since the column is stored as SQLite
            // INTEGER.
            stmt.bindLong(3, loginType);
        }
 
        String openId = entity.getOpenId();
        if (openId != null) {
            stmt.bindString(4, openId);
        }
 
        String unionId = entity.getUnionId();
        if (unionId != null) {
            stmt.bindString(5, unionId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ThirdAccount readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL in the row becomes a null field
        // rather than a value read from it.
        ThirdAccount entity = new ThirdAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // loginType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // openId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unionId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ThirdAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLoginType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOpenId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnionId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ThirdAccount entity, long rowId) {
        // Copies the rowid of the just-inserted row into the entity and returns it as the key. An
        // entity inserted with a null id therefore leaves insert carrying its new id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ThirdAccount entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for this entity type.
        return true;
    }
}
