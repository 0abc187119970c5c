// Stand-in for the NetEase NIM SDK, which these machines cannot have: with no server there are no other clients, status changes or data syncs to report.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.List;

public class AuthServiceObserver {

    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
    }

    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
    }
}
