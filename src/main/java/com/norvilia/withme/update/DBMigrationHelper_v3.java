/*
 * Schema step that drops and recreates CONTACTS with the same column layout as the previous step,
 * which discards every stored contact.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v3 extends AbstractMigratorHelper
{

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db)
    {

    }

    @Override
    public boolean onUpgrade(Context context, SQLiteDatabase db)
    {
        // Without the drop, IF NOT EXISTS would leave the existing table and its rows untouched.
        db.execSQL("DROP TABLE IF EXISTS 'CONTACTS'");
        String SQL_CONTACTS = "CREATE TABLE " + "IF NOT EXISTS " + "'CONTACTS' ('_id' INTEGER PRIMARY KEY ,'UID' TEXT,'FRIEND_TYPE' INTEGER,'FRIEND_UID' TEXT,'INSTALL_STATUS' INTEGER,'MOBILE' TEXT,'NICK_NAME' TEXT,'REAL_NAME' TEXT,'PHOTO' TEXT,'REMARK' TEXT,'FROM' INTEGER,'TIMESTAMP' INTEGER,'STATUS' INTEGER);";
        db.execSQL(SQL_CONTACTS);
        return true;
    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db)
    {

    }

}
