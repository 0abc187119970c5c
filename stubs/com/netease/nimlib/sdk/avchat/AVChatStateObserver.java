// Stand-in for the NetEase NIM SDK, which these machines cannot have: what happens in the channel of a call.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

public interface AVChatStateObserver {
    void onJoinedChannel(int code, String audioFile, String videoFile);

    void onLeaveChannel();

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onProtocolIncompatible(int status);

    void onDisconnectServer();

    void onCallEstablished();

    void onFirstVideoFrameAvailable(String account);

    void onVideoFrameResolutionChanged(String account, int width, int height, int rotate);

    void onVideoFpsReported(String account, int fps);

    void onNetworkQuality(String account, int quality);

    void onTakeSnapshotResult(String account, boolean success, String file);

    void onConnectionTypeChanged(int netType);

    void onFirstVideoFrameRendered(String account);

    int onVideoFrameFilter(AVChatVideoFrame frame);

    int onAudioFrameFilter(AVChatAudioFrame frame);

    void onLocalRecordEnd(String[] files, int event);

    void onDeviceEvent(int code, String desc);
}
