// Stand-in for the NetEase NIM SDK, which these machines cannot have: a video frame (there is no video here).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoFrame {
}
