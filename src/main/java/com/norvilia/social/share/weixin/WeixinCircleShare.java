/*
 * Message share sent to the WeChat timeline: it reuses WeixinMessageShare's request building and
 * overrides the scene that getExtras() writes, plus the reported media.
 */
package com.norvilia.social.share.weixin;

import android.content.Context;

import com.norvilia.social.share.SHARE_MEDIA;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WeixinCircleShare extends WeixinMessageShare {

    public WeixinCircleShare(Context context) {
        super(context);
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.WEIXIN_CIRCLE;
    }

    @Override
    protected int getScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }
}
