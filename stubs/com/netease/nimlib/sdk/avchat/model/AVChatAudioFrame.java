// Stand-in for the NetEase NIM SDK, which these machines cannot have: an audio frame (there is no audio here).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
