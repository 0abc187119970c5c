/*
 * Builds the parameter Bundle for a QQ share: the setters write title, summary, target URL and
 * image entries under fixed keys, and getExtras returns the Bundle in a one-element array. Unlike
 * QQImageShare, a bitmap is saved to a snapshot file first, and a URL is used only when there is
 * no bitmap. If neither image key is set when getExtras runs, a default logo drawable is saved as
 * the local image. getBundle lets subclasses add keys to the same Bundle.
 */
package com.norvilia.social.share.qq;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvilia.social.util.StorageUtils;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.SSImage;
import com.norvilia.social.share.SSMedia;
import com.norvilia.social.share.ShareContent;
import com.norvilia.withme.R;

public class QQShare implements ShareContent {

    private Bundle params;

    private Context context;

    public QQShare(Context context) {
        this.context = context;
        params = new Bundle();
        params.putInt("req_type", 1);
    }

    public void setTitle(String title) {
        params.putString("title", title);
    }

    @Override
    public void setImage(SSImage bm) {

        //压缩图片
        if (bm.toBitmap() != null) {
            putLocalImage(bm.toBitmap());
        } else if (!TextUtils.isEmpty(bm.getImageUrl())) {
            params.putString("imageUrl", bm.getImageUrl());
        }
    }

    private void putLocalImage(Bitmap bm) {
        if (bm != null) {
            String path = StorageUtils.getSnapshotPath(context);
            StorageUtils.saveBitmapToFile(path, bm, 10 * 1024);
            params.putString("imageLocalUrl", path);
        }
    }

    public void setTargetUrl(String targetUrl) {
        params.putString("targetUrl", targetUrl);
    }

    public void setSummary(String summary) {
        params.putString("summary", summary);
    }

    public void setMedia(SSMedia media) {}

    @Override
    public boolean isValid() {
        return TextUtils.isEmpty(params.getString("imageUrl"));
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.QQ;
    }

    @Override
    public Object[] getExtras() {
        // The fallback writes the logo only when neither key is present. After it runs,
        // imageLocalUrl is set, so later calls skip it.
        if (TextUtils.isEmpty(params.getString("imageUrl")) && TextUtils.isEmpty(params.getString("imageLocalUrl"))) {
            putLocalImage(SSImage.drawableToBitmap(context.getResources().getDrawable(R.drawable.social_default_logo))); //默认图片
        }

        return new Object[]{
                params
        };
    }

    protected Bundle getBundle() {
        return params;
    }
}
