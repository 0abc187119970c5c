/*
 * Maps Node objects to rows of the SQLite table NODE through greenDAO's AbstractDao base class.
 * Four things describe the same 22 columns in the same order: the Properties ordinals, the column
 * list in createTable, the bind indexes in bindValues and the cursor offsets in both readEntity
 * methods. Adding or moving a column therefore means changing all four, plus the Node constructor.
 * On insert the base class calls bindValues, runs the statement and passes the new row id to
 * updateKeyAfterInsert. On query it calls readKey and readEntity with the position where Node's
 * columns start in the cursor. createTable must have run on a database before any of this, and
 * dropTable removes the table together with its index.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NODE".
*/
public class NodeDao extends AbstractDao<Node, Long> {

    /**
     * Must stay equal to the table name quoted in createTable and dropTable and used in the
     * index's ON clause.
     */
    public static final String TABLENAME = "NODE";

    /**
     * Properties of entity Node.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, entity field name, primary-key flag and
         * column name. The ordinal is the column index relative to the cursor offset and is one
         * less than the bind index in bindValues. Id is the only primary key and maps to _id,
         * which SQLite treats as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Node_id = new Property(1, String.class, "node_id", false, "NODE_ID");
        public final static Property Native_id = new Property(2, String.class, "native_id", false, "NATIVE_ID");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Device_token = new Property(4, String.class, "device_token", false, "DEVICE_TOKEN");
        public final static Property Publish_uid = new Property(5, String.class, "publish_uid", false, "PUBLISH_UID");
        public final static Property Publish_time = new Property(6, String.class, "publish_time", false, "PUBLISH_TIME");
        /**
         * Timestamp is the only Long besides Id, so it is bound with bindLong and read back with
         * getLong. The other numeric properties are Integer and are read with getInt.
         */
        public final static Property Timestamp = new Property(7, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Lat = new Property(10, String.class, "lat", false, "LAT");
        public final static Property Lon = new Property(11, String.class, "lon", false, "LON");
        public final static Property Address = new Property(12, String.class, "address", false, "ADDRESS");
        public final static Property Source = new Property(13, Integer.class, "source", false, "SOURCE");
        public final static Property EffectTime = new Property(14, Integer.class, "effectTime", false, "EFFECT_TIME");
        public final static Property Upload = new Property(15, Integer.class, "upload", false, "UPLOAD");
        public final static Property Node_type = new Property(16, Integer.class, "node_type", false, "NODE_TYPE");
        public final static Property Post_type = new Property(17, Integer.class, "post_type", false, "POST_TYPE");
        public final static Property From_source = new Property(18, Integer.class, "from_source", false, "FROM_SOURCE");
        public final static Property From_house = new Property(19, String.class, "from_house", false, "FROM_HOUSE");
        public final static Property From_group = new Property(20, String.class, "from_group", false, "FROM_GROUP");
        public final static Property ActiveNode = new Property(21, Integer.class, "activeNode", false, "ACTIVE_NODE");
    }


    /**
     * Builds the DAO from its configuration alone, without a session.
     */
    public NodeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes both the configuration and the session to AbstractDao.
     */
    public NodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the prefix is "IF NOT EXISTS ", so running this on a database that
        // already has NODE leaves it unchanged. With false, a second call fails with an SQL error
        // from execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of the SQLite row id, so a row
        // inserted with a NULL _id gets a fresh id, which updateKeyAfterInsert then copies into
        // the entity. Every other column is nullable.
        db.execSQL("CREATE TABLE " + constraint + "'NODE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NODE_ID' TEXT," + // 1: node_id
                "'NATIVE_ID' TEXT," + // 2: native_id
                "'UID' TEXT," + // 3: uid
                "'DEVICE_TOKEN' TEXT," + // 4: device_token
                "'PUBLISH_UID' TEXT," + // 5: publish_uid
                "'PUBLISH_TIME' TEXT," + // 6: publish_time
                "'TIMESTAMP' INTEGER," + // 7: timestamp
                "'CONTENT' TEXT," + // 8: content
                "'STATUS' INTEGER," + // 9: status
                "'LAT' TEXT," + // 10: lat
                "'LON' TEXT," + // 11: lon
                "'ADDRESS' TEXT," + // 12: address
                "'SOURCE' INTEGER," + // 13: source
                "'EFFECT_TIME' INTEGER," + // 14: effectTime
                "'UPLOAD' INTEGER," + // 15: upload
                "'NODE_TYPE' INTEGER," + // 16: node_type
                "'POST_TYPE' INTEGER," + // 17: post_type
                "'FROM_SOURCE' INTEGER," + // 18: from_source
                "'FROM_HOUSE' TEXT," + // 19: from_house
                "'FROM_GROUP' TEXT," + // 20: from_group
                "'ACTIVE_NODE' INTEGER);"); // 21: activeNode
        // Reuses the same prefix, so an existing index is also skipped rather than causing an
        // error. The index speeds queries filtered on NATIVE_ID, and it must be created after the
        // table because it refers to NODE.
        db.execSQL("CREATE INDEX " + constraint + "IDX_NODE_NATIVE_ID ON NODE" +
                " (NATIVE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws. SQLite drops IDX_NODE_NATIVE_ID
        // along with the table, so no separate statement is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NODE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node entity) {
        // The statement may be reused for many entities. Clearing first makes every parameter
        // skipped below for a null field bind as SQL NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // Bind index is the property ordinal plus one, because SQLite parameters are 1-based: Id
        // (ordinal 0) binds at 1 and ActiveNode (ordinal 21) at 22. A null id leaves parameter 1
        // as NULL, so the insert receives a new row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(2, node_id);
        }
 
