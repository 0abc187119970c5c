/*
 * Schema step that drops and recreates COMMENT, NODE__NODE_MSG and NODE__GROUP_MSG, so all their
 * rows are lost. Comments gain receiver and group ids and are indexed by COMMENT_ID.
 * Node-to-node-message links lose NATIVE_NODEMSG_ID and ORDER and are indexed by NATIVE_NODE_ID.
 * Node-to-group-message links lose STATUS.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v11 extends AbstractMigratorHelper
{

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db)
    {

    }

    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase db)
    {
        // The drops come first so that the CREATE TABLE IF NOT EXISTS statements below build the
        // new layouts instead of keeping the old ones.
        db.execSQL("DROP TABLE IF EXISTS 'NODE__GROUP_MSG'");
        db.execSQL("DROP TABLE IF EXISTS 'NODE__NODE_MSG'");
        db.execSQL("DROP TABLE IF EXISTS 'COMMENT'");

        String SQL_COMMENT = "CREATE TABLE " + "IF NOT EXISTS " + "'COMMENT' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'COMMENT_ID' TEXT,'SENDER_ID' TEXT,'TO_COMMENTED_ID' TEXT,'RECV_ID' TEXT,'CONTENT' TEXT,'POST_DATE' INTEGER,'STATUS' INTEGER,'NODE_ID' TEXT,'GROUP_ID' TEXT);";
        db.execSQL(SQL_COMMENT);

        // Dropping the table also removed its old NATIVE_COMMENT_ID index, since SQLite drops a
        // table's indexes with it.
        String SQL_COMMENT_INDEX = "CREATE INDEX " + "IF NOT EXISTS " + "IDX_COMMENT_COMMENT_ID ON COMMENT (COMMENT_ID);";
        db.execSQL(SQL_COMMENT_INDEX);

        String SQL_NODE__NODE_MSG = "CREATE TABLE " + "IF NOT EXISTS " + "'NODE__NODE_MSG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'NODEMSG_ID' TEXT,'NODE_ID' TEXT,'NATIVE_NODE_ID' TEXT,'LOCAL_READ_STATUS' INTEGER);";
        db.execSQL(SQL_NODE__NODE_MSG);

        String SQL_NODE__NODE_MSG_INDEX = "CREATE INDEX " + "IF NOT EXISTS " + "IDX_NODE__NODE_MSG_NATIVE_NODE_ID ON NODE__NODE_MSG (NATIVE_NODE_ID);";
        db.execSQL(SQL_NODE__NODE_MSG_INDEX);

        // This is the same layout as before without the STATUS column.
        String SQL_NODE__GROUP_MSG = "CREATE TABLE " + "IF NOT EXISTS " + "'NODE__GROUP_MSG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'GROUP_MSG_ID' TEXT,'NODE_ID' TEXT,'NATIVE_NODE_ID' TEXT,'LOCAL_READ_STATUS' INTEGER);";
        db.execSQL(SQL_NODE__GROUP_MSG);
        return true;
    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db)
    {

    }
}
