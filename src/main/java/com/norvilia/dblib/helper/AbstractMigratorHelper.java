package com.norvilia.dblib.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractMigratorHelper {
    /**
     * 依次执行</br>
     * 1.beforeUpgrade</br>
     * 2.onUpgrade</br>
     * 3.afterUpgrade</br>
     * beforeUpgrade 抛出异常时只执行 onUpgrade
     */
    public final boolean handleUpgrade(Context context, SQLiteDatabase db){
        boolean result = false;
        try {
            beforeUpgrade(context , db);
        } catch (Exception e) {
            // If beforeUpgrade throws, its exception is swallowed, onUpgrade still runs and
            // afterUpgrade is skipped.
            return onUpgrade(context , db);
        }
        result = onUpgrade(context , db);
        // afterUpgrade runs even when onUpgrade returns false. Exceptions from onUpgrade or
        // afterUpgrade reach the caller.
        afterUpgrade(context , db);
        return result;
    }

    /**
     * 版本升级前
     * @param context
     * @param db
     */
    protected abstract void beforeUpgrade(Context context, SQLiteDatabase db);

    /**
     * 版本升级
     * @param context
     * @param db
     */
    protected abstract boolean onUpgrade(Context context, SQLiteDatabase db);

    /**
     * 版本升级后
     * @param context
     * @param db
     */
    protected abstract void afterUpgrade(Context context, SQLiteDatabase db);

}
