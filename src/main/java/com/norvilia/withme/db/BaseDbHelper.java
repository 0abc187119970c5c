/*
 * Common base for the app's cached DAO helpers: picks a context, stores saved beans in the
 * inherited cache, and offers the content comparison that GroupMemberDbHelper uses before writing.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.helper.BaseCacheDbHelper;
import com.norvilia.dblib.util.Utils;
import com.norvilia.withme.app.config.AppInitializer;

public abstract class BaseDbHelper<T extends BaseBean> extends BaseCacheDbHelper<T> {

    public BaseDbHelper(Context ctx) {
        // A null context falls back to the application context held by AppInitializer.
        super(ctx == null ? AppInitializer.appContext : ctx);
    }

    public void save(T t) {
        super.saveInCache(t);
    }

    /**
     * Returns false if either bean is null or if the hash codes match, which only logs; otherwise
     * true only when Utils.toStringDo renders both beans to equal strings.
     */
    protected boolean isSameBean(T t1, T t2) {
        boolean result = false;
        if (t1 != null && t2 != null) {
            if (t1.hashCode() == t2.hashCode()) {
                Logger.e("BaseDbHelper", "compare hasCode same");
            } else {
                String content1 = Utils.toStringDo(t1);
                String content2 = Utils.toStringDo(t2);
                result = content1.equals(content2);
                if (result)
                    Logger.e("BaseDbHelper", "compare content same");
            }
        }
        return result;
    }

}
