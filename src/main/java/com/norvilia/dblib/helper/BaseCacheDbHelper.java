/*
 * Keeps a user-scoped in-memory copy of greenDAO rows beside the shared session from DbConfig.
 * Rows sit in an access-ordered map under a key the subclass defines, and cache reads and writes
 * go through clones. The map is emptied whenever the current uid differs from the one it was
 * filled under. Saves and deletes also report the row's key to DbObserver when this helper's class
 * is registered there.
 */
package com.norvilia.dblib.helper;

import android.content.Context;
import android.text.TextUtils;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.DaoSession;
import com.norvilia.dblib.config.DbConfig;
import com.norvilia.dblib.observer.DbObserver;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCacheDbHelper<T extends BaseBean> {
    public BaseCacheDbHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public DaoSession getSession() {
        return DbConfig.getDaoSession(getContext());
    }

    public String getUid() {
        return DbConfig.getOptions().getUid();
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public abstract String getUniqueKey(T item);

    private Map<String, T> getCache() {
        // On first use, or after the uid changes, the previous user's entries are dropped so one
        // account never sees another's cached rows.
        if (innerCache == null || ownerUid == null || !getUid().equals(ownerUid)) {
            ownerUid = getUid();
            if (innerCache != null) {
                innerCache.clear();
            } else {
                // The true flag orders iteration from least recently accessed onward, which the
                // eviction in putInCache relies on.
                innerCache = Collections.synchronizedMap(new LinkedHashMap<String, T>(16, 0.75f, true));
            }
        }
        return innerCache;
    }

    public T unique(QueryBuilder<T> queryBuilder) {
        T item = null;
        try {
            // If unique() throws, for example because the query matches more than one row, the
            // first row of the full list is used instead.
            item = queryBuilder.unique();
            if (item != null) {
                putInCache(uniqueKey(item), item);
            }
        } catch (Exception e) {
            List<T> list = queryBuilder.list();
            if (list != null && list.size() != 0) {
                item = list.get(0);
                if (item != null) {
                    putInCache(uniqueKey(item), item);
                }
            }
        }
        return item;
    }

    private String uniqueKey(T item) {
        return getUniqueKey(item);
    }

    /**
     * Only the cache is updated here; writing the row to the database is left to the caller.
     */
    protected void saveInCache(T item) {
        if (item != null) {
            String uniqueKey = uniqueKey(item);
            putInCache(uniqueKey, item);

            if (DbObserver.isObserved(this)) {
                DbObserver.getInstance().observerNodeChanged(getUniqueKey(item));
            }
        }
    }

    protected void delete(AbstractDao dao, T item) {
        if (item != null) {
            String uniqueKey = uniqueKey(item);
            removeInCache(uniqueKey);
            dao.delete(item);

            if (DbObserver.isObserved(this)) {
                DbObserver.getInstance().observerNodeChanged(getUniqueKey(item));
            }
        }
    }

    protected void putInCache(String uniqueKey, T item) {
        if (!TextUtils.isEmpty(uniqueKey)) {
            Map<String, T> cacheMap = getCache();
            if (item == null) {
                cacheMap.remove(uniqueKey);
            } else {
                // A clone is stored so later edits to the caller's object leave the cached copy
                // unchanged.
                cacheMap.put(uniqueKey, (T) item.clone());
                synchronized (cacheMap) {
                    // A cacheSize of zero or less removes the limit; with the default 64, adding a
                    // 65th key evicts the one entry accessed longest ago.
                    if (cacheSize > 0 && cacheMap.size() > cacheSize) {
                        // drop the least recently accessed entry
                        Iterator<Map.Entry<String, T>> iterator = cacheMap.entrySet().iterator();
                        if (iterator.hasNext()) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    public void removeInCache(String uniqueKey) {
        Map<String, T> cacheMap = getCache();
        if (!TextUtils.isEmpty(uniqueKey)) {
            cacheMap.remove(uniqueKey);
        }
    }

    public T getInCache(String uniqueKey) {
        Map<String, T> cacheMap = getCache();
        BaseBean item = cacheMap.get(uniqueKey);
        // Returns a clone, so callers may edit the result without touching the cache; an unknown
        // key gives null.
        return item != null ? (T) item.clone() : null;
    }

    public void clearCache() {
        // ownerUid is kept, so the cache stays bound to the same user after clearing.
        if (innerCache != null) {
            innerCache.clear();
        }
    }

    private int cacheSize = 64;
    private Context context;
    private String ownerUid;
    private Map<String, T> innerCache;
}
