// Stand-in for the NetEase NIM SDK, which these machines cannot have: the notice that the peer hung up.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCommonEvent {
}
