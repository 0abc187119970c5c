/*
 * Callback contract for call progress: connecting, incoming and outgoing calls, mute and speaker
 * changes, hang-up with an end type and message, kick-out, active chatting and a call-success
 * notification.
 */
package com.dalriria.netease.nim.neteaselib.avchat;

import com.dalriria.netease.nim.neteaselib.model.CallSuccNotify;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;

public interface AVChatListener {

    void onConnecting();

    void onComingIn(VoiceExtra voiceExtra);

    void onOutGoing(String username);

    void onMute(boolean isMute);

    boolean onHangup(int ended_type, String toast);

    void onSpeaker(boolean isSpeaker);

    void onKickOut();

    void onChatting(VoiceExtra voiceExtra);

    void onCallSuccNotify(CallSuccNotify callSuccNotify);
}
