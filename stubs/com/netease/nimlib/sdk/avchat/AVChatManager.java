// Stand-in for the NetEase NIM SDK, which these machines cannot have: holds one call at a time; the peer answers only through AVChatTestPeer, else the call times out as unanswered; no audio.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalConfig;

import java.util.ArrayList;
import java.util.List;

public class AVChatManager {

    private static AVChatManager instance;

    public static synchronized AVChatManager getInstance() {
        if (instance == null) {
            instance = new AVChatManager();
        }
        return instance;
    }

    final List<Observer<AVChatData>> incomingCallObservers = new ArrayList<>();
    final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    final List<Observer<AVChatCalleeAckEvent>> calleeAckObservers = new ArrayList<>();
    final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    final List<Observer<AVChatTimeOutEvent>> timeoutObservers = new ArrayList<>();

    /** The call in progress, null when there is none; outgoing when this side placed it. */
    AVChatData call;
    boolean outgoing;
    boolean established;
    long lastChatId;

    private boolean speaker;
    private boolean audioMuted;
    private boolean videoMuted;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noAnswer = new Runnable() {
        @Override
        public void run() {
            if (call != null) {
                AVChatTimeOutEvent event = outgoing ? AVChatTimeOutEvent.OUTGOING_TIMEOUT : AVChatTimeOutEvent.INCOMING_TIMEOUT;
                if (!outgoing) AVChatTestPeer.callerClosed(call, 19);
                call = null;
                fire(timeoutObservers, event);
            }
        }
    };

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        observe(incomingCallObservers, observer, register);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        observe(stateObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        observe(calleeAckObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        observe(hangUpObservers, observer, register);
    }

    public void observeTimeoutNotification(Observer<AVChatTimeOutEvent> observer, boolean register) {
        observe(timeoutObservers, observer, register);
    }

    // No peer sends control commands, no other client of the account answers and no phone call
    // comes in here, so these observers are never called.
    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
    }

    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
    }

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
    }

    /**
     * Unlike the SDK, which reaches the callee through its server and reports success only after
     * the server answers, this stub ignores config, starts ringing locally and calls onSuccess at
     * once with the new call, before the callee has any say.
     */
    public void call(String account, AVChatType type, AVChatOptionalConfig config, AVChatNotifyOption notify,
                     AVChatCallback<AVChatData> callback) {
        ring(new AVChatData(account, ++lastChatId, type, notify == null ? null : notify.extendMessage), true);
        callback.onSuccess(call);
    }

    public void accept(AVChatOptionalConfig config, AVChatCallback<Void> callback) {
        if (call == null || outgoing) {
            callback.onFailed(404);
            return;
        }
        handler.removeCallbacks(noAnswer);
        callback.onSuccess(null);
        connect();
    }

    public void hangUp(AVChatCallback<Void> callback) {
        if (call != null && !outgoing && !established) AVChatTestPeer.callerClosed(call, 1);
        end();
        callback.onSuccess(null);
    }

    /**
     * Speaker and mute settings are only stored here and read back by the getters below; with no
     * audio nothing is routed or silenced, whereas the SDK changes the audio device.
     */
    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean speakerEnabled() {
        return speaker;
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
    }

    public boolean isLocalVideoMuted() {
        return videoMuted;
    }

    /**
     * Does nothing here, as there is no camera, whereas the SDK switches between the front and
     * back cameras.
     */
    public void switchCamera() {
    }

    // No audio here, so nothing can be recorded.
    public boolean startLocalRecord() {
        return false;
    }

    public void stopLocalRecord() {
    }

    public boolean isLocalRecording() {
        return false;
    }

    // Audio only: switching between audio and video is refused.
    public void requestSwitchToVideo(AVChatCallback<Void> callback) {
        callback.onFailed(-1);
    }

    public void requestSwitchToAudio(AVChatCallback<Void> callback) {
        callback.onFailed(-1);
    }

    public void ackSwitchToVideo(boolean agree, AVChatCallback<Void> callback) {
        if (callback != null) {
            callback.onFailed(-1);
        }
    }

    /** Starts ringing; unanswered after AVChatTestPeer.noAnswerTimeoutMs, the call times out. */
    void ring(AVChatData data, boolean outgoing) {
        call = data;
        this.outgoing = outgoing;
        established = false;
        handler.removeCallbacks(noAnswer);
        handler.postDelayed(noAnswer, AVChatTestPeer.noAnswerTimeoutMs);
    }

    /** Both sides are in the channel: the call is established. */
    void connect() {
        handler.removeCallbacks(noAnswer);
        established = true;
        if (!outgoing && AVChatTestPeer.caller != null) AVChatTestPeer.caller.established(call);
        String account = call.getAccount();
        for (AVChatStateObserver observer : new ArrayList<>(stateObservers)) {
            observer.onJoinedChannel(ResponseCode.RES_SUCCESS, null, null);
            observer.onUserJoined(account);
            observer.onCallEstablished();
        }
    }

    void end() {
        call = null;
        handler.removeCallbacks(noAnswer);
    }

    private static <T> void observe(List<T> observers, T observer, boolean register) {
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    static <T> void fire(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.onEvent(event);
        }
    }
}
