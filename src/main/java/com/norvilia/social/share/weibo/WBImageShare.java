/*
 * Builds the same message as WBShare; only the reported media differs, WEIBO_IMAGE instead of
 * WEIBO.
 */
package com.norvilia.social.share.weibo;

import android.content.Context;

import com.norvilia.social.share.SHARE_MEDIA;

public class WBImageShare extends WBShare {

    public WBImageShare(Context context) {
        super(context);
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.WEIBO_IMAGE;
    }
}
