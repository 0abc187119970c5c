/*
 * A VideoItemFile whose kind, sent with token requests and queued uploads, is 3.
 */
package com.norvilia.withme.module.upload.file;

import android.content.Context;

public class LivePhotoItemFile extends VideoItemFile {
    public LivePhotoItemFile(Context context, String nativeId) {
        super(context, nativeId);
    }


    @Override
    public int getKind() {
        return 3;
    }
}
