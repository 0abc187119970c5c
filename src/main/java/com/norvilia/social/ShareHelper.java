/*
 * Collects share content (title, text, target URL and one image) in a ShareParams object. It then
 * builds a platform-specific share object for the chosen target, stores it as ShareManager's
 * current share data and asks ShareManager to send it. Setters may be called in any order before
 * share, shareImage or shareWithoutMedia. Values persist across shares on the same helper until
 * they are overwritten or, for the image, cleared. When the image has no bitmap yet, sending waits
 * up to three seconds for it before sharing anyway.
 */
package com.norvilia.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.account.SocialAccountHolder;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.social.share.SSImage;
import com.norvilia.social.share.SSMedia;
import com.norvilia.social.share.qq.QQImageShare;
import com.norvilia.social.share.qq.QQSdkInitializer;
import com.norvilia.social.share.qq.QQShare;
import com.norvilia.social.share.qq.QQZoneShare;
import com.norvilia.social.share.weibo.WBImageShare;
import com.norvilia.social.share.weibo.WBSdkInitializer;
import com.norvilia.social.share.weibo.WBShare;
import com.norvilia.social.share.weixin.WeixinApiHolder;
import com.norvilia.social.share.weixin.WeixinCircleImageShare;
import com.norvilia.social.share.weixin.WeixinCircleShare;
import com.norvilia.social.share.weixin.WeixinImageShare;
import com.norvilia.social.share.weixin.WeixinMessageShare;
import com.norvilia.withme.R;

public class ShareHelper {


    /**
     * Reused across calls; each setter replaces one field, and the last image set wins, whether it
     * came from a URL, a resource or a bitmap.
     */
    private ShareParams shareParams = new ShareParams();
    private ShareManager shareManager;
    private Activity activity;

    public ShareHelper(Activity activity) {
        shareManager = ShareManager.getInstance();
        this.activity = activity;
    }

    /**
     * 初始化QQ、微信和微博sdk.
     */
    public void initPlatforms() {
        // Same initialisation rule as in LoginHelper: a platform is set up only when an account
        // exists, the platform is not already ready, and its credential is non-empty.
        if (SocialAccountHolder.getAccount() != null) {
            if (!shareManager.isTencentReady() && !TextUtils.isEmpty(SocialAccountHolder.getAccount().getAppId())) {
                new QQSdkInitializer(activity, SocialAccountHolder.getAccount().getAppId()).initTencent();
            }
            if (!shareManager.isWeixinSupportApi() && !TextUtils.isEmpty(SocialAccountHolder.getAccount().getAppKey())) {
                new WeixinApiHolder(activity, SocialAccountHolder.getAccount().getAppKey()).register();
            }
            if (!shareManager.isWeiboReady() && !TextUtils.isEmpty(SocialAccountHolder.getAccount().getAppSecret())) {
                new WBSdkInitializer(activity,SocialAccountHolder.getAccount().getAppSecret()).register();
            }
        }
    }

    public void setTitle(String title) {
        shareParams.title = title;
    }

    public void setText(String text) {
        shareParams.text = text;
    }

    public void setImageUrl(String url) {
        shareParams.image = new SSImage(url);
    }

    public void setImageResId(int id) {
        shareParams.image = new SSImage(activity, id);
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        shareParams.image = new SSImage(imageBitmap);
    }

    /**
     * With no image, every share path sends at once without waiting for a bitmap.
     */
    public void clearImage() {
        shareParams.image = null;
    }

    public void setTargetUrl(String targetUrl) {
        shareParams.targetUrl = targetUrl;
    }

