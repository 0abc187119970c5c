/*
 * Adds a nullable REMARK text column to USER for the step to version 7; existing rows get NULL,
 * and no rows are read or rewritten, so the hooks stay empty.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v7 extends AbstractMigratorHelper {


  @Override
  protected boolean onUpgrade(Context context, SQLiteDatabase db) {
    db.execSQL("ALTER TABLE 'USER' ADD COLUMN 'REMARK' TEXT;");
    return false;
  }

  @Override
  protected void beforeUpgrade(Context context, SQLiteDatabase db) {

  }

  @Override
  protected void afterUpgrade(Context context, SQLiteDatabase db) {

  }
}
