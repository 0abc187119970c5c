/*
 * Callbacks that VoiceCallManager forwards call events to; hangup, chatting and coming-in results
 * tell the manager whether the listener handled the event.
 */
package com.norvilia.withme.module.telchat.call;

import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;

public interface CallEventListener {

    boolean onHangup(int exit, String desc);

    boolean onChatting(VoiceExtra voiceExtra);

    boolean onComingIn(VoiceExtra voiceExtra);

    boolean onOutGoing(String tip);

    void onConnecting();

    void onMute(boolean mute);

    void onSpeaker(boolean on);

}
