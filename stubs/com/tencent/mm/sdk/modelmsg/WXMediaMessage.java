// Stand-in for the WeChat SDK (sign-in/share service, not rebuilt here): the WeChat app counts as not installed, no network.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;

    public String description;

    public byte[] thumbData;

    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
