/*
 * Empty schema step: the before and after hooks do nothing, and onUpgrade makes no change to the
 * database and returns true.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

public class DBMigrationHelper_v4 extends AbstractMigratorHelper
{
    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db)
    {

    }

    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase db)
    {

        return true;
    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db)
    {

    }
}
