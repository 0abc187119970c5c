/*
 * Lists call states and events, each with a fixed int from getValue, and sorts the states into
 * audio or video mode for code that must know which media a call uses.
 */
package com.dalriria.netease.nim.neteaselib.avchat.constant;

/**
 * Call states of AVChatController. AUDIO_SPEAKER, AUDIO_MUTE and KICK_OUT are one-shot events
 * rather than states.
 */
public enum CallStateEnum {
    INVALID(-1),
    AUDIO(0),
    VIDEO(1),
    OUTGOING_AUDIO_CALLING(2),
    OUTGOING_VIDEO_CALLING(3),
    INCOMING_AUDIO_CALLING(4),
    INCOMING_VIDEO_CALLING(5),
    AUDIO_CONNECTING(6),
    VIDEO_CONNECTING(7),
    AUDIO_SPEAKER(8),
    AUDIO_MUTE(9),
    KICK_OUT(10),
    INCOMING_AUDIO_TO_VIDEO(11),
    OUTGOING_AUDIO_TO_VIDEO(12);

    private final int value;

    CallStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A switch to video still in negotiation counts as audio.
     */
    public static boolean isAudioMode(CallStateEnum state) {
        return state == AUDIO || state == OUTGOING_AUDIO_CALLING || state == INCOMING_AUDIO_CALLING
                || state == AUDIO_CONNECTING || state == INCOMING_AUDIO_TO_VIDEO
                || state == OUTGOING_AUDIO_TO_VIDEO;
    }

    /**
     * INVALID, AUDIO_SPEAKER, AUDIO_MUTE and KICK_OUT are in neither mode, so both checks give
     * false for them; a null state also gives false, because only == is used.
     */
    public static boolean isVideoMode(CallStateEnum state) {
        return state == VIDEO || state == OUTGOING_VIDEO_CALLING || state == INCOMING_VIDEO_CALLING
                || state == VIDEO_CONNECTING;
    }
}
