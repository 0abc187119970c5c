package com.norvilia.withme.module.upload;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 上传进度通知者
 */
public class ProgressNotifier {

    /**
     * Both callbacks are scoped to one node id: a status type code, or a finished/total pair.
     */
    public interface ProgressListener {
        void onStatus(int type);
        void onProgress(int finished, int total);
    }

    // The listeners for callbacks (thread-safe)
    private Map<Integer, Set<ProgressListener>> listeners;


    private ProgressNotifier() {
        // The copied HashMap is empty, so this starts as an empty concurrent map.
        this.listeners = new ConcurrentHashMap<>(new HashMap<Integer, Set<ProgressListener>>(5));
    }

    private static ProgressNotifier instance;

    public static synchronized ProgressNotifier getInstance() {
        if (instance == null) {
            synchronized (ProgressNotifier.class) {
                instance = new ProgressNotifier();
            }
        }
        return instance;
    }

    public synchronized void dispatchProgress(int nodeId, int finished, int total) {
        // Only listeners registered under this node id are told. With none registered, the call
        // does nothing.
        Set<ProgressListener> set = listeners.get(nodeId);
        if (set != null) {
            for (ProgressListener listener : set) {
                listener.onProgress(finished, total);
            }
        }
    }

    public synchronized void dispatchStatus(int nodeId, int type) {
        Set<ProgressListener> set = listeners.get(nodeId);
        if (set != null) {
            for (ProgressListener listener : set) {
                listener.onStatus(type);
            }
        }
    }

    /**
     * Adds a listener for status changes.
     *
     * @param key The key to use for the listener
     * @param listener The listener to add
     */
    public void addListener(int key, ProgressListener listener) {
        Set<ProgressListener> set = listeners.get(key);
        // Several listeners may share one key. Copy-on-write sets let dispatch iterate while
        // others are added.
        if (set == null) set = new CopyOnWriteArraySet<>();
        set.add(listener);
        listeners.put(key, set);
    }

    /**
     * Removes all listeners registered under the key.
     * @param key The key of the listeners
     */
    public void removeListener(int key) {
        // Removes every listener for the key at once.
        listeners.remove(key);
    }

}
