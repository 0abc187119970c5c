/*
 * Collects image-share parameters in a Bundle that getExtras hands out in a one-element array,
 * with the request type set once in the constructor. setImage prefers a remote URL and only falls
 * back to writing the bitmap to a snapshot file and passing that path.
 */
package com.norvilia.social.share.qq;

import android.content.Context;
import android.os.Bundle;

import com.norvilia.social.util.StorageUtils;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.SSImage;
import com.norvilia.social.share.ShareContent;

public class QQImageShare implements ShareContent {

    private Bundle params;

    private Context context;

    public QQImageShare(Context context) {
        this.context = context;
        params = new Bundle();
        params.putInt("req_type", 5);
    }

    @Override
    public void setImage(SSImage bm) {
        // A non-null URL wins even when a bitmap is also present; when both are null, no image key
        // is added.
        if (bm.getImageUrl() != null) {
            params.putString("imageUrl", bm.getImageUrl());
        } else if (bm.toBitmap() != null) {
            String path = StorageUtils.getSnapshotPath(context);
            StorageUtils.saveBitmapToFile(path, bm.toBitmap(), 10 * 1024);
            params.putString("imageLocalUrl", path);
        }
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.QQ_IMAGE;
    }

    @Override
    public Object[] getExtras() {
        return new Object[]{
                params
        };
    }
}
