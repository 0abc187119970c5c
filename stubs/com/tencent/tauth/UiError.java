// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): sign-in answers this machine's one local account, share answers cancelled, no network.
package com.tencent.tauth;

public class UiError {

    public int errorCode;

    public String errorMessage;
}
