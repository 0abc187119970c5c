/*
 * Fills the social share helper with a title, a target and a link, then maps the platform code to
 * a SHARE_MEDIA and shares without media.
 */
package com.norvilia.withme.module.common.kit;

import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.share.callback.ShareResultListener;
import com.norvilia.withme.utils.StringUtil;

/**
 * Share helper bound to an activity (see ShareManagerHolder) that shares a link to one of the
 * platforms of ShareDialog: 1 WeChat, 2 Moments, 3 Weibo, 4 QQ. The social helper shows targetUrl
 * as the title and text as the link.
 */
public class ShareHelper extends ShareManagerHolder {

    private final BaseActivity activity;

    public ShareHelper(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onShareManagerReady(com.norvilia.social.ShareHelper shareManager) {
    }

    public void share(int platform, String url, com.norvilia.social.ShareHelper.ShareParams params) {
        // getShareManager comes from ShareManagerHolder. onShareManagerReady above is empty, so
        // nothing is prepared when the manager becomes ready.
        com.norvilia.social.ShareHelper api = getShareManager();
        // A blank title falls back to the app name, and a blank targetUrl falls back to that
        // title. Example: title "" and targetUrl "" put the app name in both.
        String title = StringUtil.isBlank(params.title) ? activity.getString(R.string.app_name_withme) : params.title;
        api.setTitle(title);
        api.setTargetUrl(StringUtil.isBlank(params.targetUrl) ? title : params.targetUrl);
        api.setText(url);
        SHARE_MEDIA media;
        switch (platform) {
            case 1:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 3:
                media = SHARE_MEDIA.WEIBO;
                break;
            case 4:
                media = SHARE_MEDIA.QQ;
                break;
            // Any code other than 1 to 4 returns without sharing, after the fields were already
            // set on the helper.
            default:
                return;
        }
        api.shareWithoutMedia(media, new ShareResultListener());
    }
}
