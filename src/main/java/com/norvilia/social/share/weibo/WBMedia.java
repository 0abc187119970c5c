/*
 * Serializable holder of video share fields, which WBShare.setVideo copies into a Weibo
 * VideoObject.
 */
package com.norvilia.social.share.weibo;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.norvilia.social.util.StorageUtils;

import java.io.Serializable;

public class WBMedia implements Serializable {

    public String title;

    public String description;

    public String targetUrl;

    public String dataUrl;

    public String dataHdUrl;

    public int duration;

    public String h5Url; //h5视频地址

    public String defaultText;

    private Bitmap thumbBitmap;

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    /**
     * Center-crops and scales the input to a 200×200 thumbnail, then compresses it with the same
     * StorageUtils call WBShare uses for image thumbnails before storing it.
     */
    public void setThumbBitmap(Bitmap thumbBitmap) {
        Bitmap zBitmap = ThumbnailUtils.extractThumbnail(thumbBitmap, 200, 200);
        this.thumbBitmap = StorageUtils.compressBitmap(zBitmap, 32, 100);
    }
}
