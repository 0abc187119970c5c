/*
 * Keeps a list of AsyncTasks per owner id so they can be cancelled together. Every method locks
 * the class because the SparseArray is shared.
 */
package com.norvilia.withme.module.app.support;

import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 按所属Activity/Fragment(hashCode)登记的异步任务，所属组件销毁时一并取消;
 */
public class TaskManager {

    /**
     * An owner with no tasks has no entry, and cancelTask removes the list once it empties.
     */
    private static final SparseArray<List<AsyncTask>> tasks = new SparseArray<>();

    public static synchronized void addTask(int ownerId, AsyncTask task) {
        List<AsyncTask> list = tasks.get(ownerId);
        if (list == null) {
            list = new ArrayList<>();
            tasks.put(ownerId, list);
        }
        list.add(task);
    }

    /**
     * 取消并注销一个任务；已结束的任务只注销;
     */
    public static synchronized void cancelTask(int ownerId, AsyncTask task) {
        List<AsyncTask> list = tasks.get(ownerId);
        if (list != null) {
            list.remove(task);
            if (list.isEmpty()) {
                tasks.remove(ownerId);
            }
        }
        task.cancel(true);
    }

    public static synchronized void cancelAll(int ownerId) {
        List<AsyncTask> list = tasks.get(ownerId);
        // The entry is dropped before cancelling, so a later addTask for the same owner starts a
        // new list.
        tasks.remove(ownerId);
        if (list != null) {
            for (AsyncTask task : list) {
                task.cancel(true);
            }
        }
    }
}
