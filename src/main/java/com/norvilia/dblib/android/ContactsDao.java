/*
 * Maps Contacts entities to and from the fifteen-column CONTACTS table for greenDAO. Properties
 * names each column for queries, createTable and dropTable manage the table and its FRIEND_UID
 * index, bindValues fills a prepared statement from an entity, and readKey and the two readEntity
 * methods turn cursor rows back into Contacts. All of these rely on the same column order,
 * ordinals 0 to 14. Adding, removing or reordering a column means editing the Properties, the DDL,
 * the bind positions, both readers and the Contacts constructor together. An insert without an id
 * gets its row id written back through updateKeyAfterInsert.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTACTS".
*/
public class ContactsDao extends AbstractDao<Contacts, Long> {

    /**
     * Must stay equal to the literal table name in createTable, dropTable and the index statement,
     * which do not read this constant.
     */
    public static final String TABLENAME = "CONTACTS";

    /**
     * Properties of entity Contacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal fixes the column's position in the table and in cursor rows. Only Id is the key,
         * stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Friend_type = new Property(2, Integer.class, "friend_type", false, "FRIEND_TYPE");
        public final static Property Friend_uid = new Property(3, String.class, "friend_uid", false, "FRIEND_UID");
        public final static Property Install_status = new Property(4, Integer.class, "install_status", false, "INSTALL_STATUS");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        public final static Property Nick_name = new Property(6, String.class, "nick_name", false, "NICK_NAME");
        public final static Property Real_name = new Property(7, String.class, "real_name", false, "REAL_NAME");
        public final static Property Photo = new Property(8, String.class, "photo", false, "PHOTO");
        public final static Property Remark = new Property(9, String.class, "remark", false, "REMARK");
        /**
         * Field "from" maps to column FROM. createTable single-quotes the name because FROM is an
         * SQL keyword and cannot appear bare as a column name there.
         */
        public final static Property From = new Property(10, Integer.class, "from", false, "FROM");
        public final static Property Timestamp = new Property(11, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Status = new Property(12, Integer.class, "status", false, "STATUS");
        public final static Property HouseStatus = new Property(13, Integer.class, "houseStatus", false, "HOUSE_STATUS");
        public final static Property HouseConfirmStatus = new Property(14, Integer.class, "houseConfirmStatus", false, "HOUSE_CONFIRM_STATUS");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor below.
     */
    public ContactsDao(DaoConfig config) {
        super(config);
    }
    
    public ContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Reused for CREATE INDEX, so with ifNotExists true a repeated call succeeds for both the
        // table and the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike COMMENT, _id has no AUTOINCREMENT. A new row gets one more than the current
        // largest rowid, so after the highest row is deleted its id can be given out again. Single
        // quotes around every name let 'FROM' serve as a column.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACTS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'FRIEND_TYPE' INTEGER," + // 2: friend_type
                "'FRIEND_UID' TEXT," + // 3: friend_uid
                "'INSTALL_STATUS' INTEGER," + // 4: install_status
                "'MOBILE' TEXT," + // 5: mobile
                "'NICK_NAME' TEXT," + // 6: nick_name
                "'REAL_NAME' TEXT," + // 7: real_name
                "'PHOTO' TEXT," + // 8: photo
                "'REMARK' TEXT," + // 9: remark
                "'FROM' INTEGER," + // 10: from
                "'TIMESTAMP' INTEGER," + // 11: timestamp
                "'STATUS' INTEGER," + // 12: status
                "'HOUSE_STATUS' INTEGER," + // 13: houseStatus
                "'HOUSE_CONFIRM_STATUS' INTEGER);"); // 14: houseConfirmStatus
        // Speeds lookups by FRIEND_UID. The index is not unique, so the same friend uid can appear
        // in several rows.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTACTS_FRIEND_UID ON CONTACTS" +
                " (FRIEND_UID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists this throws when CONTACTS is missing. The FRIEND_UID index is dropped
        // with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACTS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contacts entity) {
        // Clearing comes first because the statement is reused. Any field that is null below is
        // left unbound and so written as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        // Bind positions are the Property ordinal plus one: Id binds at 1, Friend_type (ordinal 2)
        // at 3, HouseConfirmStatus (ordinal 14) at 15. A non-null id is written as given, so a
        // plain insert fails if that id already exists. A null id lets SQLite choose one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        Integer friend_type = entity.getFriend_type();
        if (friend_type != null) {
            // Integer fields are widened to long for SQLite and narrowed back with getInt when
            // read.
            stmt.bindLong(3, friend_type);
        }
 
        String friend_uid = entity.getFriend_uid();
        if (friend_uid != null) {
            stmt.bindString(4, friend_uid);
        }
 
        Integer install_status = entity.getInstall_status();
        if (install_status != null) {
            stmt.bindLong(5, install_status);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
 
        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(7, nick_name);
        }
 
        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(8, real_name);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(9, photo);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(10, remark);
        }
 
        Integer from = entity.getFrom();
        if (from != null) {
            stmt.bindLong(11, from);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(12, timestamp);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        Integer houseStatus = entity.getHouseStatus();
        if (houseStatus != null) {
            stmt.bindLong(14, houseStatus);
        }
 
        Integer houseConfirmStatus = entity.getHouseConfirmStatus();
        if (houseConfirmStatus != null) {
            stmt.bindLong(15, houseConfirmStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the row, so joins can place them after
        // other tables' columns. The key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contacts readEntity(Cursor cursor, int offset) {
        // isNull is checked before each read because getInt and getLong return 0 for NULL, which
        // would turn an unset status into a real value. With offset 0, friend_uid is column 3;
        // with offset 15, for example after another Contacts block in a join, it is column 18.
        Contacts entity = new Contacts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // friend_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friend_uid
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // install_status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nick_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // real_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photo
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remark
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // from
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // timestamp
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // houseStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // houseConfirmStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contacts entity, int offset) {
        // Overwrites every field of an existing object from the row, using the same mapping as the
        // constructor-based reader. Both methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriend_type(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFriend_uid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInstall_status(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNick_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReal_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhoto(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFrom(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTimestamp(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setHouseStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setHouseConfirmStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contacts entity, long rowId) {
        // rowId is the value SQLite assigned on insert. Since _id is an INTEGER PRIMARY KEY, it
        // equals the stored _id and becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contacts entity) {
        // A null entity returns null instead of throwing. An entity not yet inserted also returns
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows updates and lets loaded entities be kept in the session's identity
        // scope.
        return true;
    }
    
}
