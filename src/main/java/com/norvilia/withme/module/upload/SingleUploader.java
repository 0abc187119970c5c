package com.norvilia.withme.module.upload;

import com.norvilia.withme.utils.StringUtil;

import rx.b.c;
import rx.b.d;

public class SingleUploader {

    /**
     * Uploads one file with type 4. Success is reported only with a non-blank key, and the token
     * is dropped.
     */
    public static void upload(String sourceAddr, final c<Boolean, String> callback) {
        UploadElement.create(sourceAddr, 4).start(new d<Boolean, String, String>() {
            @Override
            public void a(Boolean success, String key, String token) {
                if (callback != null) callback.a(success && !StringUtil.isBlank(key), key);
            }
        });
    }
}
