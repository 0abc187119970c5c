/*
 * Schema step that adds an ATTACH_SIZE column to PHOTO, with existing rows defaulting to 0.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v12 extends AbstractMigratorHelper
{

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db)
    {

    }

    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE 'PHOTO' ADD COLUMN 'ATTACH_SIZE' INTEGER DEFAULT(0);");
        // This step returns false, where the other steps return true.
        return false;
    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db)
    {

    }
}
