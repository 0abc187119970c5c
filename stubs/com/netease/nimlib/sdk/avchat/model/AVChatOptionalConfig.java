// Stand-in for the NetEase NIM SDK, which these machines cannot have: the media settings of a call (no media here, so they are only taken).
package com.netease.nimlib.sdk.avchat.model;

/**
 * Every setter here ignores its argument and only returns this for chaining, so no setting is
 * kept, unlike the SDK, which applies them to the call.
 */
public class AVChatOptionalConfig {

    public AVChatOptionalConfig enableCallProximity(boolean enable) {
        return this;
    }

    public AVChatOptionalConfig enableVideoCrop(boolean enable) {
        return this;
    }

    public AVChatOptionalConfig enableVideoRotate(boolean enable) {
        return this;
    }

    public AVChatOptionalConfig enableServerRecordAudio(boolean enable) {
        return this;
    }

    public AVChatOptionalConfig enableServerRecordVideo(boolean enable) {
        return this;
    }

    public AVChatOptionalConfig setDefaultFrontCamera(boolean front) {
        return this;
    }

    public AVChatOptionalConfig setVideoQuality(int quality) {
        return this;
    }

    public AVChatOptionalConfig enableVideoFpsReported(boolean enable) {
        return this;
    }

    public AVChatOptionalConfig setDefaultDeviceRotation(int rotation) {
        return this;
    }

    public AVChatOptionalConfig setDeviceRotationFixedOffset(int offset) {
        return this;
    }

    public AVChatOptionalConfig setVideoMaxBitrate(int bitrate) {
        return this;
    }

    public AVChatOptionalConfig setAudioEffectAECMode(String mode) {
        return this;
    }

    public AVChatOptionalConfig setAudioEffectAGCMode(String mode) {
        return this;
    }

    public AVChatOptionalConfig setAudioEffectNSMode(String mode) {
        return this;
    }

    public AVChatOptionalConfig setVideoEncoderMode(String mode) {
        return this;
    }

    public AVChatOptionalConfig setVideoDecoderMode(String mode) {
        return this;
    }

    public AVChatOptionalConfig enableAudienceRole(boolean enable) {
        return this;
    }
}
