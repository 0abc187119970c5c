/*
 * Schema step that rebuilds CONTACTS and USER from scratch and creates NODE_MSG, NODE__NODE_MSG
 * and HOUSE if they are absent. CONTACTS and USER are dropped first, so their rows are lost. The
 * other three tables are guarded only by IF NOT EXISTS, so any existing ones keep their data and
 * their old columns. onUpgrade returns true, and the before and after hooks are empty.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v2 extends AbstractMigratorHelper
{
    @Override
    public boolean onUpgrade(Context context, SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS 'CONTACTS'");
        db.execSQL("DROP TABLE IF EXISTS 'USER'");

        String SQL_CONTACTS = "CREATE TABLE " + "IF NOT EXISTS " + "'CONTACTS' ('_id' INTEGER PRIMARY KEY ,'UID' TEXT,'FRIEND_TYPE' INTEGER,'FRIEND_UID' TEXT,'INSTALL_STATUS' INTEGER,'MOBILE' TEXT,'NICK_NAME' TEXT,'REAL_NAME' TEXT,'PHOTO' TEXT,'REMARK' TEXT,'FROM' INTEGER,'TIMESTAMP' INTEGER,'STATUS' INTEGER);";
        // USER is keyed by the non-null UID text itself rather than by a numeric _id.
        String SQL_USER = "CREATE TABLE " + "IF NOT EXISTS " + "'USER' ('UID' TEXT PRIMARY KEY NOT NULL ,'PHOTO' TEXT,'NICK' TEXT,'REAL_NAME' TEXT,'MOBILE' TEXT);";
        String SQL_NODE_MSG = "CREATE TABLE " + "IF NOT EXISTS " + "'NODE_MSG' ('_id' INTEGER PRIMARY KEY ,'UID' TEXT,'NODEMSG_ID' TEXT,'NATIVE_NODEMSG_ID' TEXT,'EFFECT_TIME' INTEGER,'HOUSE_ID' TEXT,'MESSAGE' TEXT,'SOURCE' INTEGER,'RECEIVER_UID' TEXT,'SENDER_UID' TEXT,'SHOWTIMESTAMP' INTEGER,'STATUS' INTEGER,'TYPE' INTEGER,'LOCAL_READ_STATUS' INTEGER);";
        // ORDER is a keyword, hence the quotes; this is the only table in this step whose _id uses
        // AUTOINCREMENT.
        String SQL_NODE__NODE_MSG = "CREATE TABLE " + "IF NOT EXISTS " + "'NODE__NODE_MSG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'NODEMSG_ID' TEXT,'NATIVE_NODEMSG_ID' TEXT,'NODE_ID' TEXT,'NATIVE_NODE_ID' TEXT,'ORDER' INTEGER,'LOCAL_READ_STATUS' INTEGER);";

        String SQL_HOUSE = "CREATE TABLE " + "IF NOT EXISTS " + "'HOUSE' ('_id' INTEGER PRIMARY KEY ,'UID' TEXT,'HOUSE_ID' TEXT,'NATIVE_HOUSE_ID' TEXT,'HOUSE_BACKGROUND' TEXT,'HOUSE_NAME' TEXT,'OWNER_UID' TEXT,'FRIEND_UID' TEXT,'STATUS' INTEGER,'TIMESTAMP' INTEGER);";

        // Creation order does not matter here because none of these tables declares a foreign key.
        db.execSQL(SQL_CONTACTS);
        db.execSQL(SQL_USER);
        db.execSQL(SQL_NODE_MSG);
        db.execSQL(SQL_NODE__NODE_MSG);
        db.execSQL(SQL_HOUSE);
        return true;
    }

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db)
    {

    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db)
    {

    }

}
