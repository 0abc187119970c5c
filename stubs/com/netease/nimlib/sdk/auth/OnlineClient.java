// Stand-in for the NetEase NIM SDK, which these machines cannot have: another client logged in to the same account.
package com.netease.nimlib.sdk.auth;

public interface OnlineClient {
    String getOs();

    int getClientType();

    int getLoginTime();

    String getClientIp();
}
