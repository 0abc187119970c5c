/*
 * Extends the schema for the step to version 9. PHOTO gains three video columns and a TYPE column,
 * NODE and NODE_MSG each gain a flag column, and a THIRD_ACCOUNT table is created. All the work
 * happens in onUpgrade, and no rows are read or rewritten.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v9 extends AbstractMigratorHelper {

  @Override
  protected boolean onUpgrade(Context context, SQLiteDatabase db) {
    db.execSQL("ALTER TABLE 'PHOTO' ADD COLUMN 'VIDEO_KEY' TEXT;");
    db.execSQL("ALTER TABLE 'PHOTO' ADD COLUMN 'VIDEO_ADDR' TEXT;");
    db.execSQL("ALTER TABLE 'PHOTO' ADD COLUMN 'VIDEO_URL' TEXT;");
    // Existing photos get TYPE 1 and existing node messages get UPDATE_READ 1, while ACTIVE_NODE
    // starts at 0 and the three video columns start as NULL.
    db.execSQL("ALTER TABLE 'PHOTO' ADD COLUMN 'TYPE' INTEGER DEFAULT(1);");
    db.execSQL("ALTER TABLE 'NODE' ADD COLUMN 'ACTIVE_NODE' INTEGER DEFAULT(0);");
    db.execSQL("ALTER TABLE 'NODE_MSG' ADD COLUMN 'UPDATE_READ' INTEGER DEFAULT(1);");
    db.execSQL("CREATE TABLE IF NOT EXISTS 'THIRD_ACCOUNT' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'UID' TEXT,'LOGIN_TYPE' INTEGER,'OPEN_ID' TEXT,'UNION_ID' INTEGER,'STATUS' INTEGER);");
    return false;
  }

  @Override
  protected void beforeUpgrade(Context context, SQLiteDatabase db) {
  }

  @Override
  protected void afterUpgrade(Context context, SQLiteDatabase db) {

  }
}
