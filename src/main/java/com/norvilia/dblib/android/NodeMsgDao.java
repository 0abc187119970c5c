/*
 * Maps NodeMsg objects to rows of the SQLite table NODE_MSG through greenDAO's AbstractDao. The
 * Properties ordinals, the createTable column list, the bindValues indexes (ordinal plus one) and
 * the readEntity cursor offsets describe the same fifteen columns in one order. A column change
 * must therefore update all four and the NodeMsg full constructor. updateRead is the only Boolean:
 * it is stored as INTEGER 1 or 0 and turned back into a Boolean on read. Inserts flow through
 * bindValues and then updateKeyAfterInsert, and queries through readKey and readEntity.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE_MSG".
*/
public class NodeMsgDao extends AbstractDao<NodeMsg, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable and in the index's ON clause.
     */
    public static final String TABLENAME = "NODE_MSG";

    /**
     * Properties of entity NodeMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to _id and is the only primary key. Each ordinal is the column index relative to
         * the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Nodemsg_id = new Property(2, String.class, "nodemsg_id", false, "NODEMSG_ID");
        public final static Property Native_nodemsg_id = new Property(3, String.class, "native_nodemsg_id", false, "NATIVE_NODEMSG_ID");
        public final static Property EffectTime = new Property(4, Integer.class, "effectTime", false, "EFFECT_TIME");
        public final static Property House_id = new Property(5, String.class, "house_id", false, "HOUSE_ID");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property Source = new Property(7, Integer.class, "source", false, "SOURCE");
        public final static Property Receiver_uid = new Property(8, String.class, "receiver_uid", false, "RECEIVER_UID");
        public final static Property Sender_uid = new Property(9, String.class, "sender_uid", false, "SENDER_UID");
        public final static Property Showtimestamp = new Property(10, Long.class, "showtimestamp", false, "SHOWTIMESTAMP");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(12, Integer.class, "type", false, "TYPE");
        public final static Property Local_read_status = new Property(13, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
        /**
         * Declared as Boolean.class although the column is INTEGER. bindValues and readEntity
         * convert between the two.
         */
        public final static Property UpdateRead = new Property(14, Boolean.class, "updateRead", false, "UPDATE_READ");
    }


    public NodeMsgDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes both the configuration and the session to AbstractDao.
     */
    public NodeMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the table and its index are each created only when missing. With
        // false, running this a second time throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of the SQLite row id, so
        // inserting with a NULL _id assigns a new id. UPDATE_READ is INTEGER because SQLite has no
        // boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'NODE_MSG' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'NODEMSG_ID' TEXT," + // 2: nodemsg_id
                "'NATIVE_NODEMSG_ID' TEXT," + // 3: native_nodemsg_id
                "'EFFECT_TIME' INTEGER," + // 4: effectTime
                "'HOUSE_ID' TEXT," + // 5: house_id
                "'MESSAGE' TEXT," + // 6: message
                "'SOURCE' INTEGER," + // 7: source
                "'RECEIVER_UID' TEXT," + // 8: receiver_uid
                "'SENDER_UID' TEXT," + // 9: sender_uid
                "'SHOWTIMESTAMP' INTEGER," + // 10: showtimestamp
                "'STATUS' INTEGER," + // 11: status
                "'TYPE' INTEGER," + // 12: type
                "'LOCAL_READ_STATUS' INTEGER," + // 13: local_read_status
                "'UPDATE_READ' INTEGER);"); // 14: updateRead
        // Indexes NATIVE_NODEMSG_ID to speed queries filtered on that column. It must run after
        // table creation because it refers to NODE_MSG.
        db.execSQL("CREATE INDEX " + constraint + "IDX_NODE_MSG_NATIVE_NODEMSG_ID ON NODE_MSG" +
                " (NATIVE_NODEMSG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the index with the table, so one statement is enough. With ifExists false,
        // a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NodeMsg entity) {
        // Clearing first makes every field skipped below for being null bind as NULL, instead of
        // keeping what the previous entity bound on this reused statement.
        stmt.clearBindings();
 
        // Parameters are 1-based, so Id (ordinal 0) binds at 1 and UpdateRead (ordinal 14) at 15.
        // A null id leaves NULL, so SQLite picks the row id.
        Long id = entity.getId();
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
 
        Integer effectTime = entity.getEffectTime();
        if (effectTime != null) {
            stmt.bindLong(5, effectTime);
        }
 
        String house_id = entity.getHouse_id();
        if (house_id != null) {
            stmt.bindString(6, house_id);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(8, source);
        }
 
        String receiver_uid = entity.getReceiver_uid();
        if (receiver_uid != null) {
            stmt.bindString(9, receiver_uid);
        }
 
        String sender_uid = entity.getSender_uid();
        if (sender_uid != null) {
            stmt.bindString(10, sender_uid);
        }
 
        // Showtimestamp is a Long and binds without narrowing. The Integer fields widen to long
        // and come back unchanged through getInt.
        Long showtimestamp = entity.getShowtimestamp();
        if (showtimestamp != null) {
            stmt.bindLong(11, showtimestamp);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(13, type);
        }
 
        Integer local_read_status = entity.getLocal_read_status();
        if (local_read_status != null) {
            stmt.bindLong(14, local_read_status);
        }
 
        Boolean updateRead = entity.getUpdateRead();
        if (updateRead != null) {
            // true is stored as 1 and false as 0, while null is left unbound and so stored as
            // NULL.
            stmt.bindLong(15, updateRead ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where NodeMsg's columns begin in the cursor row, with _id at offset + 0. The
        // isNull check keeps a NULL id as null, which getLong alone cannot tell apart from 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NodeMsg readEntity(Cursor cursor, int offset) {
        // Argument i comes from column offset + i and must follow NodeMsg's full constructor
        // order. For updateRead, NULL gives null, 0 gives false, and any other value, such as 1,
        // gives true.
        NodeMsg entity = new NodeMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nodemsg_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // native_nodemsg_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // effectTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // house_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // message
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // source
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // receiver_uid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sender_uid
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // showtimestamp
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // type
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // local_read_status
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // updateRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NodeMsg entity, int offset) {
        // Refreshes an existing NodeMsg from the same positions. Every setter is called, so a NULL
        // column replaces the old value with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNodemsg_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNative_nodemsg_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEffectTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setHouse_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSource(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setReceiver_uid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSender_uid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setShowtimestamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLocal_read_status(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        // Applies the same rule as the two-argument readEntity: NULL gives null, 0 gives false,
        // anything else gives true.
        entity.setUpdateRead(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NodeMsg entity, long rowId) {
        // Copies the id SQLite assigned into the entity, so later updates and deletes can find the
        // row through getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NodeMsg entity) {
        // A null entity gives a null key rather than a NullPointerException, and an entity with a
        // null id also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports NodeMsg as changeable, which the base class checks before writing the new key
        // back through updateKeyAfterInsert.
        return true;
    }
}
