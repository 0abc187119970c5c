/*
 * Drives one file upload: start runs the subclass's prepare, then, when the file is ready and not
 * yet uploaded, transfers with the saved key and token or first fetches them through
 * TOKEN_GENERATE. The upload library reports through two lazily built handlers that feed
 * updateProgress and onUploadComplete. These two methods are the single path for outcomes: they
 * keep progress as a rising fraction and result as 1 or -1, then notify the listeners and finally
 * the batch. Subclasses supply readiness, upload state, size, kind and the transfer.
 */
package com.norvilia.withme.module.upload.file;

import android.content.Context;

import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.utils.StringUtil;
import com.dalriria.uikit.log.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;

import java.util.List;

import org.json.JSONObject;

public abstract class ItemFile<T> {

    private Context context;
    private String nativeId;

    /**
     * Passed by subclasses to UploadController.isUploadBlocked in their cancellation signals.
     */
    private int mode = 0;
    // 0 = in progress, 1 = success, -1 = failure
    private int result = 0;
    private double progress;

    /**
     * When both are non-blank, start reuses them instead of requesting a token.
     */
    private String key;
    private String token;

    /**
     * Set by ItemBatch.setItems through setBatch; null means no batch hears of progress or
     * completion.
     */
    ItemBatch batch;

    UpCompletionHandler uploadCallback = null;
    UpProgressHandler progressHandler = null;

    public ItemFile(Context context, String nativeId, int mode) {
        this.context = context;
        this.nativeId = nativeId;
        this.mode = mode;
    }

    /**
     * Built once and reused, so every upload attempt of this item reports through the same
     * handler. Success needs a non-null info whose isOK() returns true.
     */
    UpCompletionHandler getUploadCallback() {
        if (uploadCallback == null) {
            uploadCallback = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject paramJsonObject) {
                    onUploadComplete(key, info != null && info.isOK());
                }
            };
        }

        return uploadCallback;
    }

    /**
     * Built once like the completion handler; the library's percent goes to updateProgress, which
     * rescales values above 1.
     */
    UpProgressHandler getProgressHandler() {
        if (progressHandler == null) {
            progressHandler = new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    updateProgress(percent);
                }
            };
        }

        return progressHandler;
    }

    public String getNativeId() {
        return nativeId;
    }

    /**
     * Values below the stored progress are dropped, so a failure path's updateProgress(0) after
     * partial progress notifies no one.
     */
    final void updateProgress(double inProgress){
        Logger.e("ItemFile" , "inProgress:"+inProgress);

        // Values above 1 are taken as percentages: 45 becomes 0.45, while 1.0 stays 1.0.
        if(inProgress > 1.0){
            inProgress = inProgress / 100;
        }

        if(inProgress < progress){
            return;
        }

        progress = inProgress;

        if(progressListener != null){
            progressListener.onProgress(inProgress,getSize());
        }

        if(batch != null) {
            batch.onProgress();
        }

    }

    /**
     * result is stored before anyone is notified, so a batch counting results already sees this
     * item as finished.
     */
    final void onUploadComplete(String key , boolean isSuccess) {
        Logger.e("ItemFile","inComplete:key:"+key+" ;success:"+isSuccess);

        result = isSuccess ? 1 : -1;

        if(statusListener != null) {
            statusListener.onStatus(result);
        }

        if(batch != null) {
            batch.onComplete(key);
        }

    }

    public void setBatch(ItemBatch batch) {
        this.batch = batch;
    }

    public int getResult() {
        return result;
    }

    public int getMode() {
        return mode;
    }

    public double getProgress(){
        return progress;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Requests one token for this item's kind; the first parsed token's photo and token fields
     * become key and token, and the transfer starts only if both are non-blank. Empty responses,
     * blank values and HTTP errors all end as failure at progress 0.
     */
    private void requestToken() {
        Logger.e("ItemFile", "getKeyToken");
        Params params = new Params();
        params.put("size", 1);
        params.put("type", getKind());
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<QNToken> tokens = ResponseParser.parseQNTokens(response.toString());
                if (tokens != null && tokens.size() > 0) {
                    key = tokens.get(0).photo;
                    token = tokens.get(0).token;
                    if(!StringUtil.isBlank(key)&&!StringUtil.isBlank(token)) {
                        uploadWithToken(key,token);
                    }else{
                        updateProgress(0);
                        onUploadComplete("" , false);
                    }
                } else {
                    updateProgress(0);
                    onUploadComplete("" , false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                updateProgress(0);
                onUploadComplete("" , false);
            }
        });
    }

    /**
     * prepare runs first so a subclass can report a missing file or an earlier upload; the checks
     * below then keep such items from transferring.
     */
    public final void start(){
        prepare();

        if(isReady() && !isUploaded()) {
            if(!StringUtil.isBlank(key)&&!StringUtil.isBlank(token)) {
                uploadWithToken(key,token);
            }else{
                requestToken();
            }
        }
    }

    public abstract boolean isReady();
    public abstract boolean isUploaded();
    public abstract long getSize();
    abstract void prepare();
    abstract void uploadWithToken(String key , String token);
    public abstract int getKind();
    public abstract void cancel();

    ItemProgressListener progressListener;
    ItemStatusListener statusListener;

    public void setProgressListener(ItemProgressListener progressListener) {
        this.progressListener = progressListener;
    }
    public void setStatusListener(ItemStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public interface  ItemProgressListener{
        public void onProgress(double progress , long totalSize);
    }

    public interface  ItemStatusListener {
        public void onStatus(int status);
    }
}
