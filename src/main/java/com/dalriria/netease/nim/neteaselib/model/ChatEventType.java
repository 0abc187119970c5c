/*
 * Names the user actions on a call, from hanging up to starting an outgoing call.
 */
package com.dalriria.netease.nim.neteaselib.model;

/**
 * Events the app sends to NIMController.chatEvent.
 */
public enum ChatEventType {
    AUDIO_HANGUP,
    REFUSE,
    RECEIVE,
    TOGGLE_MUTE,
    TOGGLE_SPEAKER,
    AUDIO_SWITCH_VIDEO,
    TOGGLE_RECORD,
    OUTGOING
}
