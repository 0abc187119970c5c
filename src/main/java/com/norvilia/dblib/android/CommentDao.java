/*
 * Maps Comment entities to and from the eleven-column COMMENT table for greenDAO. The nested
 * Properties describe each column, createTable and dropTable manage the schema, bindValues writes
 * an entity into a prepared statement, and readKey and both readEntity methods rebuild entities
 * from cursor rows. Every method depends on one shared column order, ordinals 0 to 10. The
 * Properties ordinals, the CREATE TABLE column list, the bind positions and the cursor offsets
 * must therefore change together. After an insert, the row id SQLite assigns is written back into
 * the entity through updateKeyAfterInsert.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMMENT".
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    /**
     * Must match the literal table name used in createTable, dropTable and the index statement,
     * which do not read this constant.
     */
    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position in the table and in cursor rows. Only Id is
         * flagged as the key, and it maps to the "_id" column rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Comment_id = new Property(2, String.class, "comment_id", false, "COMMENT_ID");
        public final static Property Sender_id = new Property(3, String.class, "sender_id", false, "SENDER_ID");
        public final static Property To_commented_id = new Property(4, String.class, "to_commented_id", false, "TO_COMMENTED_ID");
        public final static Property Recv_id = new Property(5, String.class, "recv_id", false, "RECV_ID");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Post_date = new Property(7, Long.class, "post_date", false, "POST_DATE");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public final static Property Node_id = new Property(9, String.class, "node_id", false, "NODE_ID");
        public final static Property GroupId = new Property(10, String.class, "groupId", false, "GROUP_ID");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor below.
     */
    public CommentDao(DaoConfig config) {
        super(config);
    }
    
    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is also placed on the CREATE INDEX statement, so with ifNotExists true,
        // repeating the call on an existing database raises no error for either object.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared with AUTOINCREMENT, so SQLite never hands out the id of a deleted row
        // again. All other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' TEXT," + // 1: uid
                "'COMMENT_ID' TEXT," + // 2: comment_id
                "'SENDER_ID' TEXT," + // 3: sender_id
                "'TO_COMMENTED_ID' TEXT," + // 4: to_commented_id
                "'RECV_ID' TEXT," + // 5: recv_id
                "'CONTENT' TEXT," + // 6: content
                "'POST_DATE' INTEGER," + // 7: post_date
                "'STATUS' INTEGER," + // 8: status
                "'NODE_ID' TEXT," + // 9: node_id
                "'GROUP_ID' TEXT);"); // 10: groupId
        // The index speeds lookups by COMMENT_ID but is not unique, so several rows may share the
        // same COMMENT_ID.
        db.execSQL("CREATE INDEX " + constraint + "IDX_COMMENT_COMMENT_ID ON COMMENT" +
                " (COMMENT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this throws when the table is missing. Dropping the table also
        // removes its index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comment entity) {
        // The statement is reused across entities, so clearing comes first. A null field is then
        // left unbound and stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one more than the Property ordinal: Id (ordinal 0) binds at
        // 1, Content (ordinal 6) at 7, GroupId (ordinal 10) at 11. A null id stays unbound, so
        // SQLite assigns a new one on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindString(3, comment_id);
        }
 
        String sender_id = entity.getSender_id();
        if (sender_id != null) {
            stmt.bindString(4, sender_id);
        }
 
        String to_commented_id = entity.getTo_commented_id();
        if (to_commented_id != null) {
            stmt.bindString(5, to_commented_id);
        }
 
        String recv_id = entity.getRecv_id();
        if (recv_id != null) {
            stmt.bindString(6, recv_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        Long post_date = entity.getPost_date();
        if (post_date != null) {
            stmt.bindLong(8, post_date);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is widened to long for binding; readEntity narrows it back with getInt.
            stmt.bindLong(9, status);
        }
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(10, node_id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(11, groupId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index where this entity's columns start in the cursor row, which lets a
        // joined query place them after other columns. The key is always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong and getInt return 0 for NULL.
        // This keeps a missing value as null instead of 0. With offset 0, content comes from
        // column 6; with offset 5, it comes from column 11.
        Comment entity = new Comment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comment_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sender_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to_commented_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // recv_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // post_date
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // node_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // groupId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        // Refreshes an existing object in place, using the same column-to-field mapping as the
        // constructor-based readEntity. A new column must be added to both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComment_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSender_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo_commented_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecv_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPost_date(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setNode_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGroupId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment entity, long rowId) {
        // Receives the row id SQLite assigned. Because _id is an INTEGER PRIMARY KEY, that rowid
        // is the stored _id, so it becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Comment entity) {
        // A null entity gives a null key instead of a NullPointerException. An entity that was
        // never inserted also gives null, because its id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets this DAO run updates and keep loaded entities in its identity scope.
        return true;
    }
    
}
