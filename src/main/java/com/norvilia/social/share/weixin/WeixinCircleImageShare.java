/*
 * Same image share as WeixinImageShare; only the reported media changes, to WEIXIN_CIRCLE_IMAGE.
 */
package com.norvilia.social.share.weixin;

import android.content.Context;

import com.norvilia.social.share.SHARE_MEDIA;

public class WeixinCircleImageShare extends WeixinImageShare {


    public WeixinCircleImageShare(Context context) {
        super(context);
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.WEIXIN_CIRCLE_IMAGE;
    }
}
