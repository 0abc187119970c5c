/*
 * Keeps one shared flag that says whether an audio/video chat is in progress, reached through a
 * holder-class singleton.
 */
package com.dalriria.netease.nim.neteaselib.avchat;

/**
 * 音视频聊天管理类
 */
public class AVChatProfile {
    private final String TAG = AVChatProfile.class.getSimpleName();
    /**
     * Starts false; NIMController sets it to true each time an incoming call arrives.
     */
    private boolean isAVChatting = false;

    public AVChatProfile() {
    }

    public static AVChatProfile getInstance() {
        // The holder class is loaded on the first call here, so the instance is created then and
        // never replaced.
        return AVChatProfile.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public final static AVChatProfile instance = new AVChatProfile();
    }

    public boolean isAVChatting() {
        return isAVChatting;
    }

    public void setAVChatting(boolean isAVChatting) {
        this.isAVChatting = isAVChatting;
    }
}
