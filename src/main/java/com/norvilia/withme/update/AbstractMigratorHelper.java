/*
 * Runs a database upgrade as three subclass-supplied steps: a preparation hook, the upgrade itself
 * (whose boolean result is returned), and a follow-up hook.
 */
package com.norvilia.withme.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractMigratorHelper {


    protected abstract void afterUpgrade(Context context, SQLiteDatabase database);

    protected abstract void beforeUpgrade(Context context,  SQLiteDatabase database);

    protected abstract boolean onUpgrade(Context context, SQLiteDatabase database);


    /**
     * Final so the step order cannot be changed; exceptions from onUpgrade or afterUpgrade reach
     * the caller.
     */
    public final boolean handleUpgrade(Context context,
                                       SQLiteDatabase database) {
        try {
            beforeUpgrade(context, database);
        } catch (Exception e) {
            // If the preparation step fails, still upgrade but skip afterUpgrade
            return onUpgrade(context,database);
        }
        boolean success = onUpgrade(context, database);
        // Runs even when onUpgrade returns false.
        afterUpgrade(context, database);
        return success;
    }
}
