/*
 * Handles the database upgrade callback, which receives the old and new version numbers. onUpgrade
 * loads one helper class by name for each version step and runs the steps in ascending order. It
 * tracks whether any step returned true or failed, and records an analytics event with the elapsed
 * time. It then stores that flag in PublicPrefs and notifies the listener, if one is set.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.DaoMaster;
import com.norvilia.dblib.helper.AbstractMigratorHelper;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.PublicPrefs;
import com.umeng.analytics.MobclickAgent;

public class UpgradeHelper extends DaoMaster.OpenHelper{

    /**
     * Static flag, visible elsewhere, that is set true when onUpgrade starts. It is reset to false
     * in the catch block and again after the loop.
     */
    public static boolean inUpgrade = false;

    UpgradeListener upgradeListener;

    Context context ;

    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("onUpgrade","from "+ oldVersion + " to "+ newVersion);
        inUpgrade = true;

        long start = System.currentTimeMillis();
        boolean updateDb = false;
        // Example: an upgrade from 6 to 9 loads DBMigrationHelper_v7, v8 and v9 in that order.
        // When the two versions are equal, the loop body never runs.
        for(int i=oldVersion+1;i<=newVersion;++i){
            try {
                AbstractMigratorHelper migratorHelper  ;
                Class clazz = Class.forName("com.norvilia.withme.update.DBMigrationHelper_v"+i);
                migratorHelper = (AbstractMigratorHelper) clazz.newInstance();
                // The unnumbered assignment below works out to handleUpgrade's result OR updateDb.
                // Once any step returns true, or fails in the catch below, the flag stays true for
                // the rest of the run.
                if(migratorHelper != null){
                    //获取本次Migrator是否需要刷新数据库
                    updateDb = !migratorHelper.handleUpgrade(context, db) && !updateDb ? false : true ;
                }

            }catch (Exception e){
                inUpgrade =false;
                MobclickAgent.reportError(context,"VERSION:"+ AppInitializer.version+" onUpgrade at:"+ i +"   [:from " + oldVersion + " to " + newVersion+ "] e:"+e.getMessage());
                MobclickAgent.reportError(context,e.getCause());

                // Any exception in a step, including a missing helper class for that version,
                // drops and recreates every table, so existing data is lost. The loop then
                // continues with the next version.
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
                e.printStackTrace();
                updateDb = true;
            }
            Logger.log("onUpgrade","at "+ i);
        }
        String upgrade = "from"+oldVersion+"to"+newVersion;

        long time = System.currentTimeMillis() - start;
        EventBuilder.create("DATABASE_UPDATE_MESSAGE").addParam("upgrade",upgrade).addParam("time",upgrade+";"+time).addParam("channel", AppInitializer.channel).send();
        inUpgrade = false;
        // The flag reaches PublicPrefs only when true, and this happens before the listener is
        // called.
        if(updateDb){
            PublicPrefs.setDbUpdate(true);
        }
        if(upgradeListener!=null){
            upgradeListener.onUpgrade(oldVersion,newVersion);
        }
    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public interface UpgradeListener{
        void onUpgrade(int oldVersion,int newVersion);
    }

}
