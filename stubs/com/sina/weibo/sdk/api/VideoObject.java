// Stand-in for the Sina Weibo SDK (sign-in/share service, not rebuilt here): the Weibo app counts as not installed, sign-in answers cancelled, no network.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {

    public String dataUrl;

    public String dataHdUrl;

    public String h5Url;

    public int duration;

    public String defaultText;
}
