/*
 * Uploads the video file of a photo row, tracked in a VideoInfo rather than the Photo itself. The
 * item's own native id is a fresh UUID, and no key or token is seeded, so start requests a token
 * unless an earlier request on this object stored one. A video counts as uploaded when the row or
 * VideoInfo has a video key or URL. A finished transfer saves the new key as the row's video key,
 * which PhotoItemFile.getPhoto reads back.
 */
package com.norvilia.withme.module.upload.file;

import android.content.Context;

import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.common2.UuidGenerator;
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

public class VideoItemFile extends ItemFile<VideoItemFile.VideoInfo> {

    /**
     * Snapshot of the row's video fields plus this item's key and token, which stay null until
     * uploadWithToken.
     */
    static class VideoInfo {
        public String itemId;
        public String key;
        public String token;
        public String videoKey;
        public String videoUrl;
        public String nativeId;
        public String sourceAddr;

        public VideoInfo(Photo photo, String itemId) {
            this.itemId = itemId;
            this.nativeId = photo.getNative_id();
            this.sourceAddr = photo.getVideoAddr();
            this.videoKey = photo.getVideoKey();
            this.videoUrl = photo.getVideoUrl();
        }

        /**
         * Either value counts, so a URL without a key still means uploaded.
         */
        public boolean hasVideo(){
            return !StringUtil.isBlank(videoKey) || !StringUtil.isBlank(videoUrl);
        }
    }

    private VideoInfo info;

    private boolean cancelled = false;

    /**
     * The UUID, not the photo's native id, becomes getNativeId, so a type 2 photo's video and
     * photo items have different ids; the photo's id is kept in info.nativeId.
     */
    public VideoItemFile(Context context, String nativeId, int mode) {
        super(context, UuidGenerator.randomUuid() , mode);

        Photo photo = PhotoDbHelper.getInstance(context).findByNativeId(nativeId);
        if (photo != null) {
            info = new VideoInfo(photo, getNativeId());
        }
    }

    public VideoItemFile(Context context, String nativeId) {
        this(context, nativeId , 1);
    }

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public boolean isReady() {
        return info != null && FileCache.fileExists(info.sourceAddr);
    }

    @Override
    public long getSize() {
        return 1L;
    }

    /**
     * A blank video state is refreshed from the row first, so a video saved by another instance
     * counts as uploaded.
     */
    @Override
    public boolean isUploaded() {
        if (info != null && !info.hasVideo()) {//内存中没有视频--->去数据库查询
            Photo photo = PhotoDbHelper.getInstance(getContext()).findByNativeId(info.nativeId);
            if (photo != null) {
                info.videoKey = photo.getVideoKey();
                info.videoUrl = photo.getVideoUrl();
            }
        }
        return info != null && info.hasVideo();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    void prepare() {
        if(info == null){
            updateProgress(0);
            onUploadComplete( "" , false);
            return;
        }

        // Success is reported with videoKey, which may be blank when only a URL is set.
        if (info.hasVideo()) {
            updateProgress(1);
            onUploadComplete(info.videoKey, true);
            return;
        }

        // No return follows: isReady is then false, so start does not transfer.
        if(!FileCache.fileExists(info.sourceAddr)){
            updateProgress(0);
            onUploadComplete( info.videoKey , false);
        }
    }

    @Override
    void uploadWithToken(String key , String token) {
        info.key = key;
        info.token = token;

        // Same options as PhotoItemFile: the shared progress handler and a cancellation signal
        // tied to cancel() and the mode's upload block.
        uploadVideo(getContext() , getUploadCallback(), new UploadOptions(null, null, false , getProgressHandler(), new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled || UploadController.isUploadBlocked(getMode());
            }
        }));
    }

    /**
     * 上传视频到七牛空间
     */
    private void uploadVideo(Context context, UpCompletionHandler callback, UploadOptions options) {
        // The row is re-read so a video key or URL saved since construction skips the transfer.
        Photo photo = PhotoDbHelper.getInstance(context).findByNativeId(info.nativeId);
        if (photo != null && (!StringUtil.isBlank(photo.getVideoKey())  ||  !StringUtil.isBlank(photo.getVideoUrl()))) {//videoKey或videoUrl已被赋值，说明已上传
            Logger.e("VideoItemFile", "uploadVideo :  Has videoUrl!!!");
            if (callback != null) {
                ResponseInfo info = new ResponseInfo(200, "", "", "", "", "", "", -1, 0, 0, null);
                // Reports the video key, or the URL when the key is blank, with a status 200
                // response.
                callback.complete(StringUtil.isBlank(photo.getVideoKey()) ? photo.getVideoUrl() : photo.getVideoKey(), info, null);
            }
        }else if (photo != null && FileCache.fileExists(info.sourceAddr)) {
            // getKind is passed along, so LivePhotoItemFile sends 3 here.
            QiNiuManager.getInstance().enqueueUpload(info.sourceAddr,getKind(),info.key, info.token, new UpCompletionHandler() {

                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject paramJsonObject) {
                            if (getContext() != null) {
                                if (info.isOK()) {
                                    // Only the video key is written to the row; the URL is left as
                                    // stored.
                                    VideoItemFile.this.info.videoKey = key;
                                    Photo p = PhotoDbHelper.getInstance(getContext()).findByNativeId(VideoItemFile.this.info.nativeId);
                                    if(p != null) {
                                        p.setVideoKey(key);
                                        PhotoDbHelper.getInstance(getContext()).savePhoto(p);
                                    }
                                } else {
                                    // Only the in-memory key and token are cleared; nothing is
                                    // saved on failure.
                                    VideoItemFile.this.info.key = "";
                                    VideoItemFile.this.info.token = "";
                                }

                                Logger.e("VideoItemFile" , "QiNiuManager complete :  key:"+key +" ;info.isOK = "+info.isOK());

                                if(callback != null) {
                                    callback.complete(key, info, paramJsonObject);
                                }
                            }
                        }
                    }
                    , options);
        }else {
            Logger.e("VideoItemFile" , "uploadVideo :  File not Exist!!!");
            if(callback != null) {
                // A missing row or missing file ends as failure with an empty key and status -1.
                callback.complete("", new ResponseInfo(-1, "", "", "", "", "", "", -1, 0, 0, null), null);
            }
        }
    }

}
