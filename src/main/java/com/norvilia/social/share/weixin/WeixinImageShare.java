/*
 * Prepares an image share by writing the bitmap to a snapshot file and putting that file's path in
 * a Bundle; getExtras() returns the Bundle as its only element.
 */
package com.norvilia.social.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.SSImage;
import com.norvilia.social.share.ShareContent;
import com.norvilia.social.util.StorageUtils;

public class WeixinImageShare implements ShareContent {
    Context context;
    Bundle extras;

    public WeixinImageShare(Context context) {
        this.context = context;
        extras = new Bundle();
    }

    @Override
    public void setImage(SSImage image) {
        // With a null bitmap nothing is written and the Bundle gets no "file" key, yet isValid()
        // still returns true.
        if (image.toBitmap() != null) {
            Bitmap bitmap = image.toBitmap();
            String path = StorageUtils.getSnapshotPath(context);
            StorageUtils.saveBitmapToFile(path, bitmap, 20480);
            extras.putString("file", path);
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.WEIXIN_IMAGE;
    }


    @Override
    public Object[] getExtras() {
        return new Object[]{extras};
    }


}
