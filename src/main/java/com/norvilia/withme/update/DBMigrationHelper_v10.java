/*
 * Schema step that adds timestamp columns to NODE_TAG, TAG_MAP and HOUSE, and source house and
 * group columns to NODE. It drops COMMENT and CONTACTS and recreates them with new layouts, so
 * their rows are lost. It also creates the GROUP, GROUP_MSG, NODE__GROUP_MSG and GROUP_MEMBER
 * tables if they are absent. All of this runs in onUpgrade, which returns true; the before and
 * after hooks are empty.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v10 extends AbstractMigratorHelper
{

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db)
    {

    }

    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase db)
    {
        // DEFAULT(0) fills existing rows with 0 rather than null for each new timestamp column.
        db.execSQL("ALTER TABLE 'NODE_TAG' ADD COLUMN 'UPDATE_TIMESTAMP' INTEGER DEFAULT(0);");
        db.execSQL("ALTER TABLE 'TAG_MAP' ADD COLUMN 'UPDATE_TIMESTAMP' INTEGER DEFAULT(0);");
        db.execSQL("ALTER TABLE 'HOUSE' ADD COLUMN 'CREATED_TIMESTAMP' INTEGER DEFAULT(0);");
        // These text columns have no default, so existing nodes get null.
        db.execSQL("ALTER TABLE 'NODE' ADD COLUMN 'FROM_HOUSE' TEXT;");
        db.execSQL("ALTER TABLE 'NODE' ADD COLUMN 'FROM_GROUP' TEXT;");

        // The drops must come before the creates below; IF NOT EXISTS alone would keep the old
        // tables and their old columns.
        db.execSQL("DROP TABLE IF EXISTS 'COMMENT'");
        db.execSQL("DROP TABLE IF EXISTS 'CONTACTS'");

        // GROUP is an SQL keyword, so its name must stay quoted here and in any query on this
        // table.
        String SQL_GROUP = "CREATE TABLE " + "IF NOT EXISTS " + "'GROUP' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'GROUP_ID' TEXT,'GROUP_BACKGROUND' TEXT,'GROUP_NAME' TEXT,'STATUS' INTEGER,'TIMESTAMP' INTEGER,'GROUP_MSG_SIZE' INTEGER,'CREATE_TIME' INTEGER);";
        db.execSQL(SQL_GROUP);
        String SQL_GROUP_MSG = "CREATE TABLE " + "IF NOT EXISTS " + "'GROUP_MSG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'GROUP_ID' TEXT,'GROUP_MSG_ID' TEXT,'EFFECT_TIME' INTEGER,'SENDER_UID' TEXT,'GROUP_NAME' TEXT,'STATUS' INTEGER,'TYPE' INTEGER,'SHOW_TIMESTAMP' INTEGER,'MESSAGE' TEXT,'SOURCE' INTEGER,'LOCAL_READ_STATUS' INTEGER,'UPDATE_READ' INTEGER,'NODE_TIMESTAMP' INTEGER);";
        db.execSQL(SQL_GROUP_MSG);
        // This table has a STATUS column; the next step drops and recreates it without that
        // column.
        String SQL_NODE__GROUP_MSG = "CREATE TABLE " + "IF NOT EXISTS " + "'NODE__GROUP_MSG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'GROUP_MSG_ID' TEXT,'NODE_ID' TEXT,'NATIVE_NODE_ID' TEXT,'LOCAL_READ_STATUS' INTEGER,'STATUS' INTEGER);";
        db.execSQL(SQL_NODE__GROUP_MSG);
        String SQL_GROUP_MEMBER = "CREATE TABLE " + "IF NOT EXISTS " + "'GROUP_MEMBER' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'MEMBER_UID' TEXT,'GROUP_ID' TEXT,'COMMENT_SHOW_STATUS' INTEGER,'DISTURB_STATUS' INTEGER,'MOBILE' TEXT,'MOBILE_HIDE_STATUS' INTEGER,'NICK_NAME' TEXT,'PHOTO' TEXT,'REAL_NAME' TEXT,'REMARK' TEXT,'REQUEST_MESSAGE' TEXT,'ROLE' INTEGER,'SCREEN_LOCK_STATUS' INTEGER,'USER_STATUS' INTEGER,'INSTALL_STATUS' INTEGER,'ENTER_GROUP_TIME' INTEGER,'REFRESH_ENTER_TIME' INTEGER,'FIRST_ENTER_GROUP_TIME' INTEGER);";
        db.execSQL(SQL_GROUP_MEMBER);

        // Comment rows carry native comment and node ids, and the index supports lookups by
        // NATIVE_COMMENT_ID.
        String SQL_COMMENT = "CREATE TABLE " + "IF NOT EXISTS " + "'COMMENT' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'COMMENT_ID' TEXT,'SENDER_ID' TEXT,'NATIVE_COMMENT_ID' TEXT,'CONTENT' TEXT,'NODE_ID' TEXT,'NATIVE_NODE_ID' TEXT,'POST_DATE' INTEGER,'STATUS' INTEGER,'TO_COMMENTED_ID' TEXT);";
        String SQL_COMMENT_INDEX = "CREATE INDEX " + "IF NOT EXISTS " + "IDX_COMMENT_NATIVE_COMMENT_ID ON COMMENT (NATIVE_COMMENT_ID);";
        db.execSQL(SQL_COMMENT);
        db.execSQL(SQL_COMMENT_INDEX);

        // The columns match the earlier contacts layout plus HOUSE_STATUS and
        // HOUSE_CONFIRM_STATUS. FROM is quoted because it is a keyword, and _id has no
        // AUTOINCREMENT, unlike the group tables.
        String SQL_CONTACTS = "CREATE TABLE " + "IF NOT EXISTS " + "'CONTACTS' ('_id' INTEGER PRIMARY KEY ,'UID' TEXT,'FRIEND_TYPE' INTEGER,'FRIEND_UID' TEXT,'INSTALL_STATUS' INTEGER,'MOBILE' TEXT,'NICK_NAME' TEXT,'REAL_NAME' TEXT,'PHOTO' TEXT,'REMARK' TEXT,'FROM' INTEGER,'TIMESTAMP' INTEGER,'STATUS' INTEGER,'HOUSE_STATUS' INTEGER,'HOUSE_CONFIRM_STATUS' INTEGER);";
        String SQL_CONTACTS_INDEX = "CREATE INDEX " + "IF NOT EXISTS " + "IDX_CONTACTS_FRIEND_UID ON CONTACTS (FRIEND_UID);";
        db.execSQL(SQL_CONTACTS);
        db.execSQL(SQL_CONTACTS_INDEX);
        return true;
    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db)
    {

    }
}
