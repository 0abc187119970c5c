// Stand-in for the NetEase NIM SDK, which these machines cannot have: the timeouts of a call.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatTimeOutEvent {
    OUTGOING_TIMEOUT,
    INCOMING_TIMEOUT,
    NET_BROKEN_TIMEOUT
}
