// Stand-in for the WeChat SDK (sign-in/share service, not rebuilt here): the WeChat app counts as not installed, no network.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;

        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;

        public boolean checkArgs() {
            return message != null && message.mediaObject != null;
        }
    }
}
