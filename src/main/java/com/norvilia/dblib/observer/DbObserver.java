/*
 * Routes change notices from cache helpers to registered ObserverNodes. A static set names the
 * helper classes whose saves and deletes are broadcast, and the singleton holds the live nodes.
 * Between beginInterrupt and commit, changes are only counted, and commit then sends every node
 * one full refresh instead of per-key calls.
 */
package com.norvilia.dblib.observer;

import android.util.Log;

import com.norvilia.dblib.helper.BaseCacheDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class DbObserver {
    public static final String TAG = "DbObserver";
    private DbObserver() {}

    public static void registerDbObserver(Class<? extends BaseCacheDbHelper> observerNode) {
        observerMap.add(observerNode);
    }

    public static void unregisterDbObserver(Class<? extends BaseCacheDbHelper> observerNode) {
        if (observerMap.contains(observerNode)) {
            observerMap.remove(observerNode);
        }
    }

    public static synchronized boolean isObserved(BaseCacheDbHelper dbHelper) {
        // Matches the exact runtime class, so a subclass of a registered class is not observed
        // unless it is registered too.
        return observerMap.contains(dbHelper.getClass());
    }

    public static synchronized boolean isObserved(Class<? extends BaseCacheDbHelper> observerNode) {
        return observerMap.contains(observerNode);
    }

    public static synchronized DbObserver getInstance() {
        if (instance == null) {
            synchronized (DbObserver.class) {
                if (instance == null) {
                    instance = new DbObserver();
                }
            }
        }
        return instance;
    }

    void addObserverNode(ObserverNode node) {
        if (node != null) {
            observerNodes.add(node);
        }
    }

    void removeObserverNode(ObserverNode node) {
        if (node != null) {
            observerNodes.remove(node);
        }
    }


    public void observerNodeChanged(String observerKey) {
        Log.i(TAG, "observerNodeChanged:" + observerKey);
        if (lock) {
            // While a batch is open, the key is discarded and the change only counted.
            waitCount++;
        } else {
            synchronized (this) {
                if (waitCount == 0) {
                    // A copy is iterated so a node can register or unregister during its callback
                    // without disturbing the loop.
                    for (ObserverNode observerNode : new ArrayList<>(observerNodes)) {
                        observerNode.observerItemChanged(observerKey);
                    }
                } else {
                    for (ObserverNode observerNode : new ArrayList<>(observerNodes)) {
                        observerNode.observerAllItemChanged();
                    }
                    waitCount = 0;
                }
            }
        }
    }

    public void beginInterrupt() {
        lock = true;
        waitCount = 0;
    }

    public void commit() {
        lock = false;
        // Example: three saves after beginInterrupt leave waitCount at 3, and commit then sends
        // each node exactly one observerAllItemChanged.
        if (waitCount > 0) {
            synchronized (this) {
                for (ObserverNode observerNode : new ArrayList<>(observerNodes)) {
                    observerNode.observerAllItemChanged();
                }
                waitCount = 0;
            }
        }
    }


    private static DbObserver instance;
    private static HashSet<Class<? extends BaseCacheDbHelper>> observerMap = new HashSet<>();
    private boolean lock = false;
    private int waitCount = 0;

    private List<ObserverNode> observerNodes = Collections.synchronizedList(new ArrayList<ObserverNode>());

}