    /**
     * @param platform 目标平台
     * @param video    多媒体信息，可以为空
     * @param callback 分享回调
     */
    public void share(SHARE_MEDIA platform, SSMedia video, ShareListener callback) {
        // Without an Activity nothing is built and the callback is never called.
        if (activity == null) {
            return;
        }
        // Each case stores its share object with setShareData before calling shareAfterImageReady,
        // because that method and ShareManager.share read the content back from ShareManager
        // rather than taking it as an argument.
        switch (platform) {
            case QQ: {
                QQShare share = new QQShare(activity);
                share.setTitle(shareParams.targetUrl);
                if (shareParams.image != null){
                    share.setImage(shareParams.image);
                }
                share.setTargetUrl(shareParams.text);
                share.setSummary(shareParams.title);
                share.setMedia(video);


                shareManager.setShareData(share);
                shareAfterImageReady(callback,shareParams.image);
                break;
            }
            case QQ_ZONE: {
                QQZoneShare share = new QQZoneShare(activity);
                share.setTitle(shareParams.targetUrl);
                if (shareParams.image != null){
                    share.setImage(shareParams.image);
                }
                share.setTargetUrl(shareParams.text);
                share.setSummary(shareParams.title);
                share.setMedia(video);

                shareManager.setShareData(share);
                shareAfterImageReady(callback,shareParams.image);
                break;
            }
            case WEIXIN: {
                // When WeChat is not installed, only a toast is shown; the callback is not called
                // and the previous share data stays in ShareManager.
                if (shareManager.isWeixinInstalled()) {
                    WeixinMessageShare share = new WeixinMessageShare(activity);
                    share.setTitle(shareParams.targetUrl);
                    share.setWebpageUrl(shareParams.text);
                    if (shareParams.image != null){
                        share.setImage(shareParams.image);
                    }
                    share.setDescription(shareParams.title);
                    share.setMedia(video);
                    shareManager.setShareData(share);
                    shareAfterImageReady(callback,shareParams.image);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case WEIXIN_CIRCLE: {
                if (shareManager.isWeixinInstalled()) {
                    WeixinCircleShare share = new WeixinCircleShare(activity);
                    if (shareParams.image != null){
                        share.setImage(shareParams.image);
                    }
                    share.setWebpageUrl(shareParams.text);
                    share.setTitle(shareParams.targetUrl);
                    share.setDescription(shareParams.title);
                    share.setMedia(video);
                    shareManager.setShareData(share);
                    shareAfterImageReady(callback,shareParams.image);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case WEIBO: {
                // Weibo content is split into prefix, suffix and extra text, and the media goes in
                // through setVideo rather than setMedia.
                WBShare share = new WBShare(activity);
                if (shareParams.image != null){
                    share.setImage(shareParams.image);
                }
                share.setSuffix(shareParams.text);
                share.setPrefix(shareParams.title);
                share.setExtraText(shareParams.targetUrl);
                share.setVideo(video);
                shareManager.setShareData(share);
                shareAfterImageReady(callback,shareParams.image);
                break;
            }
            // Image-only targets such as QQ_IMAGE land here; they are handled by shareImage
            // instead.
            default:
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 分享图片
     *
     * @param platform 目标平台，仅支持{@link com.norvilia.social.share.SHARE_MEDIA#QQ_IMAGE},
     *                 {@link com.norvilia.social.share.SHARE_MEDIA#WEIXIN_CIRCLE_IMAGE}
     *                 ,{@link com.norvilia.social.share.SHARE_MEDIA#WEIXIN_IMAGE},
     *                 {@link com.norvilia.social.share.SHARE_MEDIA#WEIBO_IMAGE}
     * @param callback 分享回调
     */
    public void shareImage(SHARE_MEDIA platform, ShareListener callback) {
        if (activity == null) {
            return;
        }
        // QQ and WeChat image targets use only the image, while the Weibo image share also carries
        // the three text fields.
        switch (platform) {
            case QQ_IMAGE: {
                QQImageShare share = new QQImageShare(activity);
                if (shareParams.image != null){
                    share.setImage(shareParams.image);
                }
                shareManager.setShareData(share);
                shareAfterImageReady(callback,shareParams.image);
                break;
            }
            case WEIBO_IMAGE:{
                WBImageShare share = new WBImageShare(activity);
                if (shareParams.image != null){
                    share.setImage(shareParams.image);
                }
                share.setSuffix(shareParams.text);
                share.setPrefix(shareParams.title);
                share.setExtraText(shareParams.targetUrl);
                shareManager.setShareData(share);
                shareAfterImageReady(callback,shareParams.image);
                break;
            }
            case WEIXIN_IMAGE: {
                WeixinImageShare share = new WeixinImageShare(activity);
                if (shareParams.image != null){
                    share.setImage(shareParams.image);
                }
                shareManager.setShareData(share);
                // These two WeChat image cases pass no listener on, so the callback given to
                // shareImage is not registered for them.
                shareAfterImageReady(null,shareParams.image);
                break;
            }
            case WEIXIN_CIRCLE_IMAGE: {
                WeixinCircleImageShare share = new WeixinCircleImageShare(activity);
                if (shareParams.image != null){
                    share.setImage(shareParams.image);
                }
                shareManager.setShareData(share);
                shareAfterImageReady(null,shareParams.image);
                break;
            }
            default:
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Equivalent to share with a null media object.
     */
    public void shareWithoutMedia(SHARE_MEDIA platform, ShareListener callback){
        share(platform, null, callback);
    }

    /**
     * Shares at once unless there is an image, the stored share data reports itself valid, and the
     * image has no bitmap yet. In that case a CountDownTimer polls roughly every 100 ms for up to
     * 3000 ms. The first tick that finds a bitmap shares and cancels the timer; otherwise onFinish
     * shares at the end anyway, possibly without a bitmap. For example, a bitmap that appears
     * after 250 ms is picked up on the tick near 300 ms.
     */
    private void shareAfterImageReady(final ShareListener callback, final SSImage image) {
        if (image != null && shareManager.getShareData().isValid() && image.toBitmap() == null) {
            new CountDownTimer(3000, 100){
                // Limits each timer to a single send, whichever of onTick or onFinish reaches
                // shareWhenReady first.
                boolean shared = false;
                @Override
                public void onTick(long millisUntilFinished) {
                    if (image.toBitmap() != null){
                        shareWhenReady();
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    shareWhenReady();
                }

                public void shareWhenReady(){
                    if (shared || shareManager == null || activity == null) {
                        return;
                    }
                    shared = true;
                    // The image is handed to the stored share data again after the wait, just
                    // before ShareManager sends it.
                    shareManager.getShareData().setImage(image);
                    shareManager.share(activity, callback);
                }
            }.start();
        } else {
            shareManager.share(activity, callback);
        }
    }

    /**
     * Must be called from the hosting Activity so ShareManager can route QQ share results to the
     * stored listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also clears ShareManager's stored share data, so a later send needs a new share call; this
     * helper's ShareParams are kept.
     */
    public void release() {
        shareManager.clearQqShareListener();
    }

    /**
     * Plain holder for the values the setters collect; any field may be null.
     */
    public static class ShareParams{
        public String title;
        public String text;
        public String targetUrl;
        public SSImage image;
    }
}
