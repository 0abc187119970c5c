/*
 * Runs work off the UI thread and reports back through ResultCallback. The two static execute
 * methods run caller-supplied Task objects in an AsyncTask, delivering status 1 with the results
 * or 0 if a task throws. Each enum constant's execute instead hands itself and its RequestParams
 * to RequestManager.dispatch on the shared cached pool, and dispatch picks the handler.
 */
package com.norvilia.withme.request;

import android.os.AsyncTask;

import com.dalriria.uikit.log.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 各种常用请求
 */
public enum NATIVE_REQUEST {
    INCREMENT_UPDATE,//增量更新
    TIMELINE_DETAIL,//获取节点详情
    IMPORT_PHOTO,//图片导入
    TAG_BUILD,//创建数据Tag
    QUERY_COMMENT,//查询评论
    NODE_BUILD,//创建节点
    ;


    /**
     * Shared by every instance-level execute call; a cached pool creates threads as concurrent
     * requests need them and reuses idle ones.
     */
    public static Executor threadPool = Executors.newCachedThreadPool();

    public static void execute(final Task task, final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Object obj = task.call();

                    if (callback != null) {
                        callback.deliver(1, obj);
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.deliver(0);
                    }
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();
    }


    public static void execute(final Task LocalTask, final Task serviceTask, final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The tasks run one after the other; if the local task throws, the service
                    // task never runs and only status 0 is delivered.
                    Object local = LocalTask.call();
                    Object service = serviceTask.call();

                    if(callback != null) {
                        callback.deliver(1,local,service);
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.deliver(0);
                    }
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public void execute(final RequestParams requestParams,final ResultCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // With no caller callback, a logging one is built here on a pool thread that has
                // no Looper, so its results are posted to the main looper.
                RequestManager.getInstance().dispatch(NATIVE_REQUEST.this, requestParams, callback != null ? callback : new ResultCallback() {
                    @Override
                    public void onResult(int status, Object... data) {
                        Logger.debug(NATIVE_REQUEST.class.getSimpleName(), "status = " + status);
                    }
                });
                return null;
            }
        }.executeOnExecutor(threadPool);
    }

    public interface Task {
        public Object call();
    }

}
