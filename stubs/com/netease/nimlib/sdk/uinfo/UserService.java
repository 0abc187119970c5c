// Stand-in for the NetEase NIM SDK, which these machines cannot have: it knows no users, so every lookup answers with an empty list.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {

    public List<NimUserInfo> getAllUserInfo() {
        return new ArrayList<>();
    }

    public AbortableFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return new AbortableFuture<List<NimUserInfo>>(new ArrayList<NimUserInfo>());
    }
}
