/*
 * Adds FROM_SOURCE to NODE and four columns to HOUSE for the step to version 6. onUpgrade does all
 * the work with ALTER statements. beforeUpgrade and afterUpgrade stay empty because no rows need
 * to be read or rewritten.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvilia.dblib.helper.AbstractMigratorHelper;

/**
 * 数据库升级 版本号：6
 * <pre>
 * 需求：
 *  1.NODE 表添加一个FROM_SOURCE
 *  2.HOUSE 表添加请求消息、确认状态及手机号隐藏状态
 * </pre>
 */
public class DBMigrationHelper_v6 extends AbstractMigratorHelper {

    @Override
    protected boolean onUpgrade(Context context, SQLiteDatabase db) {
        // Existing rows get the DEFAULT value of 1, as do three of the HOUSE columns below.
        // REQUEST_MESSAGE has no default, so it starts as NULL.
        db.execSQL("ALTER TABLE 'NODE' ADD COLUMN 'FROM_SOURCE' INTEGER DEFAULT(1);");

        db.execSQL("ALTER TABLE 'HOUSE' ADD COLUMN 'REQUEST_MESSAGE' TEXT;");
        db.execSQL("ALTER TABLE 'HOUSE' ADD COLUMN 'CONFIRM_STATUS' INTEGER DEFAULT(1);");
        db.execSQL("ALTER TABLE 'HOUSE' ADD COLUMN 'CURRENT_UID_MOBILE_HIDE_STATUS' INTEGER DEFAULT(1);");
        db.execSQL("ALTER TABLE 'HOUSE' ADD COLUMN 'FRIEND_UID_MOBILE_HIDE_STATUS' INTEGER DEFAULT(1);");
        // Returns false, unlike DBMigrationHelper_v5.
        return false;
    }

    @Override
    protected void beforeUpgrade(Context context, SQLiteDatabase db) {

    }

    @Override
    protected void afterUpgrade(Context context, SQLiteDatabase db) {

    }
}
