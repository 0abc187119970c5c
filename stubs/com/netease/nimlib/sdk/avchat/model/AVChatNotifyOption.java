// Stand-in for the NetEase NIM SDK, which these machines cannot have: what the callee is sent with a call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    public String extendMessage;
    public String pushSound;
}
