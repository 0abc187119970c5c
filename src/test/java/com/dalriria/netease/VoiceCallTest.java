/*
 * Robolectric tests of NIMManager's audio call flow. setUp configures and starts the shared
 * manager, puts it in audio mode, and installs a listener. That listener records every callback as
 * a string in events and every call-success notification in notifies. call places an outgoing call
 * and drains the main looper. Each test then drives the remote side through AVChatTestPeer and
 * moves the looper's clock, then checks the manager state, the recorded events and the
 * notifications.
 */
package com.dalriria.netease;

import android.app.Activity;
import android.app.Application;

import com.dalriria.netease.nim.neteaselib.NIMManager;
import com.dalriria.netease.nim.neteaselib.avchat.AVChatListener;
import com.dalriria.netease.nim.neteaselib.model.CallSuccNotify;
import com.dalriria.netease.nim.neteaselib.model.ChatEventType;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.netease.nimlib.sdk.avchat.AVChatTestPeer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The voice-call state machine of NIMManager/AVChatController over the NIM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceCallTest {
    /**
     * Both lists are instance fields and JUnit makes a new instance per test, so no recorded
     * callbacks carry over between tests.
     */
    private final List<String> events = new ArrayList<>();
    private final List<CallSuccNotify> notifies = new ArrayList<>();

    @Before
    public void setUp() {
        // Every MediaPlayer source is given 100 ms of duration and no preparation delay, so any
        // player the call code opens can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The manager is a process-wide instance that outlives each test, so every test configures
        // it, then runs prepare, creator and initialize in this order before setting the chat type
        // and the listener.
        NIMManager.getInstance().ofEnvType(RuntimeEnvironment.getApplication(), 2).ofOptions(Activity.class, 0, null);
        NIMManager.getInstance().prepare();
        NIMManager.getInstance().creator();
        NIMManager.getInstance().initialize();
        NIMManager.getInstance().setChatState(AVChatType.AUDIO.getValue());
        NIMManager.getInstance().setAVChatListener(new AVChatListener() {
            public void onConnecting() { events.add("connecting"); }
            public void onComingIn(VoiceExtra voiceExtra) { events.add("comingIn"); }
            public void onOutGoing(String username) { events.add("outGoing"); }
            public void onMute(boolean isMute) { events.add("mute " + isMute); }
            // Hangups are recorded with their ended type, for example "hangup 2", which
            // callAcceptedThenHungUp expects after AUDIO_HANGUP.
            public boolean onHangup(int endedType, String toast) { events.add("hangup " + endedType); return false; }
            public void onSpeaker(boolean isSpeaker) { events.add("speaker " + isSpeaker); }
            public void onKickOut() { events.add("kickOut"); }
            public void onChatting(VoiceExtra voiceExtra) { events.add("chatting"); }
            public void onCallSuccNotify(CallSuccNotify notify) { notifies.add(notify); }
        });
    }

    private static VoiceExtra extra(String assid, String uid) {
        VoiceExtra extra = new VoiceExtra();
        extra.setAssid(assid);
        extra.setUid(uid);
        return extra;
    }

    private void call() {
        // The first extra is the caller and the second the callee. The callee's assid is the
        // account the peer is asked to answer, as the first test checks.
        NIMManager.getInstance().chatEvent(ChatEventType.OUTGOING, extra("me-acc", "me"), extra("angel-acc", "angel"));
        // idleMainLooper runs only work that is already due and does not move the clock, so
        // delayed work such as a no-answer timeout stays pending.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void callAcceptedThenHungUp() {
        call();
        assertTrue(NIMManager.getInstance().isOutGoing());
        assertEquals("angel-acc", AVChatTestPeer.account());

        AVChatTestPeer.accept();
        // Advancing the clock one second lets delayed work that follows accept run before the
        // chatting state is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(NIMManager.getInstance().isChatting());
        assertTrue(events.contains("chatting"));
        assertEquals(1, notifies.size());
        // The accepted flag in a notification is a string: "1" after acceptance, "0" in the
        // unanswered test.
        assertEquals("1", notifies.get(0).getAccepted());

        NIMManager.getInstance().chatEvent(ChatEventType.AUDIO_HANGUP);
        ShadowLooper.idleMainLooper();
        assertFalse(NIMManager.getInstance().isChatting());
        assertTrue(events.contains("hangup 2"));
    }

    @Test
    public void unansweredCallTimesOutAsNoResponse() {
        // noAnswerTimeoutMs is static and is set before the call is placed. Advancing 31 seconds
        // then passes the 30-second delay by one second.
        AVChatTestPeer.noAnswerTimeoutMs = 30000;
        call();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        assertFalse(NIMManager.getInstance().isOutGoing());
        assertEquals(1, notifies.size());
        assertEquals("0", notifies.get(0).getAccepted());
        assertEquals(86, notifies.get(0).getCode());
    }
}
