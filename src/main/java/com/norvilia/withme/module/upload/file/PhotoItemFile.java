/*
 * Uploads one photo's source file, keeping an in-memory Photo in step with its PhotoDbHelper row.
 * The constructor loads the row and copies its key and token into the base class, so start can
 * skip a token request. A non-blank photo_id means uploaded; prepare, isReady and isUploaded use
 * it and the source file to decide whether a transfer is needed. Transfers go through
 * QiNiuManager.upload, whose result is written to or cleared from the row before the base class's
 * shared completion handler hears of it.
 */
package com.norvilia.withme.module.upload.file;

import android.content.Context;

import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.utils.StringUtil;
import com.dalriria.uikit.log.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class PhotoItemFile extends ItemFile<Photo> {

    private Photo photo;
    private boolean cancelled = false;

    public PhotoItemFile(Context context, String nativeId, int mode) {
        super(context, nativeId, mode);

        photo = PhotoDbHelper.getInstance(context).findByNativeId(nativeId);
        if (photo != null) {
            setKey(photo.getKey());
            setToken(photo.getToken());
        }
    }

    public PhotoItemFile(Context context, String nativeId) {
        this(context, nativeId , 1);
    }

    /**
     * For a type 2 photo with neither video key nor URL, reloads both from the row, where
     * VideoItemFile stores the video key after uploading.
     */
    public Photo getPhoto() {
        if (photo != null && photo.getType().intValue() == 2 && StringUtil.isBlank(photo.getVideoKey()) && StringUtil.isBlank(photo.getVideoUrl())) {
            Photo p = PhotoDbHelper.getInstance(getContext()).findByNativeId(photo.getNative_id());
            if (p != null) {
                photo.setVideoKey(p.getVideoKey());
                photo.setVideoUrl(p.getVideoUrl());
            }
        }
        return photo;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    protected void prepare() {
        Logger.e("PhotoItemFile" , "initUpdate:  photo:"+photo);

        if(photo == null){
            updateProgress(0);
            onUploadComplete("" , false);
            return;
        }

        // An existing photo_id reports success at full progress.
        if (!StringUtil.isBlank(photo.getPhoto_id())) {
            updateProgress(1);
            onUploadComplete(photo.getKey(), true);
            return;
        }

        // No return is needed here: isReady is then false, so start skips the transfer.
        if(!FileCache.fileExists(photo.getSource_addr())){
            updateProgress(0);
            onUploadComplete(photo.getKey(), false);
        }

    }

    @Override
    void uploadWithToken(String key , String token) {
        photo.setKey(key);
        photo.setToken(token);

        Logger.e("PhotoItemFile" , "onUpload:  key:"+key);

        // Params and MIME type stay unset and CRC checking stays off; the shared progress handler
        // and a cancellation signal are plugged in.
        uploadPhoto(getContext() , getUploadCallback(), new UploadOptions(null, null, false , getProgressHandler(), new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // cancel() or an upload block on this item's mode stops the transfer.
                return cancelled || UploadController.isUploadBlocked(getMode());
            }
        }));
    }

    /**
     * 上传照片到七牛空间
     */
    private void uploadPhoto(Context context, UpCompletionHandler callback, UploadOptions options) {
        // Re-reads the row so a photo_id written since construction prevents a second transfer.
        Photo p = PhotoDbHelper.getInstance(context).findByNativeId(photo.getNative_id());
        if (p != null && !StringUtil.isBlank(p.getPhoto_id())) {//photo_id已被赋值，说明已上传
            Logger.e("PhotoItemFile", "uploadPhoto :  Has photoId!!!");
            if (callback != null) {
                // A status 200 response hands the earlier upload to the shared handler as this
                // attempt's result.
                ResponseInfo info = new ResponseInfo(200, "", "", "", "", "", "", -1, 0, 0, null);
                callback.complete(photo.getKey(), info, null);
            }
        }else if (p != null && FileCache.fileExists(photo.getSource_addr())) {
            QiNiuManager.getInstance().upload(photo.getSource_addr(),photo.getKey(), photo.getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject paramJsonObject) {
                            if (getContext() != null) {
                                // The fresh row is updated rather than the in-memory copy, so only
                                // photo_id, key and token change in the database.
                                if (info.isOK()) {
                                    photo.setPhoto_id(key);
                                    Photo p = PhotoDbHelper.getInstance(getContext()).findByNativeId(photo.getNative_id());
                                    if(p != null) {
                                        p.setPhoto_id(key);
                                        p.setKey(key);
                                        p.setToken(photo.getToken());
                                        PhotoDbHelper.getInstance(getContext()).savePhoto(p);
                                    }
                                } else {
                                    // Clears key, token and photo_id and saves the in-memory
                                    // photo, so a PhotoItemFile later built from the row requests
                                    // a new token.
                                    photo.setKey("");
                                    photo.setToken("");
                                    photo.setPhoto_id("");
                                    PhotoDbHelper.getInstance(getContext()).savePhoto(photo);
                                }

                                Logger.e("PhotoItemFile" , "QiNiuManager complete :  key:"+key +" ;info.isOK = "+info.isOK());

                                // Reached only while a context is held; otherwise the base class
                                // never hears of this attempt.
                                if(callback != null) {
                                    callback.complete(key, info, paramJsonObject);
                                }
                            }
                        }
                    }
                    , options);
        } else {
            Logger.e("PhotoItemFile" , "uploadPhoto :  isFile not Exist!!!");
            if(callback != null) {
                // A missing row or missing file ends as failure with status -1.
                callback.complete(photo.getKey(), new ResponseInfo(-1, "", "", "", "", "", "", -1, 0, 0, null), null);
            }
        }
    }

    @Override
    public boolean isReady() {
        return photo != null && FileCache.fileExists(photo.getSource_addr());
    }

    @Override
    public long getSize() {
        return 1;
    }

    /**
     * A blank in-memory photo_id is refreshed from the row first, together with key and token, so
     * an upload saved by another instance counts.
     */
    @Override
    public boolean isUploaded() {
        if (photo != null && StringUtil.isBlank(photo.getPhoto_id())) {//内存中没有照片--->去数据库查询
            Photo p = PhotoDbHelper.getInstance(getContext()).findByNativeId(photo.getNative_id());
            if (p != null) {
                photo.setKey(p.getKey());
                photo.setToken(p.getToken());
                photo.setPhoto_id(p.getPhoto_id());
            }
        }
        return photo != null && !StringUtil.isBlank(photo.getPhoto_id());
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
