/*
 * Process-wide singleton that receives AV chat callbacks and fans each one out to the registered
 * CallEventListeners, recording session data in VoiceSessionState. When no listener takes a
 * chatting or incoming event, TelChatCallActivity is launched instead. Hangups reset the session
 * and, if no listener claims them, drop all listeners. initialize2 attaches the manager as the
 * listener, and destroy2 tears down the chat layer and resets all session state. It also starts
 * outgoing calls after self-call and network checks, and keeps the last speaker state so it can be
 * re-sent.
 */
package com.norvilia.withme.module.telchat.call;

import android.os.SystemClock;

import com.dalriria.netease.nim.neteaselib.NIMManager;
import com.dalriria.netease.nim.neteaselib.avchat.AVChatController;
import com.dalriria.netease.nim.neteaselib.avchat.AVChatListener;
import com.dalriria.netease.nim.neteaselib.config.AppConfig;
import com.dalriria.netease.nim.neteaselib.model.CallSuccNotify;
import com.dalriria.netease.nim.neteaselib.model.ChatEventType;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.util.Utils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common2.VoiceSessionState;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.netease.nimlib.sdk.avchat.AVChatManager;

import java.util.ArrayList;
import java.util.List;

public class VoiceCallManager implements AVChatListener{

    private static VoiceCallManager instance;
    /**
     * Listeners are called in insertion order; duplicates are not filtered, so one added twice
     * gets each event twice.
     */
    private List<CallEventListener> listeners = new ArrayList<>();
    /**
     * Last state reported by onSpeaker; resendSpeakerState pushes it back to the chat layer.
     */
    private boolean speakerOn = false;
    /**
     * Lets onKickOut send its request once until initialize2 or destroy2 clears the flag.
     */
    private boolean kickOutHandled = false;

    private VoiceCallManager(){
        kickOutHandled = false;
    }

    /**
     * Created lazily on first call; the method is synchronized, so concurrent first calls share
     * one instance.
     */
    public static synchronized VoiceCallManager getInstance(){
        if(instance == null){
            synchronized (VoiceCallManager.class){
                instance = new VoiceCallManager();
            }
        }
        return instance;
    }

    /**
     * OutgoingCallDialog calls this when it binds its views, so each new dialog re-arms kick-out
     * handling.
     */
    public void initialize2(){
        kickOutHandled = false;
        NIMManager.getInstance().initialize();
        NIMManager.getInstance().setAVChatListener(this);
    }

    public void uninitialize(){
        // Unlike destroy2, this leaves the kick-out flag and VoiceSessionState untouched.
        NIMManager.getInstance().unInitialize();
    }

    public void destroy2(){
        kickOutHandled = false;
        NIMManager.getInstance().destroy();
        VoiceSessionState.resetAll();
    }

    public void setChatState2(int state){
        NIMManager.getInstance().setChatState(state);
    }

    public void setExitListener(AVChatController.AVChatExitListener listener){
        NIMManager.getInstance().setAVChatExitListener(listener);
    }

    public void sendChatEvent(ChatEventType eventType){
        NIMManager.getInstance().chatEvent(eventType);
    }

    /**
     * Extra values go through as varargs, e.g. resendSpeakerState passes the stored speaker
     * boolean.
     */
    public void sendChatEventWithArgs(ChatEventType eventType, Object... args){
        NIMManager.getInstance().chatEvent(eventType, args);
    }

    public void addListener(CallEventListener listener){
        listeners.add(listener);
    }

    public void clearListeners(){
        if(listeners != null){
            listeners.clear();
        }
    }

    @Override
    public boolean onHangup(int exit, String desc) {
        Logger.e("test", "onHangup : "+exit+",desc:"+desc);
        boolean handled = false;
        // Every listener is called even after one returns true, and results are OR-ed: false then
        // true gives true.
        for(int i=0;i<listeners.size();i++){
            CallEventListener listener = listeners.get(i);
            if(listener != null) {
                boolean handle = listener.onHangup(exit, desc);
                handled = handled | handle;
            }
        }
        // Session state is reset on every hangup, whether or not it was handled.
        VoiceSessionState.resetSession();
        // With no listener claiming the hangup all listeners are removed, so the next chatting or
        // incoming event opens TelChatCallActivity.
        if(!handled){
            clearListeners();
        }
        return handled;
    }

