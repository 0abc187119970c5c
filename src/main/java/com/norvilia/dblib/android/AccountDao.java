/*
 * greenDAO mapping for the ACCOUNT table. createTable and dropTable manage the schema, bindValues
 * writes an entity into an insert or update statement, and readKey and the readEntity methods turn
 * cursor rows back into Account objects. Column position is the shared contract: property ordinal
 * n is cursor column offset+n and statement parameter n+1. After an insert, the new row id is
 * written back into the entity as its key.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 fix each column's place in cursors and statements; only Id is the
         * primary key, and it is stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property FirstTimestamp = new Property(4, Long.class, "firstTimestamp", false, "FIRST_TIMESTAMP");
        public final static Property LastTimestamp = new Property(5, Long.class, "lastTimestamp", false, "LAST_TIMESTAMP");
    }


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating a table that already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT gives each new row an id larger than any used before in the table, so the
        // ids of deleted accounts are not reused.
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ACCOUNT' TEXT," + // 1: account
                "'MOBILE' TEXT," + // 2: mobile
                "'STATUS' INTEGER," + // 3: status
                "'FIRST_TIMESTAMP' INTEGER," + // 4: firstTimestamp
                "'LAST_TIMESTAMP' INTEGER);"); // 5: lastTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // Clearing first leaves every null field bound as NULL instead of keeping the value from
        // the statement's previous use.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key to SQLite, which assigns the next row id.
            stmt.bindLong(1, id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer status is widened to long, the one integer type the statement binds.
            stmt.bindLong(4, status);
        }
 
        Long firstTimestamp = entity.getFirstTimestamp();
        if (firstTimestamp != null) {
            stmt.bindLong(5, firstTimestamp);
        }
 
        Long lastTimestamp = entity.getLastTimestamp();
        if (lastTimestamp != null) {
            stmt.bindLong(6, lastTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity sit at any position in a wider result row; the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Builds a new Account through the full constructor, column by column, and any NULL column
        // becomes a null field.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // firstTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // lastTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Overwrites every field of an existing entity from the row, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFirstTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // The SQLite row id becomes the entity's key, so the same object can later be updated or
        // deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity yields a null key instead of an error.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Rows of this table may be updated in place, not only inserted and deleted.
        return true;
    }
    
}
