/*
 * An AsyncTask that registers itself with TaskManager under the hashCode of its owning Activity or
 * Fragment when constructed. It runs runInBackground off the main thread, delivers onResult, and
 * then passes itself to TaskManager.cancelTask after either onResult or cancellation.
 */
package com.norvilia.withme.module.app.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.norvilia.withme.module.app.support.TaskManager;

/**
 * 按所属Activity/Fragment登记的异步任务
 */
public abstract class LifecycleTask<A, C> extends AsyncTask<A, Void, C> {


    public LifecycleTask(Activity activity) {
        super();
        ownerId = activity.hashCode();
        TaskManager.addTask(ownerId, this);
    }

    public LifecycleTask(Fragment fragment) {
        super();
        ownerId = fragment.hashCode();
        TaskManager.addTask(ownerId, this);
    }

    /**
     * The owner key is set before registration in both constructors, and both later TaskManager
     * calls look the task up by it.
     */
    int ownerId;

    @Override
    public void onCancelled(C result) {
        super.onCancelled(result);
        TaskManager.cancelTask(ownerId, this);
    }

    @Override
    protected C doInBackground(A... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(C result) {
        onResult(result);
        TaskManager.cancelTask(ownerId, this);
    }

    public abstract C runInBackground(A... params);

    public abstract void onResult(C result);

}
