// Stand-in for the NetEase NIM SDK, which these machines cannot have: the control commands the peer can send during a call.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatControlCommand {
    SWITCH_AUDIO_TO_VIDEO,
    SWITCH_AUDIO_TO_VIDEO_AGREE,
    SWITCH_AUDIO_TO_VIDEO_REJECT,
    SWITCH_VIDEO_TO_AUDIO,
    NOTIFY_VIDEO_OFF,
    NOTIFY_VIDEO_ON,
    NOTIFY_RECORD_START,
    NOTIFY_RECORD_STOP
}
