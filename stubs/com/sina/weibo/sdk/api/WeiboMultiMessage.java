// Stand-in for the Sina Weibo SDK (sign-in/share service, not rebuilt here): the Weibo app counts as not installed, sign-in answers cancelled, no network.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public ImageObject imageObject;

    public BaseMediaObject mediaObject;

    public boolean checkArgs() {
        return textObject != null || imageObject != null || mediaObject != null;
    }
}
