// Stand-in for the NetEase NIM SDK, which these machines cannot have: the answer given on another client of the same account (never sent here).
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatOnlineAckEvent {

    private int clientType;
    private AVChatEventType event;

    public int getClientType() {
        return clientType;
    }

    public AVChatEventType getEvent() {
        return event;
    }
}
