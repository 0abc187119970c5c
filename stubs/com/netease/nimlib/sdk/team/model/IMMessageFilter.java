// Stand-in for the NetEase NIM SDK, which these machines cannot have: decides which incoming messages are dropped.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
