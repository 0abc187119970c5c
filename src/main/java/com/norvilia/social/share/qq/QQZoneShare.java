/*
 * Reuses QQShare's Bundle and setters, adds a cflag of 1 in the constructor, and reports QQ_ZONE
 * as its media.
 */
package com.norvilia.social.share.qq;

import android.content.Context;

import com.norvilia.social.share.SHARE_MEDIA;

public class QQZoneShare extends QQShare {

    public QQZoneShare(Context context) {
        super(context);
        getBundle().putInt("cflag", 1);
    }

    @Override
    public SHARE_MEDIA getShareMedia() {
        return SHARE_MEDIA.QQ_ZONE;
    }
}
