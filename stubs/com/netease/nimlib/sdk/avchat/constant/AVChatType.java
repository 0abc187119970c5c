// Stand-in for the NetEase NIM SDK, which these machines cannot have: the kind of call (this app only makes audio calls).
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO(1);

    private final int value;

    AVChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
