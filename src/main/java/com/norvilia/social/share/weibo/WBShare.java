/*
 * Assembles a WeiboMultiMessage from an image, text and a video, then attaches it to a send
 * request in getExtras. Text is kept as prefix plus suffix: whichever setter runs rebuilds the
 * TextObject from both stored parts, so prefix "Hi " and suffix "link" give "Hi link" in either
 * order. getExtras returns the request in a one-element array only when the message's checkArgs
 * accepts it, and null otherwise. The request's transaction is the construction time in
 * milliseconds.
 */
package com.norvilia.social.share.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.norvilia.social.util.StorageUtils;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.SSImage;
import com.norvilia.social.share.SSMedia;
import com.norvilia.social.share.ShareContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

public class WBShare implements ShareContent {

    Context context;

    WeiboMultiMessage message = new WeiboMultiMessage();

    String prefix;

    String suffix;

    SendMultiMessageToWeiboRequest request;

    public WBShare(Context context) {
        this.context = context;
        request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
    }

    public void setExtraText(String extra) {

    }

    @Override
    public void setImage(SSImage bm) {

        if (bm != null && bm.toBitmap() != null) {
            message.imageObject = new ImageObject();

            //处理图片
            if (StorageUtils.getBitmapSize(bm.toBitmap()) > 2 * 1024 * 1024) {
                String path = StorageUtils.getSnapshotPath(context);
                StorageUtils.saveBitmapToFile(path, bm.toBitmap(), 10 * 1024);
                message.imageObject.imagePath = path;
            } else {
                message.imageObject.imageData = bm.toBytes();
            }

            // The thumbnail is built from the full bitmap in both branches: a 200×200 center crop,
            // compressed, then encoded as PNG bytes.
            Bitmap zBitmap = ThumbnailUtils.extractThumbnail(bm.toBitmap(), 200, 200);
            message.imageObject.thumbData = StorageUtils.toPngBytes(
                    StorageUtils.compressBitmap(zBitmap, 32, 100),
                    true);
        } else {
            // A null image or bitmap removes any image set earlier.
            message.imageObject = null;
        }
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        if (suffix != null) {
            message.textObject = new TextObject();
            message.textObject.text = (prefix == null ? "" : prefix) + suffix;
        }
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
        if (prefix != null) {
            message.textObject = new TextObject();
            message.textObject.text = prefix + (suffix == null ? "" : suffix);
        }
    }

    public void setVideo(SSMedia wbMedia) {
        if (wbMedia != null) {
            WBMedia mWBMedia = wbMedia.getWbMedia();
            // The video is attached only when a WBMedia exists with a dataUrl and a thumbnail.
            // Otherwise, any earlier mediaObject stays unchanged.
            if (mWBMedia != null
                    && mWBMedia.dataUrl != null
                    && mWBMedia.getThumbBitmap() != null) {
                VideoObject mMediaObject = new VideoObject();
                mMediaObject.dataUrl = mWBMedia.dataUrl; //string_dataurl
                mMediaObject.dataHdUrl = mWBMedia.dataHdUrl; //string_datahdurl

                mMediaObject.defaultText = mWBMedia.defaultText;

                // Durations below 1 are raised to 1: 0 or -5 becomes 1, while 45 stays 45.
                mMediaObject.duration = Math.max(1, mWBMedia.duration); //int_duration

                // Null strings here become empty strings, while dataHdUrl and defaultText are
                // copied as they are, null included.
                mMediaObject.h5Url = mWBMedia.h5Url == null ? "" : mWBMedia.h5Url; //string_h5url
                // Each call gives the object a fresh GUID as its identity.
                mMediaObject.identify = Utility.generateGUID();
                mMediaObject.actionUrl = mWBMedia.targetUrl == null ? "" : mWBMedia.targetUrl; //string_targeturl
                mMediaObject.title = mWBMedia.title == null ? "" : mWBMedia.title; //string_title
                mMediaObject.description = mWBMedia.description == null ? "" : mWBMedia.description; //string_description
                mMediaObject.setThumbImage(mWBMedia.getThumbBitmap());

                message.mediaObject = mMediaObject;
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.WEIBO;
    }

    @Override
    public Object[] getExtras() {
        // The message is reattached on every call, so setter changes made after an earlier
        // getExtras still reach the request.
        request.multiMessage = message;

        if (request.multiMessage.checkArgs()) {
            return new Object[]{
                    request,
            };
        } else {
            return null;
        }
    }
}