        String native_id = entity.getNative_id();
        if (native_id != null) {
            stmt.bindString(3, native_id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
 
        String device_token = entity.getDevice_token();
        if (device_token != null) {
            stmt.bindString(5, device_token);
        }
 
        String publish_uid = entity.getPublish_uid();
        if (publish_uid != null) {
            stmt.bindString(6, publish_uid);
        }
 
        String publish_time = entity.getPublish_time();
        if (publish_time != null) {
            stmt.bindString(7, publish_time);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(8, timestamp);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        // Integer values widen to long for bindLong and come back through getInt in readEntity, so
        // any int round-trips unchanged.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(11, lat);
        }
 
        String lon = entity.getLon();
        if (lon != null) {
            stmt.bindString(12, lon);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }
 
        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(14, source);
        }
 
        Integer effectTime = entity.getEffectTime();
        if (effectTime != null) {
            stmt.bindLong(15, effectTime);
        }
 
        Integer upload = entity.getUpload();
        if (upload != null) {
            stmt.bindLong(16, upload);
        }
 
        Integer node_type = entity.getNode_type();
        if (node_type != null) {
            stmt.bindLong(17, node_type);
        }
 
        Integer post_type = entity.getPost_type();
        if (post_type != null) {
            stmt.bindLong(18, post_type);
        }
 
        Integer from_source = entity.getFrom_source();
        if (from_source != null) {
            stmt.bindLong(19, from_source);
        }
 
        String from_house = entity.getFrom_house();
        if (from_house != null) {
            stmt.bindString(20, from_house);
        }
 
        String from_group = entity.getFrom_group();
        if (from_group != null) {
            stmt.bindString(21, from_group);
        }
 
        Integer activeNode = entity.getActiveNode();
        if (activeNode != null) {
            stmt.bindLong(22, activeNode);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the _id column in the cursor row. It is non-zero when Node's
        // columns follow other columns, for example offset 3 puts _id at column 3. The isNull
        // check keeps a NULL id as null, which getLong alone cannot tell apart from 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Node readEntity(Cursor cursor, int offset) {
        // Argument i comes from column offset + i and must match the Node constructor's parameter
        // order. Checking isNull first keeps NULL columns as null instead of 0 from getLong or
        // getInt. With offset 3, activeNode is read from column 24.
        Node entity = new Node( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // node_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // native_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // device_token
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // publish_uid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // publish_time
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lat
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lon
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // address
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // source
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // effectTime
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // upload
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // node_type
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // post_type
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // from_source
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // from_house
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // from_group
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) // activeNode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Node entity, int offset) {
        // Overwrites every field of an existing Node from the same columns and offsets as the
        // two-argument readEntity. A NULL column therefore clears the field to null rather than
        // leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNode_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNative_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevice_token(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPublish_uid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPublish_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimestamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSource(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setEffectTime(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setUpload(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setNode_type(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setPost_type(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setFrom_source(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setFrom_house(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFrom_group(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setActiveNode(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Node entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Writing it back lets later update and delete
        // calls find the row through getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Node entity) {
        // A null entity yields a null key instead of throwing, and a Node whose id is null
        // likewise returns null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports Node as changeable after creation, which the base class checks before writing
        // keys back through updateKeyAfterInsert.
        return true;
    }
    
}
