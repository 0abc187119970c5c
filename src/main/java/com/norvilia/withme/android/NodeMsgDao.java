/*
 * Maps NodeMsg objects to rows of the NODE_MSG SQLite table for the greenDAO AbstractDao base
 * class. createTable and dropTable manage the schema and an index on NATIVE_NODEMSG_ID. Properties
 * fixes each field's column index: bindValues writes the fields into statement slots at index plus
 * one, readNodeMsg and fillFromCursor read them back at offset plus index, and
 * updateKeyAfterInsert copies the new row id into the entity's id. These five places must list the
 * columns in the same order, and that order matches the NodeMsg constructor's arguments.
 */
package com.norvilia.withme.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table NODE_MSG.
*/
public class NodeMsgDao extends AbstractDao<NodeMsg, Long> {

    public static final String TABLENAME = "NODE_MSG";

    /**
     * Properties of entity NodeMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index used by the read methods, so bindValues binds
         * each field at this number plus one (id at 1, updateRead at 15). The fourth argument,
         * true only for id, marks the primary key that is mapped to the _id column.
         */
        public final static Property IdProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property UidProperty = new Property(1, String.class, "uid", false, "UID");
        public final static Property NodemsgIdProperty = new Property(2, String.class, "nodemsg_id", false, "NODEMSG_ID");
        public final static Property NativeNodemsgIdProperty = new Property(3, String.class, "native_nodemsg_id", false, "NATIVE_NODEMSG_ID");
        public final static Property EffectTimeProperty = new Property(4, Integer.class, "effectTime", false, "EFFECT_TIME");
        public final static Property HouseIdProperty = new Property(5, String.class, "house_id", false, "HOUSE_ID");
        public final static Property MessageProperty = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property SourceProperty = new Property(7, Integer.class, "source", false, "SOURCE");
        public final static Property ReceiverUidProperty = new Property(8, String.class, "receiver_uid", false, "RECEIVER_UID");
        public final static Property SenderUidProperty = new Property(9, String.class, "sender_uid", false, "SENDER_UID");
        public final static Property ShowtimestampProperty = new Property(10, Long.class, "showtimestamp", false, "SHOWTIMESTAMP");
        public final static Property StatusProperty = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property TypeProperty = new Property(12, Integer.class, "type", false, "TYPE");
        public final static Property LocalReadStatusProperty = new Property(13, Integer.class, "local_read_status", false, "LOCAL_READ_STATUS");
        public final static Property UpdateReadProperty = new Property(14, Boolean.class, "updateRead", false, "UPDATE_READ");
    }


    /**
     * The DaoSession and DaoConfig are handed to AbstractDao, which uses them for statements and
     * entity caching.
     */
    public NodeMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to its index, so a repeated call with
        // ifNotExists true leaves both in place instead of failing on the second CREATE.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes _id an alias of SQLite's rowid, so the
        // id of a deleted newest row can be handed out again. Boolean and Integer fields are both
        // stored as INTEGER.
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
        // 创建索引
        db.execSQL("CREATE INDEX " + constraint + "IDX_NODE_MSG_NATIVE_NODEMSG_ID" +
                " ON NODE_MSG" +
                " (NATIVE_NODEMSG_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present makes execSQL throw. The index
        // on the table is dropped along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE_MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NodeMsg entity) {
        // The compiled statement is reused across entities, and a null field below binds nothing.
        // Without clearing, a slot skipped for this entity would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so on insert SQLite assigns a new rowid, which
        // updateKeyAfterInsert then copies back.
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
 
        // getUpdateRead turns a null field into true, so this branch always runs and a null
        // updateRead is stored as 1 rather than NULL.
        Boolean updateRead = entity.getUpdateRead();
        if (updateRead != null) {
            stmt.bindLong(15, updateRead ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset. A NULL there yields a null key instead of 0.
        return readId(cursor, offset);
    }    
    
    public Long readId(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NodeMsg entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }
    
    /**
     * Writes the SQLite row id into the entity and returns it, so the same object can later be
     * updated or deleted by key.
     */
    protected Long assignKey(NodeMsg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refill an existing NodeMsg through readEntity(Cursor,
        // NodeMsg, int).
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public NodeMsg readEntity(Cursor cursor, int offset) {
        return readNodeMsg(cursor, offset);
    }

    public NodeMsg readNodeMsg(Cursor cursor, int offset) {
        // Column i of this entity is at offset + i, so with offset 3 the id is read from cursor
        // column 3 and updateRead from column 17. Every column is checked with isNull first, so a
        // NULL becomes a null field rather than 0 or an empty string. updateRead is read as a
        // short and compared with 0: 1 gives true, 0 gives false.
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
        // Unlike readNodeMsg, this keeps the caller's object and overwrites it in place.
        fillFromCursor(cursor, entity, offset);
    }
    
    public void fillFromCursor(Cursor cursor, NodeMsg entity, int offset) {
        // Every field is overwritten, including with null when a column is NULL, so no value from
        // before the refill survives.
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
        // A stored 1 becomes true and 0 becomes false; a NULL column sets the field to null, which
        // getUpdateRead then reports as true.
        entity.setUpdateRead(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NodeMsg entity, long rowId) {
        // Called by the base class after an insert so the generated row id lands in the entity.
        return assignKey(entity, rowId);
    }
}
