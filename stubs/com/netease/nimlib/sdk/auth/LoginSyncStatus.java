// Stand-in for the NetEase NIM SDK, which these machines cannot have: the stages of the data sync after login.
package com.netease.nimlib.sdk.auth;

public enum LoginSyncStatus {
    BEGIN_SYNC,
    SYNC_COMPLETED
}
