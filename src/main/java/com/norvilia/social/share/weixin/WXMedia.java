/*
 * Serializable holder for a web page URL and a video URL, exposed only through getters.
 */
package com.norvilia.social.share.weixin;

import java.io.Serializable;

/**
 * WeChat payload of an SSMedia: a web page URL, or a video URL.
 */
public class WXMedia implements Serializable {

    private String webUrl;

    private String videoUrl;

    public String getWebUrl() {
        return webUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
