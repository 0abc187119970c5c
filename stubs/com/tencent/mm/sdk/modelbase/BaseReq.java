// Stand-in for the WeChat SDK (sign-in/share service, not rebuilt here): the WeChat app counts as not installed, no network.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
