package com.norvilia.withme.module.upload;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Notify the upload state
 *
 */
public class StateNotifier {

    // The listeners for callbacks (thread-safe)
    private ConcurrentHashMap<Integer, Set<StateListener>> listeners;

    private StateNotifier() {
        this.listeners = new ConcurrentHashMap<>();
    }

    private static StateNotifier instance;

    /**
     * The whole method is synchronized, so the inner block adds no further locking. The instance
     * is created on the first call.
     */
    public static synchronized StateNotifier getInstance() {
        if (instance == null) {
            synchronized (StateNotifier.class) {
                instance = new StateNotifier();
            }
        }
        return instance;
    }

    /**
     * Calls every listener under every key. Listeners run on the calling thread while this
     * notifier's lock is held.
     */
    protected synchronized void notifyListeners(boolean state) {
        if (!listeners.isEmpty()) {
            Iterator<Set<StateListener>> sets = listeners.values().iterator();
            while (sets.hasNext()) {
                Set<StateListener> set = sets.next();
                for (StateListener stateListener: set) {
                    stateListener.onStateChanged(state);
                }
            }

        }
    }

    public interface StateListener {
        /**
         * Notify the state changed
         * @param dataChanged Whether the incremental sync stored new data
         */
        void onStateChanged(boolean dataChanged);
    }

    /**
     * Adds a listener for status changes.
     *
     * @param key The key to use for the listener
     * @param listener The listener to add
     */
    public void addListener(int key, StateListener listener) {
        Set<StateListener> set = listeners.get(key);
        // Copy-on-write sets let a notify loop keep iterating while listeners are added to the
        // same set.
        if (set == null) set = new CopyOnWriteArraySet<>();
        set.add(listener);
        listeners.put(key, set);
    }

    /**
     * Removes all listeners registered under the key.
     * @param key The key of the listeners
     */
    public void removeListener(int key) {
        // Drops the whole set for the key. One listener cannot be removed alone.
        listeners.remove(key);
    }
}
