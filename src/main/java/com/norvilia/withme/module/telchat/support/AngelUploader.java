/*
 * Uploads an Angel's photo and audio files when their URL fields are empty, and reports one
 * combined result. uploadMedia starts one uploadFile for each blank field. Each upload asks the
 * server for a token, sends the file through QiNiuManager and writes the returned key into its
 * field. Every path through uploadFile ends in finishUpload, which hands over the angel once both
 * fields are filled, or null on the first failure. The callback field is the shared state: it is
 * set before any upload starts and cleared after a failure has been reported.
 */
package com.norvilia.withme.module.telchat.support;

import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.telchat.model.Angel;
import com.norvilia.withme.utils.StringUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.List;

import org.json.JSONObject;

public class AngelUploader {
    /**
     * Receives the filled angel on success, or null when any upload failed.
     */
    public interface AngelUploadCallback {
        public void onComplete(Angel angel);
    }

    private AngelUploadCallback callback;

    private Angel angel;

    /**
     * All later writes go to the object returned by clone(), and that same object is what
     * onComplete receives.
     */
    public AngelUploader(Angel angel) {
        this.angel = (Angel) angel.clone();
    }

    /**
     * Only blank fields are uploaded. For example, with photo already set and audition blank, only
     * the audio upload runs, and the final finishUpload(true) sees audition still blank and
     * returns without calling back.
     */
    public void uploadMedia(AngelUploadCallback callback) {
        this.callback = callback;
        if (StringUtil.isBlank(angel.photo)) {
            uploadFile(1, angel.photoSource, new UploadUrlCallback() {

                @Override
                public void onResult(String url) {
                    angel.photo = url;
                }
            });
        }
        if (StringUtil.isBlank(angel.audition)) {
            uploadFile(3, angel.audioSource, new UploadUrlCallback() {

                @Override
                public void onResult(String url) {
                    angel.audition = url;
                }
            });
        }
        // With both already set there is nothing to upload, so finishUpload gives the result at
        // once; otherwise it waits for the uploads.
        finishUpload(true);
    }

    /**
     * A blank path or a missing file fails at once, before any request is sent. Otherwise the
     * server is asked for one token (size 1) of the given fileType, and the file is uploaded under
     * the key that comes back.
     */
    private void uploadFile(int fileType, final String filePath, final UploadUrlCallback callback){
        if (StringUtil.isBlank(filePath) || !FileCache.fileExists(filePath)) {
            finishUpload(false);
            return;
        }
        Params params = new Params();
        params.put("size", 1);
        params.put("type", fileType);
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<QNToken> list = ResponseParser.parseQNTokens(response.toString());
                if (list != null && list.size() > 0) {
                    // Only the first token is used, and its photo field serves as the upload key;
                    // a blank key or token counts as a failure.
                    String key = list.get(0).photo;
                    String token = list.get(0).token;
                    if (!StringUtil.isBlank(key) && !StringUtil.isBlank(token)) {
                        QiNiuManager.getInstance().upload(filePath, key, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    if (callback != null) {
                                        // The field receives the key reported by the finished
                                        // upload before finishUpload checks both fields.
                                        callback.onResult(key);
                                    }
                                    finishUpload(true);
                                } else {
                                    finishUpload(false);
                                }
                            }
                        }, null);
                    } else {
                        finishUpload(false);
                    }
                } else {
                    finishUpload(false);
                }
            }

            @Override
            public void onError(int errorId, String err) {
                finishUpload(false);
            }
        });
    }

    /**
     * hasFinish true means no failure yet, so while a field is still blank nothing happens. false
     * reports null, but only while callback is still set.
     */
    public void finishUpload(boolean hasFinish) {
        if (!StringUtil.isBlank(angel.photo) && !StringUtil.isBlank(angel.audition)) {
            if (callback != null) callback.onComplete(angel);
        } else {
            if (!hasFinish && callback != null) {
                callback.onComplete(null);
                // A failure is reported once, even when the other upload fails too.
                callback = null;
            }
        }
    }


    /**
     * Lets uploadMedia choose which Angel field each uploaded key is written into.
     */
    protected interface UploadUrlCallback {
        public void onResult(String url);
    }
}