    @Override
    public void onChatting(VoiceExtra voiceExtra) {
        EventAgent.logEvent("TEL_CHAT_ANGEL_CATTING");
        Logger.e("test", "onChatting : "+ Utils.toStringDo(voiceExtra));
        // Stamped even when voiceExtra is null; elapsedRealtime counts from boot, so clock changes
        // don't skew call timing.
        VoiceSessionState.setTimestamp(SystemClock.elapsedRealtime());
        if(voiceExtra != null){
            VoiceSessionState.setVoiceExtra(voiceExtra);
            if(listeners.size() == 0) {
                TelChatCallActivity.startTalking(AppConfig.getContext(), voiceExtra);
            }else{
                for(int i=0;i<listeners.size();i++){
                    CallEventListener listener = listeners.get(i);
                    // startTalking runs once per listener returning false, so two refusing
                    // listeners start it twice; null entries are skipped here.
                    if(listener!= null && !listener.onChatting(voiceExtra)){
                        TelChatCallActivity.startTalking(AppConfig.getContext(), voiceExtra);
                    }
                }
            }
        }
    }

    @Override
    public void onOutGoing(String tip) {
        Logger.e("test", "onOutGoing : "+tip);

        for(int i=0;i<listeners.size();i++){
            CallEventListener listener = listeners.get(i);
            if(listener!= null) {
                listener.onOutGoing(tip);
            }
        }
    }

    @Override
    public void onCallSuccNotify(CallSuccNotify callSuccNotify) {
        Logger.e("test", "onCallSuccNotify : "+callSuccNotify.toString());
        // Only forwarded to TelChatApi; listeners are not told of this event.
        TelChatApi.notifyCallSuccess(callSuccNotify);
    }

    @Override
    public void onComingIn(VoiceExtra voiceExtra) {
        Logger.e("test", "onComingIn : "+Utils.toStringDo(voiceExtra));
        VoiceSessionState.setVoiceExtra(voiceExtra);
        if(listeners.size() == 0) {
            TelChatCallActivity.startComingIn(AppConfig.getContext(), voiceExtra);
        }else{
            for(int i=0;i<listeners.size();i++){
                CallEventListener listener = listeners.get(i);
                // Unlike onChatting, a null entry counts as unhandled here and also launches
                // startComingIn, once per such entry.
                if(listener == null || !listener.onComingIn(voiceExtra)){
                    TelChatCallActivity.startComingIn(AppConfig.getContext(), voiceExtra);
                }
            }
        }
    }

    @Override
    public void onConnecting() {
        Logger.e("test", "onConnecting : ");
        for(int i=0;i<listeners.size();i++){
            CallEventListener listener = listeners.get(i);
            if(listener!= null) {
                listener.onConnecting();
            }
        }
    }


    @Override
    public void onMute(boolean mute) {
        Logger.e("test", "onMute : "+mute);

        for(int i=0;i<listeners.size();i++){
            CallEventListener listener = listeners.get(i);
            if(listener!= null) {
                listener.onMute(mute);
            }
        }
    }

    @Override
    public void onSpeaker(boolean on) {
        // Stored before listeners run so resendSpeakerState sees the new value.
        speakerOn = on;
        Logger.e("test", "onSpeaker : "+on);
        for(int i=0;i<listeners.size();i++){
            CallEventListener listener = listeners.get(i);
            if(listener!= null) {
                listener.onSpeaker(on);
            }
        }
    }

    @Override
    public void onKickOut() {
        Logger.e("test", "onKickOut : ");
        if(!kickOutHandled){
            // Sends the retrieve request with empty Params and no callback, on the first kick-out
            // after initialize2 or destroy2.
            HTTP_REQUEST.VOICE_ANGEL_RETRIEVE.execute(new Params(),null);
            kickOutHandled = true;
        }
    }

    public void callAngel(BaseActivity activity, final VoiceAngel angel){
        // Same as startCall with autoStart set to true.
        startCall(activity, angel, true);
    }

    public void startCall(final BaseActivity activity, final VoiceAngel angel, final boolean autoStart){
        // Runs on the UI thread because both branches show a toast or start an activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // an angel may not call their own account
                if(AngelStore.getUid().equals(angel.getUid())
                        || AngelStore.getAccId().equals(angel.getAccid())){
                    ToastUtil.showRes(R.string.angel_cant_call_self);
                    return;
                }
                // Without a connection the call screen is not opened; a toast is shown instead.
                if(NetWorkUtil.isNetworkConnected(AppConfig.getContext())){
                    TelChatCallActivity.startAngelCall(activity, angel, autoStart);
                }else{
                    ToastUtil.showRes(R.string.network_is_not_available);
                }
            }
        });
    }

    public void resendSpeakerState(){
        Logger.e("test", "checkSpeaker mSpeaker = "+speakerOn+",speakerEnabled= "+ AVChatManager.getInstance().speakerEnabled());
        // Re-sends the stored value rather than the SDK's speakerEnabled, which only appears in
        // the log line above.
        sendChatEventWithArgs(ChatEventType.TOGGLE_SPEAKER, speakerOn);
    }
}
