// Stand-in for the NetEase NIM SDK, which these machines cannot have: the other side of a call, which only a test (or the person running the app) moves, since no real peer exists here.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * Call these on the main thread. A call nobody answers times out after noAnswerTimeoutMs (on the
 * main looper's clock) through the timeout observers.
 */
public class AVChatTestPeer {

    public static long noAnswerTimeoutMs = 60000;

    /** The app of the peer that placed the incoming call, told what its own SDK would tell it; null when no one listens. */
    public static Caller caller;

    /** What the calling peer's side learns of the call it placed: established, or closed before that with its exit code (1 refused, 19 no answer, 20 cancelled). */
    public interface Caller {
        void established(AVChatData call);

        void closed(AVChatData call, int exitCode);
    }

    static void callerClosed(AVChatData call, int exitCode) {
        if (caller != null) caller.closed(call, exitCode);
    }

    /** The peer's account in the call now, or null when there is no call. */
    public static String account() {
        AVChatData call = AVChatManager.getInstance().call;
        return call == null ? null : call.getAccount();
    }

    /** The extra text the caller sent with the call now (the app's VoiceExtra as JSON), or null. */
    public static String extra() {
        AVChatData call = AVChatManager.getInstance().call;
        return call == null ? null : call.getExtra();
    }

    /** The callee accepts the outgoing call: the call is established. */
    public static void accept() {
        AVChatManager manager = AVChatManager.getInstance();
        if (manager.call != null && manager.outgoing) {
            AVChatManager.fire(manager.calleeAckObservers, new AVChatCalleeAckEvent(AVChatEventType.CALLEE_ACK_AGREE, true));
            if (manager.call != null) {
                manager.connect();
            }
        }
    }

    /** The callee refuses the outgoing call. */
    public static void refuse() {
        AVChatManager manager = AVChatManager.getInstance();
        if (manager.call != null && manager.outgoing) {
            manager.end();
            AVChatManager.fire(manager.calleeAckObservers, new AVChatCalleeAckEvent(AVChatEventType.CALLEE_ACK_REJECT, true));
        }
    }

    /** The peer hangs up the call now, outgoing or incoming, answered or not. */
    public static void hangUp() {
        AVChatManager manager = AVChatManager.getInstance();
        if (manager.call != null) {
            if (!manager.outgoing && !manager.established) callerClosed(manager.call, 20);
            manager.end();
            AVChatManager.fire(manager.hangUpObservers, new AVChatCommonEvent());
        }
    }

    /** The peer calls this side; extra is the caller's VoiceExtra as JSON (may be null). */
    public static void incomingCall(String account, String extra) {
        AVChatManager manager = AVChatManager.getInstance();
        manager.ring(new AVChatData(account, ++manager.lastChatId, AVChatType.AUDIO, extra), false);
        AVChatManager.fire(manager.incomingCallObservers, manager.call);
    }
}
