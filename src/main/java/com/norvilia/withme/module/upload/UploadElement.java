/*
 * Uploads one local file to Qiniu storage. start checks that the file exists, fetches a key and
 * upload token from the server when none were wrapped in, and then enqueues the upload with
 * QiNiuManager. Each outcome ends in one call to the given Action3 callback with (success, key,
 * third value), and failures pass false with empty strings.
 */
package com.norvilia.withme.module.upload;

import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.utils.StringUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action3;

/**
 * 上传基础元素
 */
public class UploadElement implements Serializable {
    private Action3<Boolean, String, String> callback;
    private String sourceAddr;
    /**
     * Upload type, sent both to the token request and to the queued upload.
     */
    private int type;
    private String key;
    private String token;

    public static UploadElement create(String sourceAddr, int type) {
        return new UploadElement(sourceAddr, type);
    }

    private UploadElement(String sourceAddr, int type) {
        this.sourceAddr = sourceAddr;
        this.type = type;
    }

    /**
     * Supplies a key and token so that start can skip the token request; returns this for
     * chaining.
     */
    public UploadElement wrapKey(String key, String token) {
        this.key = key;
        this.token = token;
        return this;
    }

    public void start(Action3<Boolean, String, String> callback) {
        // A blank address, or a file that FileCache doesn't find, fails at once without storing
        // the callback.
        if (!StringUtil.isBlank(this.sourceAddr) && FileCache.fileExists(this.sourceAddr)) {
            // Stored before any async step, because the token and upload handlers report through
            // this field.
            this.callback = callback;
            // Both key and token must be non-blank to upload directly; if either is missing, a
            // fresh token request is made first.
            if (StringUtil.isBlank(this.key) || StringUtil.isBlank(this.token)) {
                requestKeyToken();
            } else {
                upload();
            }
        } else if (callback != null) {
            callback.call(false, "", "");
        }
    }

    private void requestKeyToken() {
        Params params = new Params();
        // Asks for one key/token pair for this element's type.
        params.put("size", 1);
        params.put("type", type);
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject responseObj) {
                List<QNToken> photos = ResponseParser.parseQNTokens(responseObj.toString());
                if (photos != null && photos.size() > 0) {
                    // Only the first parsed token is used, and its photo field becomes the upload
                    // key.
                    wrapKey(photos.get(0).photo, photos.get(0).token).upload();
                } else {
                    if (callback != null) callback.call(false, "", "");
                }
            }

            @Override
            public void onError(int errno, String strMsg) {
                if (callback != null) callback.call(false, "", "");
            }
        });
    }

    private void upload() {
        QiNiuManager.getInstance().enqueueUpload(sourceAddr, type, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Success needs info.isOK() true and a non-blank key. The key is passed back, and the
                // third value is always empty.
                if (info.isOK() && !StringUtil.isBlank(key)) {
                    if (callback != null) callback.call(true, key, "");
                } else {
                    if (callback != null) callback.call(false, "", "");
                }
            }
        }, null);
    }
}
