/*
 * Maps House objects to rows of the HOUSE SQLite table for greenDAO's AbstractDao base class.
 * createTable and dropTable manage the schema, and Properties describes the 17 columns. bindValues
 * turns an entity into statement parameters, while readKey and the two readEntity methods turn
 * cursor rows back into House objects. Column position is the shared contract: Property ordinal n,
 * CREATE TABLE column n, cursor column offset + n and statement parameter n + 1 all refer to the
 * same field, so adding or reordering a field means changing all four places together. After an
 * insert, updateKeyAfterInsert copies the SQLite row id into the entity.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HOUSE".
*/
public class HouseDao extends AbstractDao<House, Long> {

    /**
     * Must stay equal to the HOUSE name written literally in createTable, dropTable and the index
     * SQL, since those strings don't read this constant.
     */
    public static final String TABLENAME = "HOUSE";

    /**
     * Properties of entity House.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, field name, primary-key flag and column name.
         * Only Id is flagged as primary key, and it maps to _id, the key column name Android's
         * cursor adapters look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property House_id = new Property(2, String.class, "house_id", false, "HOUSE_ID");
        public final static Property Native_house_id = new Property(3, String.class, "native_house_id", false, "NATIVE_HOUSE_ID");
        public final static Property House_background = new Property(4, String.class, "house_background", false, "HOUSE_BACKGROUND");
        public final static Property House_name = new Property(5, String.class, "house_name", false, "HOUSE_NAME");
        public final static Property Owner_uid = new Property(6, String.class, "owner_uid", false, "OWNER_UID");
        public final static Property Friend_uid = new Property(7, String.class, "friend_uid", false, "FRIEND_UID");
        /**
         * Status-like columns are Integer and read with getInt, while timestamps are Long and read
         * with getLong; for example ordinal 8 here is bound as parameter 9 and read at offset + 8.
         */
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(9, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Comment_show_status = new Property(10, Integer.class, "comment_show_status", false, "COMMENT_SHOW_STATUS");
        public final static Property Screen_lock_status = new Property(11, Integer.class, "screen_lock_status", false, "SCREEN_LOCK_STATUS");
        public final static Property Request_message = new Property(12, String.class, "request_message", false, "REQUEST_MESSAGE");
        public final static Property Confirm_status = new Property(13, Integer.class, "confirm_status", false, "CONFIRM_STATUS");
        public final static Property Current_uid_mobile_hide_status = new Property(14, Integer.class, "current_uid_mobile_hide_status", false, "CURRENT_UID_MOBILE_HIDE_STATUS");
        public final static Property Friend_uid_mobile_hide_status = new Property(15, Integer.class, "friend_uid_mobile_hide_status", false, "FRIEND_UID_MOBILE_HIDE_STATUS");
        public final static Property CreatedTimestamp = new Property(16, Long.class, "createdTimestamp", false, "CREATED_TIMESTAMP");
    }


