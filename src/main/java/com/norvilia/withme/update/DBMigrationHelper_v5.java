/*
 * Migrates the database to version 5 by reading the old PHOTO, NODE__PHOTO and NODE_TAG rows into
 * memory, dropping and recreating those tables in the new layout, and writing the converted rows
 * back. beforeUpgrade fills the three instance lists through the query methods, onUpgrade changes
 * the schema, and afterUpgrade converts the lists and passes them to the insert methods. The same
 * instance must therefore see both phases, and the reads must come before the drops. Photos become
 * standalone PHOTO rows, and each node link is rebuilt by matching the old link to a photo by
 * photo id or, for this device, by source address. Node tags are copied with duplicates removed,
 * and onUpgrade also creates ACCOUNT and adds two columns to HOUSE.
 */
package com.norvilia.withme.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.helper.AbstractMigratorHelper;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.update.v1.V1NodeTag;
import com.norvilia.withme.update.v1.V1Node_Photo;
import com.norvilia.withme.update.v1.V1Photo;
import com.norvilia.withme.update.v4.V4NodeTag;
import com.norvilia.withme.update.v4.V4Node_Photo;
import com.norvilia.withme.update.v4.V4Photo;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 数据库升级 版本号：5
 * <pre>
 * 升级：
 *  1.原来的PHOTO拆分为现在的PHOTO和NODE__PHOTO (PHOTO: NODE__PHOTO 1:->n)
 *  2.重建NODE_TAG表,带NODE_TAG_ID字段
 *  3.新建ACCOUNT表,HOUSE表增加字段
 * </pre>
 */
public class DBMigrationHelper_v5 extends AbstractMigratorHelper {

    /**
     * Rows read from the old tables in beforeUpgrade and consumed in afterUpgrade. The query
     * methods append to these lists, so a list holds a single read's rows only if each query runs
     * once per instance.
     */
    List<V1Photo> v1Photos;
    List<V1Node_Photo> v1Node_photos;
    List<V1NodeTag> v1NodeTags;

    /**
     * The lists are created here so the query methods can append to them and return them, even
     * when a cursor comes back null.
     */
    public DBMigrationHelper_v5(){
        v1Photos = new ArrayList<>();
        v1Node_photos = new ArrayList<>();
        v1NodeTags = new ArrayList<>();
    }

