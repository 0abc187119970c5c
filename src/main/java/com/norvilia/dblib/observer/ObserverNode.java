/*
 * Groups ObserverItems by key and receives DbObserver's broadcasts once registered. A per-key
 * change reaches only the item whose key equals the helper's unique key for that row, while a full
 * refresh notifies every item. Items are stored one per key, so adding a second item under an
 * existing key replaces the first.
 */
package com.norvilia.dblib.observer;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ObserverNode {

    public void observerItemChanged(String observerKey) {
        ObserverItem changedItem = observerItems.get(observerKey);
        Log.i(DbObserver.TAG, "ObserverNode->observerItemChanged:observerKey=" + observerKey + ";changedItem=" + changedItem);
        if (changedItem != null) {
            changedItem.notifyChanged();
        }
    }

    public void observerAllItemChanged() {
        Log.i(DbObserver.TAG, "ObserverNode->observerAllItemChanged:size=" + observerItems.size());
        if (observerItems.size() > 0) {
            // Iterating a synchronized map's entry set requires holding the map's own lock;
            // single-call operations elsewhere are locked internally.
            synchronized (observerItems) {
                for (Map.Entry<String, ObserverItem> entry : observerItems.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().notifyChanged();
                    }
                }
            }
        }
    }

    /**
     * inKeepOldItem 为 false 时先移除观察同一对象的旧记录
     * @param observerItem
     * @param inKeepOldItem
     */
    public void addObserverItem(ObserverItem observerItem, boolean inKeepOldItem) {
        if (observerItem != null) {
            if (!inKeepOldItem) {
                //去掉旧的记录
                synchronized (observerItems) {
                    Iterator<Map.Entry<String, ObserverItem>> iterator = observerItems.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ObserverItem> entry = iterator.next();
                        if (entry.getValue() != null && entry.getValue() != null) {
                            // Identity comparison: only items tracking the very same object
                            // instance are removed, whatever key they were stored under.
                            if (entry.getValue().getObserverObj() == observerItem.getObserverObj()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            observerItems.put(observerItem.getObserverKey(), observerItem);
        }
    }

    public void addObserverItem(ObserverItem observerItem) {
        // By default, earlier items that track the same object are replaced.
        addObserverItem(observerItem, false);
    }

    public void removeObserverItem(String observerKey) {
        if (observerKey != null) {
            observerItems.remove(observerKey);
        }
    }

    public void registerToDbObserver() {
        DbObserver.getInstance().addObserverNode(this);
    }

    public void unregisterToDbObserver() {
        // Clearing first means a broadcast already looping over its copy of the node list finds
        // nothing to notify here.
        observerItems.clear();
        DbObserver.getInstance().removeObserverNode(this);
    }



    private Map<String, ObserverItem> observerItems = Collections.synchronizedMap(new HashMap<String, ObserverItem>());

}