    public HouseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only constructor, but also passes the DaoSession up to AbstractDao.
     */
    public HouseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so calling with true can be
        // repeated, while calling with false throws an SQLException once the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid, and an insert
        // that leaves it NULL gets a new id assigned automatically.
        db.execSQL("CREATE TABLE " + constraint + "'HOUSE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'HOUSE_ID' TEXT," + // 2: house_id
                "'NATIVE_HOUSE_ID' TEXT," + // 3: native_house_id
                "'HOUSE_BACKGROUND' TEXT," + // 4: house_background
                "'HOUSE_NAME' TEXT," + // 5: house_name
                "'OWNER_UID' TEXT," + // 6: owner_uid
                "'FRIEND_UID' TEXT," + // 7: friend_uid
                "'STATUS' INTEGER," + // 8: status
                "'TIMESTAMP' INTEGER," + // 9: timestamp
                "'COMMENT_SHOW_STATUS' INTEGER," + // 10: comment_show_status
                "'SCREEN_LOCK_STATUS' INTEGER," + // 11: screen_lock_status
                "'REQUEST_MESSAGE' TEXT," + // 12: request_message
                "'CONFIRM_STATUS' INTEGER," + // 13: confirm_status
                "'CURRENT_UID_MOBILE_HIDE_STATUS' INTEGER," + // 14: current_uid_mobile_hide_status
                "'FRIEND_UID_MOBILE_HIDE_STATUS' INTEGER," + // 15: friend_uid_mobile_hide_status
                "'CREATED_TIMESTAMP' INTEGER);"); // 16: createdTimestamp
        // Index on NATIVE_HOUSE_ID speeds up queries that look a house up by that column.
        db.execSQL("CREATE INDEX " + constraint + "IDX_HOUSE_NATIVE_HOUSE_ID ON HOUSE" +
                " (NATIVE_HOUSE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // No separate index drop is needed, because SQLite removes a table's indexes along with
        // the table; with ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOUSE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, House entity) {
        // The statement is reused across entities, so clearing first stops a previous entity's
        // values from staying in parameters skipped below; a skipped parameter stays unbound and
        // SQLite stores NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so _id gets NULL and SQLite picks the row id
        // itself; a non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String house_id = entity.getHouse_id();
        if (house_id != null) {
            stmt.bindString(3, house_id);
        }
 
        String native_house_id = entity.getNative_house_id();
        if (native_house_id != null) {
            stmt.bindString(4, native_house_id);
        }
 
        String house_background = entity.getHouse_background();
        if (house_background != null) {
            stmt.bindString(5, house_background);
        }
 
        String house_name = entity.getHouse_name();
        if (house_name != null) {
            stmt.bindString(6, house_name);
        }
 
        String owner_uid = entity.getOwner_uid();
        if (owner_uid != null) {
            stmt.bindString(7, owner_uid);
        }
 
        String friend_uid = entity.getFriend_uid();
        if (friend_uid != null) {
            stmt.bindString(8, friend_uid);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is widened to long for bindLong; SQLite INTEGER columns hold both sizes,
            // and the readEntity methods narrow it back with getInt.
            stmt.bindLong(9, status);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(10, timestamp);
        }
 
        Integer comment_show_status = entity.getComment_show_status();
        if (comment_show_status != null) {
            stmt.bindLong(11, comment_show_status);
        }
 
        Integer screen_lock_status = entity.getScreen_lock_status();
        if (screen_lock_status != null) {
            stmt.bindLong(12, screen_lock_status);
        }
 
        String request_message = entity.getRequest_message();
        if (request_message != null) {
            stmt.bindString(13, request_message);
        }
 
        Integer confirm_status = entity.getConfirm_status();
        if (confirm_status != null) {
            stmt.bindLong(14, confirm_status);
        }
 
        Integer current_uid_mobile_hide_status = entity.getCurrent_uid_mobile_hide_status();
        if (current_uid_mobile_hide_status != null) {
            stmt.bindLong(15, current_uid_mobile_hide_status);
        }
 
        Integer friend_uid_mobile_hide_status = entity.getFriend_uid_mobile_hide_status();
        if (friend_uid_mobile_hide_status != null) {
            stmt.bindLong(16, friend_uid_mobile_hide_status);
        }
 
        Long createdTimestamp = entity.getCreatedTimestamp();
        if (createdTimestamp != null) {
            // Parameter 17 is the last one, matching the 17 columns; throughout this method,
            // parameter n + 1 corresponds to Property ordinal n.
            stmt.bindLong(17, createdTimestamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the same code works when
        // House columns don't start at index 0. Column offset + 0 is _id, and a NULL there yields
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public House readEntity(Cursor cursor, int offset) {
        // getLong, getInt and getString read plain values, so every column is tested with isNull
        // first to keep a NULL column as null in the House instead of a number.
        House entity = new House( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // house_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // native_house_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // house_background
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // house_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // owner_uid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // friend_uid
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // timestamp
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // comment_show_status
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // screen_lock_status
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // request_message
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // confirm_status
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // current_uid_mobile_hide_status
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // friend_uid_mobile_hide_status
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // createdTimestamp
        );
        // The new entity is returned as built from the all-field constructor, with no other
        // setters applied here.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, House entity, int offset) {
        // Overwrites every field of an existing entity, setting null for NULL columns, so fields
        // missing from the row are cleared rather than kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHouse_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNative_house_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHouse_background(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHouse_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOwner_uid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFriend_uid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTimestamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setComment_show_status(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setScreen_lock_status(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setRequest_message(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setConfirm_status(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCurrent_uid_mobile_hide_status(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFriend_uid_mobile_hide_status(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setCreatedTimestamp(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(House entity, long rowId) {
        // rowId is the id SQLite gave the new row; since _id aliases the rowid, storing it makes
        // the object match its row, e.g. an insert that returns 42 leaves getId() at 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(House entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports House as updateable to AbstractDao; House provides the setters that
        // updateKeyAfterInsert and the second readEntity rely on.
        return true;
    }
}