    /**
     * Drops the three tables whose shape changes and then recreates them, so the old contents
     * survive only in the lists that beforeUpgrade filled. IF EXISTS and IF NOT EXISTS let the
     * drops and creates run whether or not a table is present. The HOUSE ALTERs fail if the column
     * already exists.
     */
    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase db) {
        // 数据库丢弃表与新建表
        db.execSQL("DROP TABLE IF EXISTS 'PHOTO'");
        db.execSQL("DROP TABLE IF EXISTS 'NODE__PHOTO'");
        db.execSQL("DROP TABLE IF EXISTS 'NODE_TAG'");
        // The new PHOTO has the same columns read in queryV1Photos, except that NATIVE_ID sits
        // where the old read has PHOTO_REMOTE_ID. NODE__PHOTO then links NATIVE_NODE_ID to
        // NATIVE_PHOTO_ID, so one photo can belong to many nodes.
        db.execSQL("CREATE TABLE IF NOT EXISTS 'PHOTO' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'SOURCE_ADDR' TEXT,'UID' TEXT,'PHOTO_ID' TEXT,'NATIVE_ID' TEXT,'DEVICE_TOKEN' TEXT,'FORMAT' TEXT,'HEIGHT' INTEGER,'WIDTH' INTEGER,'TAKE_TIME' TEXT,'LAT' TEXT,'LON' TEXT,'KEY' TEXT,'TOKEN' TEXT,'PHOTO_SIZE_STATUS' INTEGER,'PHOTO_ADDR' TEXT,'SMALL_ADDR' TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS 'NODE__PHOTO' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'NATIVE_NODE_ID' TEXT,'NATIVE_PHOTO_ID' TEXT,'STATUS' INTEGER);");
        // The rebuilt NODE_TAG has no TAG_ID or NODE_ID columns; queryV1NodeTags still selects
        // those columns from the old table.
        db.execSQL("CREATE TABLE IF NOT EXISTS 'NODE_TAG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'NATIVE_TAG_ID' TEXT,'NATIVE_NODE_ID' TEXT,'NODE_TAG_ID' TEXT,'UID' TEXT,'STATUS' INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS 'ACCOUNT' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'ACCOUNT' TEXT,'MOBILE' TEXT,'STATUS' INTEGER,'FIRST_TIMESTAMP' INTEGER,'LAST_TIMESTAMP' INTEGER);");

        // Existing HOUSE rows get 1 in both new columns through the DEFAULT clause. SQLite rejects
        // ADD COLUMN for a name that is already present, so this step cannot be repeated on the
        // same table.
        db.execSQL("ALTER TABLE 'HOUSE' ADD COLUMN 'COMMENT_SHOW_STATUS' INTEGER DEFAULT(1);");
        db.execSQL("ALTER TABLE 'HOUSE' ADD COLUMN 'SCREEN_LOCK_STATUS' INTEGER DEFAULT(1);");
        // Returns true, unlike the v6 to v9 helpers, whose onUpgrade returns false.
        return true;
    }

    /**
     * Must run before onUpgrade drops PHOTO, NODE__PHOTO and NODE_TAG, because afterUpgrade
     * rebuilds those tables only from the lists filled here.
     */
    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db) {
        //PHOTO,NODE_PHOTO,NODETAG
        queryV1Photos(db);
        queryV1Node_Photos(db);
        queryV1NodeTags(db);
    }

    /**
     * Writes the tables back in a fixed order: photos first, because each node link needs the
     * native id of a converted photo, then node links, then node tags.
     */
    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db) {
        //v1 转V4
        HashMap<String,V4Photo> hashMapFormSource = new HashMap<String,V4Photo>();
        // hashMapPhotoId indexes every converted photo that has a non-blank photo id.
        // hashMapFormSource indexes, by source address, only photos whose device token equals
        // Build.SERIAL. Because put overwrites, a later photo that shares a key replaces an
        // earlier one, so the last match wins.
        HashMap<String,V4Photo> hashMapPhotoId = new HashMap<String,V4Photo>();

        List<V4Photo> V4Photos = new ArrayList<V4Photo>();
        for(int i=0;i<v1Photos.size();i++){
            V1Photo v1Photo = v1Photos.get(i);
            V4Photo v4Photo = v1Photo.toV4Photo();
            V4Photos.add(v4Photo);
            //按PhotoId对齐照片
            if(!StringUtil.isBlank(v4Photo.getPhoto_id())){
                hashMapPhotoId.put(v4Photo.getPhoto_id(),v4Photo);
            }
            //本设备的照片按源地址对齐
            if((Build.SERIAL).equals(v4Photo.getDevice_token()) && !StringUtil.isBlank(v4Photo.getSource_addr())){
                hashMapFormSource.put(v4Photo.getSource_addr(),v4Photo);
            }
        }
        // Inserts every converted photo without filtering. insertV4Photos empties V4Photos
        // afterwards, but the two maps still hold the same objects for the lookups below.
        insertV4Photos(db,V4Photos);
        //node_photo添加
        int i=0;
        List<V4Node_Photo> v4Node_photoList = new ArrayList<V4Node_Photo>();
        // Maps each native node id to the source addresses or photo ids already linked to it, so
        // repeat links within one node can be dropped.
        HashMap<String,HashSet<String>> nodePhotoSetMap = new HashMap<String,HashSet<String>>();
        for(i=0;i<v1Node_photos.size();i++){
            V1Node_Photo v1Node_photo = v1Node_photos.get(i);
            // Only old links that have a native id and no NODE_ID are carried over. A row that has
            // a NODE_ID, or that lacks a native id, is skipped.
            if(StringUtil.isBlank(v1Node_photo.getNative_id()) || !StringUtil.isBlank(v1Node_photo.getNode_id())){
                continue;
            }
            V4Node_Photo v4Node_photo = new V4Node_Photo();
            v4Node_photo.setNative_node_id(v1Node_photo.getNative_id());

            HashSet<String> photoSet = nodePhotoSetMap.get(v1Node_photo.getNative_id());
            if(photoSet == null){
                photoSet = new HashSet<String>();
                nodePhotoSetMap.put(v1Node_photo.getNative_id(),photoSet);
            }

            //先按照片ID查找,找不到再按本设备的源地址查找
            if(!StringUtil.isBlank(v1Node_photo.getPhoto_id())){
                // Example: an old link with photo id p9 takes the native id of the photo indexed
                // under p9. If nothing matches, the next block tries the source address, but only
                // when the link's device token equals this device's Build.SERIAL.
                V4Photo v4Photo = hashMapPhotoId.get(v1Node_photo.getPhoto_id());
                if(v4Photo != null){
                    v4Node_photo.setNative_photo_id(v4Photo.getNative_id());
                }
            }
            if(StringUtil.isBlank(v4Node_photo.getNative_photo_id())){
                if(!StringUtil.isBlank(v1Node_photo.getSource_addr()) && (Build.SERIAL).equals(v1Node_photo.getDevice_token())){
                    V4Photo v4Photo = hashMapFormSource.get(v1Node_photo.getSource_addr());
                    if(v4Photo!=null){
                        v4Node_photo.setNative_photo_id(v4Photo.getNative_id());
                    }
                }
            }
            // A link whose photo could not be matched either way has no NATIVE_PHOTO_ID to store,
            // so it is dropped.
            if(StringUtil.isBlank(v4Node_photo.getNative_photo_id())){
                continue;
            }

            // Every migrated link gets status 0; the old NODE__PHOTO read has no STATUS column to
            // copy.
            v4Node_photo.setStatus(0);
            v4Node_photo.setUid(v1Node_photo.getUid());
            //同一节点内按源地址去重,无源地址时按PhotoId去重
            if(!StringUtil.isBlank(v1Node_photo.getSource_addr())){
                // Example: two links for node n1, both with source /a.jpg, keep only the first. A
                // link with no source address is keyed by photo id instead, and one with neither
                // is dropped. Source addresses and photo ids share one set per node.
                if(!photoSet.contains(v1Node_photo.getSource_addr())){
                    photoSet.add(v1Node_photo.getSource_addr());
                    v4Node_photoList.add(v4Node_photo);
                }
            }else {
                if(!StringUtil.isBlank(v1Node_photo.getPhoto_id()) && !photoSet.contains(v1Node_photo.getPhoto_id())){
                    photoSet.add(v1Node_photo.getPhoto_id());
                    v4Node_photoList.add(v4Node_photo);
                }
            }

        }
        // insertV4Node_Photo dedups a second time on native node id plus native photo id. This
        // catches two links with different source addresses that resolved to the same photo.
        insertV4Node_Photo(db,v4Node_photoList);
        //NodeTag的添加.
        List<V4NodeTag> v4NodeTags = new ArrayList<V4NodeTag>();
        for(i=0;i<v1NodeTags.size();i++){
            V1NodeTag v1NodeTag = v1NodeTags.get(i);
            // A tag is carried over only when it has both a native node id and a native tag id and
            // no NODE_ID.
            if(StringUtil.isBlank(v1NodeTag.getNative_node_id()) || StringUtil.isBlank(v1NodeTag.getNative_tag_id()) ||!StringUtil.isBlank(v1NodeTag.getNode_id()))
                continue;
            V4NodeTag v4NodeTag = new V4NodeTag();
            v4NodeTag.setUid(v1NodeTag.getUid());
            // Status is copied from the old row, whereas node links are all reset to 0.
            v4NodeTag.setStatus(v1NodeTag.getStatus());
            v4NodeTag.setNative_node_id(v1NodeTag.getNative_node_id());
            v4NodeTag.setNative_tag_id(v1NodeTag.getNative_tag_id());
            v4NodeTag.setNode_tag_id(StringUtil.isBlank(v1NodeTag.getNode_tag_id()) ? null : UuidGenerator.randomUuid());
            v4NodeTags.add(v4NodeTag);
        }
        // insertV4NodeTag keeps only the first of any repeated native node id and native tag id
        // pair.
        insertV4NodeTag(db,v4NodeTags);
        v1Node_photos.clear();
        v1NodeTags.clear();
        v1NodeTags.clear();
    }


    //转移photo
    public void insertV4Photos(SQLiteDatabase db,List<V4Photo> V4Photos){
        // Writes one PHOTO row per list entry, in list order, putting each getter's value in the
        // column of the same name. _id is left to AUTOINCREMENT, and the list is emptied once the
        // loop ends.
        V4Photo v4Photo;
        ContentValues contentValues = null;
        for(int i=0;i<V4Photos.size();i++){
            v4Photo = V4Photos.get(i);
            contentValues = new ContentValues();
            contentValues.put("SOURCE_ADDR",v4Photo.getSource_addr());
            contentValues.put("UID",v4Photo.getUid());
            contentValues.put("PHOTO_ID",v4Photo.getPhoto_id());
            contentValues.put("NATIVE_ID",v4Photo.getNative_id());
            contentValues.put("DEVICE_TOKEN",v4Photo.getDevice_token());
            contentValues.put("FORMAT",v4Photo.getFormat());
            contentValues.put("HEIGHT",v4Photo.getHeight());
            contentValues.put("WIDTH",v4Photo.getWidth());
            contentValues.put("TAKE_TIME",v4Photo.getTake_time());
            contentValues.put("LAT",v4Photo.getLat());
            contentValues.put("LON",v4Photo.getLon());
            contentValues.put("KEY",v4Photo.getKey());
            contentValues.put("TOKEN",v4Photo.getToken());
            contentValues.put("PHOTO_SIZE_STATUS",v4Photo.getPhoto_size_status());
            contentValues.put("PHOTO_ADDR",v4Photo.getPhoto_addr());
            contentValues.put("SMALL_ADDR",v4Photo.getSmall_addr());
            // insert reports a failed row by returning -1 rather than throwing; the loop ignores
            // that result and moves on.
            db.insert("PHOTO", null, contentValues);
        }
        V4Photos.clear();
    }
    /**
     * Inserts node-photo links, skipping any whose native node id concatenated with native photo
     * id was already inserted in this call. For example, n1 with p2 followed by a second n1 with
     * p2 gives one row. The key set and the input list are cleared at the end.
     */
    public void insertV4Node_Photo(SQLiteDatabase db,List<V4Node_Photo> v4Node_Photos){
        V4Node_Photo node_photo;
        ContentValues contentValues = null;
        HashSet<String> insertPhotoIds = new HashSet<String>();
        for(int i=0;i<v4Node_Photos.size();i++){
            node_photo = v4Node_Photos.get(i);
            if(insertPhotoIds.contains(node_photo.getNative_node_id()+node_photo.getNative_photo_id())){
                continue;
            }
            contentValues = new ContentValues();
            contentValues.put("UID",node_photo.getUid());
            contentValues.put("NATIVE_NODE_ID",node_photo.getNative_node_id());
            contentValues.put("NATIVE_PHOTO_ID",node_photo.getNative_photo_id());
            contentValues.put("STATUS",node_photo.getStatus());
            db.insert("NODE__PHOTO", null, contentValues);
            insertPhotoIds.add(node_photo.getNative_node_id()+node_photo.getNative_photo_id());
        }
        insertPhotoIds.clear();
        v4Node_Photos.clear();
    }
    /**
     * Inserts node tags with the same first-wins rule, keyed on native node id concatenated with
     * native tag id, then clears the key set and the input list.
     */
    public void insertV4NodeTag(SQLiteDatabase db,List<V4NodeTag> v4NodeTags){
        V4NodeTag v4nodeTag;
        ContentValues contentValues = null;
        HashSet<String> insertSet = new HashSet<String>();
        for(int i=0;i<v4NodeTags.size();i++){
            v4nodeTag = v4NodeTags.get(i);
            if(insertSet.contains(v4nodeTag.getNative_node_id()+v4nodeTag.getNative_tag_id())){
                continue;
            }
            contentValues = new ContentValues();
            contentValues.put("NATIVE_TAG_ID",v4nodeTag.getNative_tag_id());
            contentValues.put("NATIVE_NODE_ID",v4nodeTag.getNative_node_id());
            contentValues.put("NODE_TAG_ID", v4nodeTag.getNode_tag_id());
            contentValues.put("UID", v4nodeTag.getUid());
            contentValues.put("STATUS",v4nodeTag.getStatus());
            db.insert("NODE_TAG", null, contentValues);
            insertSet.add(v4nodeTag.getNative_node_id()+v4nodeTag.getNative_tag_id());
        }
        insertSet.clear();
        v4NodeTags.clear();
    }

    /**
     * Reads every old PHOTO row, including PHOTO_REMOTE_ID, into v1Photos and returns that same
     * field list. A null cursor returns the list unchanged. Rows are appended, so a second call on
     * the same instance duplicates them.
     */
    public List<V1Photo> queryV1Photos(SQLiteDatabase db){
        Logger.log("V4changeData","============== PHOTO ===============");
        Cursor cursor= db.query("PHOTO",new String[]{"_id","SOURCE_ADDR","UID","PHOTO_ID","PHOTO_REMOTE_ID","DEVICE_TOKEN","FORMAT","HEIGHT","WIDTH","TAKE_TIME","LAT","LON","KEY","TOKEN","PHOTO_SIZE_STATUS","PHOTO_ADDR","SMALL_ADDR"},null, null, null, null, null);
        if(cursor == null){
            return v1Photos;
        }
        while (cursor.moveToNext()){
            V1Photo photo = new V1Photo();
            // getColumnIndex resolves names against the projection above, so each name here must
            // match an entry in that array exactly.
            photo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            photo.setSource_addr(cursor.getString(cursor.getColumnIndex("SOURCE_ADDR")));
            photo.setUid(cursor.getString(cursor.getColumnIndex("UID")));
            photo.setPhoto_id(cursor.getString(cursor.getColumnIndex("PHOTO_ID")));
            photo.setPhoto_remote_id(cursor.getString(cursor.getColumnIndex("PHOTO_REMOTE_ID")));
            photo.setDevice_token(cursor.getString(cursor.getColumnIndex("DEVICE_TOKEN")));
            photo.setFormat(cursor.getString(cursor.getColumnIndex("FORMAT")));
            photo.setHeight(cursor.getInt(cursor.getColumnIndex("HEIGHT")));
            photo.setWidth(cursor.getInt(cursor.getColumnIndex("WIDTH")));
            photo.setTake_time(cursor.getString(cursor.getColumnIndex("TAKE_TIME")));
            photo.setLat(cursor.getString(cursor.getColumnIndex("LAT")));
            photo.setLon(cursor.getString(cursor.getColumnIndex("LON")));
            photo.setKey(cursor.getString(cursor.getColumnIndex("KEY")));
            photo.setToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
            photo.setPhoto_size_status(cursor.getInt(cursor.getColumnIndex("PHOTO_SIZE_STATUS")));
            photo.setPhoto_addr(cursor.getString(cursor.getColumnIndex("PHOTO_ADDR")));
            photo.setSmall_addr(cursor.getString(cursor.getColumnIndex("SMALL_ADDR")));
            v1Photos.add(photo);
        }
        cursor.close();
        return v1Photos;
    }
    /**
     * Reads the old NODE__PHOTO rows, in which a link carried its own photo id, source address and
     * device token instead of a reference to a PHOTO row. afterUpgrade uses those three fields to
     * find the matching new photo.
     */
    public List<V1Node_Photo> queryV1Node_Photos(SQLiteDatabase db){
        Logger.log("V4changeData","============== NODE__PHOTO ===============");
        Cursor cursor = db.query("NODE__PHOTO",new String[]{"_id","UID","NODE_ID","NATIVE_ID","PHOTO_ID","SOURCE_ADDR","DEVICE_TOKEN"},null,null,null,null,null);
        if(cursor == null){
            return v1Node_photos;
        }
        while (cursor.moveToNext()){
            V1Node_Photo v1Node_photo = new V1Node_Photo();
            v1Node_photo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            v1Node_photo.setUid(cursor.getString(cursor.getColumnIndex("UID")));
            // NODE_ID and NATIVE_ID are both kept, because afterUpgrade migrates only rows with a
            // NATIVE_ID and no NODE_ID.
            v1Node_photo.setNode_id(cursor.getString(cursor.getColumnIndex("NODE_ID")));
            v1Node_photo.setNative_id(cursor.getString(cursor.getColumnIndex("NATIVE_ID")));
            v1Node_photo.setPhoto_id(cursor.getString(cursor.getColumnIndex("PHOTO_ID")));
            v1Node_photo.setSource_addr(cursor.getString(cursor.getColumnIndex("SOURCE_ADDR")));
            v1Node_photo.setDevice_token(cursor.getString(cursor.getColumnIndex("DEVICE_TOKEN")));
            v1Node_photos.add(v1Node_photo);
        }
        cursor.close();
        return v1Node_photos;
    }

    /**
     * Reads the old NODE_TAG rows into v1NodeTags and returns that list, appending on each call
     * just as the other query methods do.
     */
    public List<V1NodeTag> queryV1NodeTags(SQLiteDatabase db){
        Logger.log("V4changeData","============== NODE_TAG ===============");
        Cursor cursor = db.query("NODE_TAG",  new String[]{"_id","TAG_ID","NATIVE_TAG_ID","NODE_ID","NATIVE_NODE_ID","UID","STATUS","NODE_TAG_ID"},null,null,null,null,null);
        if(cursor == null){
            return v1NodeTags;
        }
        while (cursor.moveToNext()){
            V1NodeTag v1Node_tag = new V1NodeTag();
            v1Node_tag.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            v1Node_tag.setTag_id(cursor.getString(cursor.getColumnIndex("TAG_ID")));
            v1Node_tag.setNative_tag_id(cursor.getString(cursor.getColumnIndex("NATIVE_TAG_ID")));
            v1Node_tag.setNode_id(cursor.getString(cursor.getColumnIndex("NODE_ID")));
            v1Node_tag.setNative_node_id(cursor.getString(cursor.getColumnIndex("NATIVE_NODE_ID")));
            v1Node_tag.setUid(cursor.getString(cursor.getColumnIndex("UID")));
            v1Node_tag.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
            v1Node_tag.setNode_tag_id(cursor.getString(cursor.getColumnIndex("NODE_TAG_ID")));
            v1NodeTags.add(v1Node_tag);
        }
        cursor.close();
        return v1NodeTags;
    }
}
