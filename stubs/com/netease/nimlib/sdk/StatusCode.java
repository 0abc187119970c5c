// Stand-in for the NetEase NIM SDK, which these machines cannot have: online statuses after which it does not log in again by itself.
package com.netease.nimlib.sdk;

public enum StatusCode {
    KICKOUT,
    PWD_ERROR;

    public boolean wontAutoLogin() {
        return true;
    }
}
