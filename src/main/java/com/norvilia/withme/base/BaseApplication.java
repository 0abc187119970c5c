/*
 * Application base that runs AppInitializer at startup and registers an AppLifecycleTracker for
 * activity lifecycle callbacks, so it can later finish the activities the tracker lists. It also
 * exposes a single process-wide DaoSession that is created on first request.
 */
package com.norvilia.withme.base;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.norvilia.dblib.android.DaoMaster;
import com.norvilia.dblib.android.DaoSession;
import com.norvilia.withme.app.AppLifecycleTracker;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.update.UpgradeHelper;

import java.util.List;

public abstract class BaseApplication extends MultiDexApplication {
    private static DaoSession daoSession = null ;

    /**
     * The first call opens "with_me-db" through UpgradeHelper and caches the session in a static
     * field; later calls ignore context and return the same session.
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            UpgradeHelper helper = new UpgradeHelper(context,"with_me-db",null);
            DaoMaster daoMaster =new DaoMaster(helper.getWritableDatabase());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    private AppLifecycleTracker activityTracker;
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        activityTracker = new AppLifecycleTracker();
        registerActivityLifecycleCallbacks(activityTracker);
    }

    public void finishAllActivities(){
        // Finishes every activity the tracker lists, then empties the tracker's list.
        List<Activity> actList = activityTracker.getActivities();
        for (int i = 0; i < actList.size(); i++) {
            actList.get(i).finish();
        }
        activityTracker.clearActivities();
    }

    /**
     * Compares by reference; unlike finishAllActivities, this leaves the tracker's list as it is.
     */
    public void finishActivitiesExcept(Activity act){
        List<Activity> actList = activityTracker.getActivities();
        for (int i = 0; i < actList.size(); i++) {
            if(act != actList.get(i)){
                actList.get(i).finish();
            }
        }
    }
}
