/*
 * Shares one bitmap as an image-only post through the ShareHelper given at construction, choosing
 * the platform from an int code. A missing or oversized bitmap ends in a toast instead of a share.
 */
package com.norvilia.withme.module.share;

import android.graphics.Bitmap;

import com.norvilia.social.ShareHelper;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.utils.ToastUtil;

public class ImageShareSender {

    private ShareHelper shareManager;

    public ImageShareSender(ShareHelper shareManager) {
        this.shareManager = shareManager;
    }

    public void shareImage(int shareType, Bitmap bitmap, ShareListener listener) {
        // A missing ShareHelper is a setup error rather than a user error, so it throws before the
        // bitmap is checked.
        if (shareManager == null) {
            throw new IllegalArgumentException("第三方分享需要绑定SocialShareAPI！！！");
        }
        // A null bitmap shows a toast. So does pixel data over 100 * 1024 * 1024 = 104,857,600
        // bytes, as reported by getByteCount.
        if(bitmap == null) {
            ToastUtil.showText("");
        } else if(bitmap.getByteCount() > 100 * 1024 * 1024) {
            ToastUtil.showText("图片太大，无法分享");
        } else {
            shareManager.setTitle("");
            shareManager.setTargetUrl("");
            shareManager.setImageBitmap(bitmap);
            // Codes 1 to 4 match the codes SnapshotShareFragment sets. Any other code sets the
            // fields above but shares nothing.
            switch (shareType) {
                case 1:
                    shareManager.shareImage(SHARE_MEDIA.WEIXIN_IMAGE, listener);
                    break;
                case 2:
                    shareManager.shareImage(SHARE_MEDIA.WEIXIN_CIRCLE_IMAGE, listener);
                    break;
                case 3:
                    shareManager.shareImage(SHARE_MEDIA.WEIBO_IMAGE, listener);
                    break;
                case 4:
                    shareManager.shareImage(SHARE_MEDIA.QQ_IMAGE, listener);
                    break;
            }
        }
    }
}
