/*
 * Maps Photo objects to and from the PHOTO table of a SQLite database through greenDAO's
 * AbstractDao, which calls the hooks overridden here. createTable and dropTable manage the schema,
 * and bindValues turns an entity into statement parameters for writes. readKey and the two
 * readEntity methods turn a cursor row back into a key or an entity. Three numberings must agree
 * throughout: the Properties ordinals, the column order in createTable and the cursor offsets,
 * with SQLite bind positions always one higher. The key is the Long id stored in column _id.
 */
package com.norvilia.dblib.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PHOTO".
*/
public class PhotoDao extends AbstractDao<Photo, Long> {

    /**
     * Table name as SQLite sees it. createTable and dropTable spell the name out literally instead
     * of using this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the cursor offset that readEntity reads, and only Id is flagged
         * as the key, mapped to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Source_addr = new Property(1, String.class, "source_addr", false, "SOURCE_ADDR");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Photo_id = new Property(3, String.class, "photo_id", false, "PHOTO_ID");
        public final static Property Native_id = new Property(4, String.class, "native_id", false, "NATIVE_ID");
        public final static Property Device_token = new Property(5, String.class, "device_token", false, "DEVICE_TOKEN");
        public final static Property Format = new Property(6, String.class, "format", false, "FORMAT");
        public final static Property Height = new Property(7, Integer.class, "height", false, "HEIGHT");
        public final static Property Width = new Property(8, Integer.class, "width", false, "WIDTH");
        public final static Property Take_time = new Property(9, String.class, "take_time", false, "TAKE_TIME");
        public final static Property Lat = new Property(10, String.class, "lat", false, "LAT");
        public final static Property Lon = new Property(11, String.class, "lon", false, "LON");
        public final static Property Key = new Property(12, String.class, "key", false, "KEY");
        public final static Property Token = new Property(13, String.class, "token", false, "TOKEN");
        public final static Property Photo_size_status = new Property(14, Integer.class, "photo_size_status", false, "PHOTO_SIZE_STATUS");
        public final static Property Photo_addr = new Property(15, String.class, "photo_addr", false, "PHOTO_ADDR");
        public final static Property Small_addr = new Property(16, String.class, "small_addr", false, "SMALL_ADDR");
        public final static Property Position = new Property(17, String.class, "position", false, "POSITION");
        public final static Property VideoKey = new Property(18, String.class, "videoKey", false, "VIDEO_KEY");
        public final static Property VideoAddr = new Property(19, String.class, "videoAddr", false, "VIDEO_ADDR");
        public final static Property VideoUrl = new Property(20, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property Type = new Property(21, Integer.class, "type", false, "TYPE");
        public final static Property Attach_size = new Property(22, Integer.class, "attach_size", false, "ATTACH_SIZE");
    }


    public PhotoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only form, but also passes the owning DaoSession to the base class.
     */
    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS 'PHOTO', so a
        // repeat call does nothing. With false, SQLite reports an error if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse a rowid, even after deletes, unlike the plain
        // INTEGER PRIMARY KEY on PRIVILEGES. Integer fields map to INTEGER columns, and everything
        // else, including LAT, LON and TAKE_TIME, maps to TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SOURCE_ADDR' TEXT," + // 1: source_addr
                "'UID' TEXT," + // 2: uid
                "'PHOTO_ID' TEXT," + // 3: photo_id
                "'NATIVE_ID' TEXT," + // 4: native_id
                "'DEVICE_TOKEN' TEXT," + // 5: device_token
                "'FORMAT' TEXT," + // 6: format
                "'HEIGHT' INTEGER," + // 7: height
                "'WIDTH' INTEGER," + // 8: width
                "'TAKE_TIME' TEXT," + // 9: take_time
                "'LAT' TEXT," + // 10: lat
                "'LON' TEXT," + // 11: lon
                "'KEY' TEXT," + // 12: key
                "'TOKEN' TEXT," + // 13: token
                "'PHOTO_SIZE_STATUS' INTEGER," + // 14: photo_size_status
                "'PHOTO_ADDR' TEXT," + // 15: photo_addr
                "'SMALL_ADDR' TEXT," + // 16: small_addr
                "'POSITION' TEXT," + // 17: position
                "'VIDEO_KEY' TEXT," + // 18: videoKey
                "'VIDEO_ADDR' TEXT," + // 19: videoAddr
                "'VIDEO_URL' TEXT," + // 20: videoUrl
                "'TYPE' INTEGER," + // 21: type
                "'ATTACH_SIZE' INTEGER);"); // 22: attach_size
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table succeeds quietly, and with false SQLite
        // reports an error. Dropping the table removes all stored rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Photo entity) {
        // A null field is simply left unbound, and an unbound parameter means NULL only if nothing
        // from an earlier entity is still attached to a reused statement. That is why the bindings
        // are cleared first.
        stmt.clearBindings();
 
        // Bind positions are one-based, so each is the property ordinal plus one, from 1 for id to
        // 23 for attach_size. A null id stays NULL, which lets SQLite assign a fresh key on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String source_addr = entity.getSource_addr();
        if (source_addr != null) {
            stmt.bindString(2, source_addr);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String photo_id = entity.getPhoto_id();
        if (photo_id != null) {
            stmt.bindString(4, photo_id);
        }
 
        String native_id = entity.getNative_id();
        if (native_id != null) {
            stmt.bindString(5, native_id);
        }
 
        String device_token = entity.getDevice_token();
        if (device_token != null) {
            stmt.bindString(6, device_token);
        }
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(7, format);
        }
 
        // Integer values are widened to long for bindLong and land unchanged in the INTEGER
        // column.
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(8, height);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(9, width);
        }
 
        String take_time = entity.getTake_time();
        if (take_time != null) {
            stmt.bindString(10, take_time);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(11, lat);
        }
 
        String lon = entity.getLon();
        if (lon != null) {
            stmt.bindString(12, lon);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(13, key);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(14, token);
        }
 
        Integer photo_size_status = entity.getPhoto_size_status();
        if (photo_size_status != null) {
            stmt.bindLong(15, photo_size_status);
        }
 
        String photo_addr = entity.getPhoto_addr();
        if (photo_addr != null) {
            stmt.bindString(16, photo_addr);
        }
 
        String small_addr = entity.getSmall_addr();
        if (small_addr != null) {
            stmt.bindString(17, small_addr);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(18, position);
        }
 
        String videoKey = entity.getVideoKey();
        if (videoKey != null) {
            stmt.bindString(19, videoKey);
        }
 
        String videoAddr = entity.getVideoAddr();
        if (videoAddr != null) {
            stmt.bindString(20, videoAddr);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(21, videoUrl);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(22, type);
        }
 
        Integer attach_size = entity.getAttach_size();
        if (attach_size != null) {
            stmt.bindLong(23, attach_size);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of this entity's block and returns null when that
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. For example, with offset
        // 5 the id is read from column 5 and attach_size from column 27. Each column is checked
        // with isNull first because getLong and getInt would turn NULL into 0.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // source_addr
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // photo_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // native_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // device_token
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // format
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // height
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // width
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // take_time
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // lat
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lon
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // key
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // token
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // photo_size_status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // photo_addr
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // small_addr
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // position
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // videoKey
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // videoAddr
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // videoUrl
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // type
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // attach_size
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refreshes an existing instance in place instead of allocating one. It assigns every
        // field, nulls included, so no earlier value survives, and it uses the same offsets as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSource_addr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhoto_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNative_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDevice_token(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFormat(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHeight(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setWidth(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTake_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLon(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setToken(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPhoto_size_status(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setPhoto_addr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSmall_addr(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPosition(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVideoKey(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVideoAddr(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVideoUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setAttach_size(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Photo entity, long rowId) {
        // Copies the rowid SQLite produced into the entity, so after an insert that returned rowId
        // 42, getId yields 42. The same value is returned to the base class as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        // A null entity yields a null key, and so does an entity whose id was never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that Photo entities may be changed after loading, which the
        // setter-based readEntity above depends on.
        return true;
    }
}
