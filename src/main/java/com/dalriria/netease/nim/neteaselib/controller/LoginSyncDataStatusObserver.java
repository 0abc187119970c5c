/*
 * Holds one eagerly created instance whose single observer object is handed to the NIM auth
 * observer service, so registering and unregistering refer to the same listener.
 */
package com.dalriria.netease.nim.neteaselib.controller;

import com.dalriria.uikit.log.Logger;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginSyncStatus;

/**
 * Follows the data sync the SDK runs after login; the status is only logged.
 */
public class LoginSyncDataStatusObserver {

    private static final LoginSyncDataStatusObserver instance = new LoginSyncDataStatusObserver();

    public static LoginSyncDataStatusObserver getInstance() {
        return instance;
    }

    private final Observer<LoginSyncStatus> loginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            Logger.i("test", "login sync data status: " + status);
        }
    };

    public void registerLoginSyncDataStatus(boolean register) {
        // Pass true to start and false to stop receiving the sync status; because the same
        // observer field is passed both times, the SDK can match the stop to the earlier start.
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, register);
    }
}
