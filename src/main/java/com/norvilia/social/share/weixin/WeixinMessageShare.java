/*
 * Builds a WeChat SendMessageToWX request for a chat share. The setters fill one WXMediaMessage.
 * getExtras() adds a default thumbnail if none was set, attaches the message and sets the scene
 * from getScene(), which subclasses override. It returns the request only if the SDK's checkArgs()
 * accepts it.
 */
package com.norvilia.social.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;

import com.norvilia.withme.R;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.SSImage;
import com.norvilia.social.share.SSMedia;
import com.norvilia.social.share.ShareContent;
import com.norvilia.social.util.StorageUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WeixinMessageShare implements ShareContent {
    Context context;
    SendMessageToWX.Req request;
    WXMediaMessage message;

    public WeixinMessageShare(Context context) {
        this.context = context;
        request = new SendMessageToWX.Req();
        message = new WXMediaMessage();
        // The transaction id is the construction time in milliseconds, so it stays fixed for the
        // life of this object.
        request.transaction = String.valueOf(System.currentTimeMillis());
    }

    protected int getScene() {
        return SendMessageToWX.Req.WXSceneSession;
    }


    public void setTitle(String title) {
        message.title = title;
    }


    @Override
    public void setImage(SSImage image) {
        Bitmap bitmap = image.toBitmap();
        if (null != bitmap) {
            setThumbnail(bitmap);
        }
    }

    /**
     * The thumbnail side is 42 dp in pixels: at a density of 2.0, pxPerDp is 2 and size is 84. The
     * result replaces any earlier thumbData.
     */
    private void setThumbnail(Bitmap bitmap) {
        if (null != bitmap) {
            float pxPerDp = Math.abs(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
                            .getDisplayMetrics()));
            float quality = 4.5f;
            int size = (int) (42 * pxPerDp);
            int type = 32;
            message.thumbData = StorageUtils.toThumbnailBytes(bitmap, quality, size, type);
        }
    }


    /**
     * Shares mediaObject with setMedia(); whichever is called last decides what is sent.
     */
    public void setWebpageUrl(String webUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        message.mediaObject = webpage;
    }

    public void setDescription(String content) {
        message.description = content;
    }

    public void setMedia(SSMedia media) {
        if (media != null) {
            WXMedia intentWx = media.getWxMedia();
            if (intentWx != null) {
                // A web URL wins over a video URL; if both are empty, mediaObject is left
                // unchanged.
                if (!TextUtils.isEmpty(intentWx.getWebUrl())) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = intentWx.getWebUrl();
                    message.mediaObject = webpage;
                } else if (!TextUtils.isEmpty(intentWx.getVideoUrl())) {
                    WXVideoObject video = new WXVideoObject();
                    video.videoUrl = intentWx.getVideoUrl();
                    message.mediaObject = video;
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.WEIXIN;
    }

    @Override
    public Object[] getExtras() {

        // This fallback gives every request built here a thumbnail, drawn from the bundled default
        // logo.
        if (message.thumbData == null) {
            Bitmap bitmap = SSImage.drawableToBitmap(context.getResources().getDrawable(R.drawable.social_default_logo));
            setThumbnail(bitmap);
        }

        // Each call rewrites the message and scene on the same request object.
        request.message = message;
        request.scene = getScene();
        boolean isOK = request.checkArgs();
        // Returns null, not an empty array, when checkArgs() fails.
        return isOK ? new Object[]{request} : null;
    }
}
