// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): sign-in answers this machine's one local account, share answers cancelled, no network.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
