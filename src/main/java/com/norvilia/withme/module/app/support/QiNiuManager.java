/*
 * Uploads files to Qiniu storage through one shared UploadManager in three ways: a direct put, a
 * FIFO queue that runs one upload at a time, and an image upload that first asks the server for a
 * token and key. The queue and queueRunning are guarded by locking queue. Each finished queued
 * upload starts the next one from its completion callback.
 */
package com.norvilia.withme.module.app.support;

import android.app.Activity;

import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.QNToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * 七牛上传：直接上传、排队上传（同一时间只传一个），以及先申请token再上传的图片上传;
 */
public class QiNiuManager {

    /**
     * 上传前图片压缩到的大小(kB)
     */
    public static int smallFileThresholdKb = 200;

    private static QiNiuManager instance;

    private final UploadManager uploadManager = new UploadManager();

    private final LinkedList<QueuedUpload> queue = new LinkedList<>();

    /**
     * True while a queued upload is in flight. Only uploadNext reads or changes it, and only under
     * the queue lock.
     */
    private boolean queueRunning = false;

    public static synchronized QiNiuManager getInstance() {
        if (instance == null) {
            instance = new QiNiuManager();
        }
        return instance;
    }

    public void upload(String path, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        uploadManager.put(path, key, token, handler, options);
    }

    /**
     * 排队上传，前一个完成后才开始下一个。type 为文件种类。
     */
    public void enqueueUpload(String path, int type, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        synchronized (queue) {
            queue.add(new QueuedUpload(path, key, token, handler, options));
        }
        // With previousDone false, this call starts an upload only when none is running.
        uploadNext(false);
    }

    /**
     * 清除还未开始的排队上传；正在上传的一个照常完成。
     */
    public void clearQueue() {
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Takes the head of the queue under the lock but uploads outside it. previousDone is true only
     * from a completion callback, and it clears queueRunning first so that the next item can
     * start. Example: enqueuing A then B starts A while B waits. A's completion runs A's handler,
     * then uploadNext(true) starts B.
     */
    private void uploadNext(boolean previousDone) {
        final QueuedUpload next;
        synchronized (queue) {
            if (previousDone) {
                queueRunning = false;
            }
            if (queueRunning || queue.isEmpty()) {
                return;
            }
            queueRunning = true;
            next = queue.removeFirst();
        }
        upload(next.path, next.key, next.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (next.handler != null) {
                    // The handler is optional, and the chain goes on whether or not one was given.
                    next.handler.complete(key, info, response);
                }
                uploadNext(true);
            }
        }, next.options);
    }

    /**
     * 申请一个上传token后上传图片，完成后回调上传的key和结果；showLoading 时上传期间显示加载框。
     * token申请失败时只提示错误，不回调。
     */
    public void uploadImage(final Activity activity, final String path, final UploadCallback callback, final boolean showLoading) {
        if (showLoading) {
            LoadingDialog.showLoading(activity, "上传中...");
        }
        Params params = new Params();
        // Asks for a single token, and only the first parsed token is used.
        params.put("size", 1);
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                List<QNToken> tokens = ResponseParser.parseQNTokens(res.toString());
                if (tokens == null || tokens.size() == 0) {
                    // Routes an empty token list through onError, so the error is shown and the
                    // loading dialog is closed without calling the callback.
                    onError(-1, "上传失败");
                    return;
                }
                // The server-chosen photo key names the file in storage, and no UploadOptions are
                // passed.
                upload(path, tokens.get(0).photo, tokens.get(0).token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The callback runs on every upload completion, success or not, so callers
                        // check info for the result.
                        if (showLoading) {
                            LoadingDialog.dismissLoading(activity);
                        }
                        if (callback != null) {
                            callback.onComplete(key, info);
                        }
                    }
                }, null);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (showLoading) {
                    LoadingDialog.dismissLoading(activity);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public interface UploadCallback {
        void onComplete(String key, ResponseInfo info);
    }

    private static class QueuedUpload {
        final String path;
        final String key;
        final String token;
        final UpCompletionHandler handler;
        final UploadOptions options;

        QueuedUpload(String path, String key, String token, UpCompletionHandler handler, UploadOptions options) {
            this.path = path;
            this.key = key;
            this.token = token;
            this.handler = handler;
            this.options = options;
        }
    }
}
