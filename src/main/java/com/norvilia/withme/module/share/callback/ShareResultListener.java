/*
 * Shows a toast when a share finishes with any result code other than 200: a String payload
 * becomes the message, and any other payload shows the cancel-share text.
 */
package com.norvilia.withme.module.share.callback;

import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.R;
import com.norvilia.withme.utils.ToastUtil;

public class ShareResultListener implements ShareListener {

    @Override
    public void onResult(SHARE_MEDIA share_media, Object o, int resultCode) {
        // 200 以外的结果码提示错误信息
        if (resultCode != 200) {
            if (o != null && o instanceof String) {
                ToastUtil.showText((String) o);
            } else {
                ToastUtil.showRes(R.string.cancel_share);
            }
        }
    }
}
