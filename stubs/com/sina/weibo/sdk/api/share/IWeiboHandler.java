// Stand-in for the Sina Weibo SDK (sign-in/share service, not rebuilt here): the Weibo app counts as not installed, sign-in answers cancelled, no network.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {

        void onResponse(BaseResponse response);
    }
}
