/*
 * Holds process-wide static settings: the options that supply the current user id, and one shared
 * greenDAO session that is built on first request and can be swapped by the caller.
 */
package com.norvilia.dblib.config;

import android.content.Context;

import com.norvilia.dblib.android.DaoMaster;
import com.norvilia.dblib.android.DaoSession;

public class DbConfig {
    private static final String DB_NAME = "android-db";

    public static void setOptions(DbLibOptions options) {
        DbConfig.options = options;
    }

    public static DbLibOptions getOptions() {
        // With no options set, a new default is returned on each call and never stored, so its uid
        // is empty.
        return options != null ? options : new DbLibOptions();
    }

    public static DaoSession getDaoSession(Context context){
        if(daoSession == null){
            daoSession = createDefaultDaoSession(context.getApplicationContext());
        }
        return daoSession;
    }

    public static void setDaoSession(DaoSession dSession){
        daoSession = dSession;
    }

    private static DaoSession createDefaultDaoSession(Context context){
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context , DB_NAME , null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
        return daoMaster.newSession();
    }

    private static DbLibOptions options;
    private static DaoSession daoSession;
}
