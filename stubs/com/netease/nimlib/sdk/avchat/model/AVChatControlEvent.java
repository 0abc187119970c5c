// Stand-in for the NetEase NIM SDK, which these machines cannot have: a control command from the peer (never sent here).
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;

public class AVChatControlEvent {

    private AVChatControlCommand controlCommand;

    public AVChatControlCommand getControlCommand() {
        return controlCommand;
    }
}
