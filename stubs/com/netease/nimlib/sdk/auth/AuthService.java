// Stand-in for the NetEase NIM SDK, which these machines cannot have: login and kicking other clients succeed at once; there is no server.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public class AuthService {

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return new AbortableFuture<>(info);
    }

    public void logout() {
    }

    public AbortableFuture<Void> kickOtherClient(OnlineClient client) {
        return new AbortableFuture<>(null);
    }
}
