/*
 * Uploads a single local file as type 4 through UploadElement, and reports success only when the
 * upload succeeded and returned a non-blank key, dropping the third callback value.
 */
package com.norvilia.withme.module.upload;

import com.norvilia.withme.utils.StringUtil;

import rx.functions.Action2;
import rx.functions.Action3;

public class SingleUploader {

    public static void upload(String sourceAddr, final Action2<Boolean, String> callback) {
        UploadElement.create(sourceAddr, 4).start(new Action3<Boolean, String, String>() {
            @Override
            public void call(Boolean success, String key, String token) {
                if (callback != null) callback.call(success && !StringUtil.isBlank(key), key);
            }
        });
    }
}
