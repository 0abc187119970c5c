/*
 * Runs one one-to-one audio or video call on the NIM AVChatManager SDK. It loads call options from
 * the app's default SharedPreferences into an AVChatOptionalConfig, registers the SDK observers,
 * and turns SDK events and user actions into CallStateEnum transitions held in callingState.
 * onCallStateChange is the hub: it records the new state and forwards it to the AVChatListener.
 * closeSessions and release end a call, report an unanswered or failed outgoing call through a
 * CallSuccNotify, and then tell the AVChatExitListener. initialize must run before outGoingCalling
 * or receive, and unInitialize only detaches observers once callingState is back to INVALID.
 */
package com.dalriria.netease.nim.neteaselib.avchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvilia.withme.R;
import com.dalriria.netease.nim.neteaselib.avchat.constant.CallStateEnum;
import com.dalriria.netease.nim.neteaselib.config.AVChatExitCode;
import com.dalriria.netease.nim.neteaselib.config.AppConfig;
import com.dalriria.netease.nim.neteaselib.model.CallSuccNotify;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.dalriria.netease.nim.neteaselib.utils.JsonUtil;
import com.norvilia.withme.utils.StringUtil;
import com.dalriria.uikit.log.Logger;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalConfig;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles one call at a time: release returns callingState to INVALID and clears
 * callSuccNotify and the per-call flags, so after initialize the same object can serve the next
 * call.
 */
public class AVChatController {

    private static final String TAG = "AVChatController";

    /**
     * Status codes written into CallSuccNotify.setCode; wrapStatusCode maps internal exit codes
     * onto them, for example exit code 0 from a peer hang-up becomes 80.
     */
    private static final int PEER_HANGUP = 80;
    /**
     * Produced from exit code 2, which hangUp() uses when the call was established and onUserLeave
     * always uses.
     */
    private static final int HANGUP = 82;
    private static final int PEER_REJECT = 81;
    /**
     * Produced from exit code 20, used by hangUp() before establishment, by rejectInComingCall and
     * by a failed accept.
     */
    private static final int CANCEL = 84;
    private static final int PEER_BUSY = 83;
    /**
     * Produced from exit code 21, which autoHangUpForLocalPhoneObserver passes to closeSessions.
     */
    private static final int LOCAL_CALL_BUSY = 85;
    /**
     * Produced from exit code 19, which comes from join result 101 and from every timeout except
     * the network-broken one.
     */
    private static final int PEER_NO_RESPONSE = 86;

    /**
     * Receives every UI-facing state change; while it is null, onCallStateChange still records
     * callingState but notifies nobody.
     */
    private AVChatListener mAVChatListener;
    /**
     * Told once a call is fully torn down, unless the AVChatListener's onHangup returned true for
     * the INVALID state.
     */
    private AVChatExitListener mAVChatExitListener;

    private Context context;
    /**
     * Built fresh in initialize and null before it; both call and accept take it, so initialize
     * has to come first.
     */
    private AVChatOptionalConfig avChatOptionalConfig;

    /**
     * The fields from here to deviceRotationOffset hold preference values loaded by
     * configFromPreference and read only by updateAVChatOptionalConfig.
     */
    private boolean videoAutoRotate;
    private boolean videoAutoCrop;
    private int videoQuality;
    private boolean serverRecordAudio;
    private boolean serverRecordVideo;
    private boolean defaultFrontCamera;
    private boolean autoCallProximity;
    private int videoHwEncoderMode;
    private int videoHwDecoderMode;
    private boolean videoFpsReported;
    private int audioEffectAecMode;
    private int audioEffectAgcMode;
    private int audioEffectNsMode;
    private int videoMaxBitrate;
    private int deviceDefaultRotation;
    private int deviceRotationOffset;

    /**
     * Raw AVChatType value supplied through setChatState; onCallEstablished compares it with
     * AVChatType.AUDIO.getValue() to choose the AUDIO or VIDEO state.
     */
    private int state;
    /**
     * Exit code of the call being closed, stored by closeSessions; the INVALID case passes it and
     * its text from AVChatExitCode to onHangup.
     */
    private int exitCode;
    private String videoAccount;
    /**
     * Peer account: the caller's account on incoming calls, the callee's assid on outgoing ones;
     * it is the SDK call target and is passed to onOutGoing.
     */
    private String receiverId;
    /**
     * True only after onCallEstablished; it picks hang-up (2) versus cancel (20) in hangUp(), peer
     * hang-up (0) versus reject (1) in callHangupObserver, and whether release reports an
     * unanswered call.
     */
    private boolean isCallEstablished = false;
    /**
     * INVALID means no call in progress; closeSessions then returns at once and unInitialize is
     * allowed to proceed.
     */
    private CallStateEnum callingState = CallStateEnum.INVALID;
    /**
     * Elapsed-realtime base taken at the first established call; nothing in this class sets it
     * back to 0, so later calls keep it unless setTimeBase(0) is called.
     */
    private long timeBase = 0;
    /**
     * Set by pause so that resume only undoes mutes that pause applied.
     */
    private boolean hasOnpause = false;
    /**
     * Speaker choice made while an outgoing audio call rings; null means no choice. Entering AUDIO
     * applies and clears it, and entering INVALID clears it.
     */
    private Boolean mSpeaker = null;

    /**
     * Set true when media is agreed, either by a local accept or by the callee agreeing with its
     * device ready; release sets it false.
     */
    public boolean canSwitchCamera = false;
    /**
     * Local camera mute as flipped by closeCamera; reset in release and when onAudioToVideo
     * unmutes the camera.
     */
    private boolean isClosedCamera = false;

    /**
     * Set when media is agreed on either side; it gates setMute and the call-finished toast and is
     * cleared in release.
     */
    public AtomicBoolean isCallEstablish = new AtomicBoolean(false);

    /**
     * True while the current call is incoming; closeSessions then skips the peer-reject tone for
     * exit code 1.
     */
    private boolean mIsInComingCall = false;

    /**
     * Main-looper handler that runs the free-storage check during local recording.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    // 通知主项目回调的一些信息
    private CallSuccNotify callSuccNotify;
    /**
     * Peer data: parsed from the incoming call's extra, or the callee VoiceExtra on outgoing
     * calls; passed to onComingIn and onChatting.
     */
    private VoiceExtra voiceExtra;
    // 呼叫发起时间
    private long callTimeTick;

    /**
     * The context is kept for preferences, string resources, toasts and the sound player for as
     * long as the controller lives.
     */
    public AVChatController(Context context) {
        this.context = context;
    }

    public void setAVChatExitListener(AVChatExitListener avChatExitListener) {
        this.mAVChatExitListener = avChatExitListener;
    }

    public void setAVChatListener(AVChatListener AVChatListener) {
        this.mAVChatListener = AVChatListener;
    }

    /**
     * Reads each setting with its default: crop, rotation, front camera, proximity and fps
     * reporting default to true, server recording to false, quality and codec modes to 0, and the
     * three audio effect modes to 2.
     */
    private void configFromPreference(SharedPreferences preferences) {
        // Keys come from string resources, so the settings screen and this reader must use the
        // same resource names.
        this.videoAutoCrop = preferences.getBoolean(context.getString(R.string.nrtc_setting_vie_crop_key), true);
        this.videoAutoRotate = preferences.getBoolean(context.getString(R.string.nrtc_setting_vie_rotation_key), true);
        // List preferences are stored as strings, so the value is parsed; the default "0" gives
        // quality 0.
        this.videoQuality = Integer.parseInt(preferences.getString(context.getString(R.string.nrtc_setting_vie_quality_key), "0"));
        this.serverRecordAudio = preferences.getBoolean(context.getString(R.string.nrtc_setting_other_server_record_audio_key), false);
        this.serverRecordVideo = preferences.getBoolean(context.getString(R.string.nrtc_setting_other_server_record_video_key), false);
        this.defaultFrontCamera = preferences.getBoolean(context.getString(R.string.nrtc_setting_vie_default_front_camera_key), true);
        this.autoCallProximity = preferences.getBoolean(context.getString(R.string.nrtc_setting_voe_call_proximity_key), true);
        this.videoHwEncoderMode = Integer.parseInt(preferences.getString(context.getString(R.string.nrtc_setting_vie_hw_encoder_key), "0"));
        this.videoHwDecoderMode = Integer.parseInt(preferences.getString(context.getString(R.string.nrtc_setting_vie_hw_decoder_key), "0"));
        this.videoFpsReported = preferences.getBoolean(context.getString(R.string.nrtc_setting_vie_fps_reported_key), true);
        // The default "2" selects the platform-built-in-first mode in updateAVChatOptionalConfig
        // for AEC, AGC and NS alike.
        this.audioEffectAecMode =  Integer.parseInt(preferences.getString(context.getString(R.string.nrtc_setting_voe_audio_aec_key), "2"));
        this.audioEffectAgcMode =  Integer.parseInt(preferences.getString(context.getString(R.string.nrtc_setting_voe_audio_agc_key), "2"));
        this.audioEffectNsMode =  Integer.parseInt(preferences.getString(context.getString(R.string.nrtc_setting_voe_audio_ns_key), "2"));
        String maxBitrate = preferences.getString(context.getString(R.string.nrtc_setting_vie_max_bitrate_key), "0");
        // Text containing any non-digit character, such as "-5" or "1.5", or empty text, becomes
        // "0"; "800" stays 800. The rotation and offset values below use the same guard.
        this.videoMaxBitrate =  Integer.parseInt(TextUtils.isDigitsOnly(maxBitrate)?(TextUtils.isEmpty(maxBitrate)?"0":maxBitrate):"0");
        String rotation = preferences.getString(context.getString(R.string.nrtc_setting_other_device_default_rotation_key), "0");
        this.deviceDefaultRotation =  Integer.parseInt(TextUtils.isDigitsOnly(rotation)?(TextUtils.isEmpty(rotation)?"0":rotation):"0");
        String fixedOffset = preferences.getString(context.getString(R.string.nrtc_setting_other_device_rotation_fixed_offset_key), "0");
        this.deviceRotationOffset =  Integer.parseInt(TextUtils.isDigitsOnly(fixedOffset)?(TextUtils.isEmpty(fixedOffset)?"0":fixedOffset):"0");
    }

    /**
     * Copies the loaded settings into avChatOptionalConfig; call proximity is set to false
     * whatever autoCallProximity holds, and audience role is always enabled.
     */
    private void updateAVChatOptionalConfig() {
        //set settings
        avChatOptionalConfig.enableCallProximity(false)
                .enableVideoCrop(videoAutoCrop) // 视频是否裁剪充满屏幕
                .enableVideoRotate(videoAutoRotate) // 是否自动旋转
                .enableServerRecordAudio(serverRecordAudio) // 音频是否录制在服务器
                .enableServerRecordVideo(serverRecordVideo) // 视频是否制在服务器
                .setDefaultFrontCamera(defaultFrontCamera) //前置为默认camera
                .setVideoQuality(videoQuality)
                .enableVideoFpsReported(videoFpsReported)
                .setDefaultDeviceRotation(deviceDefaultRotation)
                .setDeviceRotationFixedOffset(deviceRotationOffset);

        // A bitrate of 0 or less leaves the option unset; otherwise the stored value is multiplied
        // by 1024, so 800 becomes 819200.
        if (videoMaxBitrate > 0) {
            avChatOptionalConfig.setVideoMaxBitrate(videoMaxBitrate * 1024);
        }
        // Modes 0, 1 and 2 map to disable, SDK-built-in first and platform-built-in first; any
        // other number leaves the option unset. AGC and NS below follow the same pattern.
        switch (audioEffectAecMode) {
            case 0:
                avChatOptionalConfig.setAudioEffectAECMode("audio_effect_mode_disable");
                break;

            case 1:
                avChatOptionalConfig.setAudioEffectAECMode("audio_effect_mode_sdk_builtin_priority");
                break;

            case 2:
                avChatOptionalConfig.setAudioEffectAECMode("audio_effect_mode_platform_builtin_priority");
                break;
        }
        switch (audioEffectAgcMode) {
            case 0:
                avChatOptionalConfig.setAudioEffectAGCMode("audio_effect_mode_disable");
                break;

            case 1:
                avChatOptionalConfig.setAudioEffectAGCMode("audio_effect_mode_sdk_builtin_priority");
                break;

            case 2:
                avChatOptionalConfig.setAudioEffectAGCMode("audio_effect_mode_platform_builtin_priority");
                break;
        }
        switch (audioEffectNsMode) {
            case 0:
                avChatOptionalConfig.setAudioEffectNSMode("audio_effect_mode_disable");
                break;

            case 1:
                avChatOptionalConfig.setAudioEffectNSMode("audio_effect_mode_sdk_builtin_priority");
                break;

            case 2:
                avChatOptionalConfig.setAudioEffectNSMode("audio_effect_mode_platform_builtin_priority");
                break;
        }
        // Encoder and decoder modes 0, 1 and 2 select automatic, software or hardware media
        // codecs; other numbers set nothing.
        switch (videoHwEncoderMode) {
            case 0:
                avChatOptionalConfig.setVideoEncoderMode("media_codec_auto");
                break;

            case 1:
                avChatOptionalConfig.setVideoEncoderMode("media_codec_software");
                break;

            case 2:
                avChatOptionalConfig.setVideoEncoderMode("media_codec_hardware");
                break;
        }
        switch (videoHwDecoderMode) {
            case 0:
                avChatOptionalConfig.setVideoDecoderMode("media_codec_auto");
                break;

            case 1:
                avChatOptionalConfig.setVideoDecoderMode("media_codec_software");
                break;

            case 2:
                avChatOptionalConfig.setVideoDecoderMode("media_codec_hardware");
                break;
        }
        avChatOptionalConfig.enableAudienceRole(true);
    }

    /**
     * Marks the profile as chatting, builds a new config from current preferences and attaches all
     * SDK observers; it always returns true.
     */
    public boolean initialize() {
        //save status
        AVChatProfile.getInstance().setAVChatting(true);
        // confg
        avChatOptionalConfig = new AVChatOptionalConfig();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        configFromPreference(preferences);
        updateAVChatOptionalConfig();
        //register
        registerNetCallObserver(true);

        // Clears the flag left by an earlier call, so hangUp() starts out as a cancel with exit
        // code 20.
        isCallEstablished = false;
        return true;
    }

    public void unInitialize() {
        // While a call is still active nothing is released, so observers stay attached until
        // closeSessions has driven the state to INVALID.
        if (callingState != CallStateEnum.INVALID)
            return;

        AVChatProfile.getInstance().setAVChatting(false);
        registerNetCallObserver(false);
        cancelCallingNotifier();
    }

    //register interface
    public void registerNetCallObserver(boolean register) {
        // All seven observers share one register flag, so one call attaches or detaches them
        // together.
        AVChatManager.getInstance().observeAVChatState(chatStateObserver, register);
        AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register);
        AVChatManager.getInstance().observeControlNotification(callControlObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, register);
        AVChatManager.getInstance().observeTimeoutNotification(timeoutObserver, register);
        AVChatManager.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
    }

    /**
     * Expects an AVChatType value; onCallEstablished treats any value other than AUDIO's as a
     * video call.
     */
    public void setChatState(int state) {
        this.state = state;
    }

    /**
     * Maps the channel-join result to an exit code: success keeps the call, 101 closes with 19,
     * 417 with 14, and 401 or any other failure with 10. Traced: 101 leads to closeSessions(19),
     * and wrapStatusCode turns 19 into 86.
     */
    protected void handleWithConnectServerResult(int code) {
        Logger.i("test", "result code->" + code);
        if (code == ResponseCode.RES_SUCCESS) {
            //do nothing
        } else if (code == 101) {
            closeSessions(19);
        } else if (code == 401) {
            closeSessions(10);
        } else if (code == 417) {
            closeSessions(14);
        } else {
            closeSessions(10);
        }
    }

    private void handleCallControl(AVChatControlEvent netCallControlNotification) {
        // A peer switch request only enters INCOMING_AUDIO_TO_VIDEO and waits for receive or
        // refuse; agree enters VIDEO, reject returns to AUDIO with a toast, and recording start
        // and stop only show toasts.
        switch (netCallControlNotification.getControlCommand()) {
            case SWITCH_AUDIO_TO_VIDEO:
                incomingAudioToVideo();
                break;

            case SWITCH_AUDIO_TO_VIDEO_AGREE:
                onAudioToVideo();
                break;

            case SWITCH_AUDIO_TO_VIDEO_REJECT:
                onCallStateChange(CallStateEnum.AUDIO);
                Toast.makeText(AppConfig.getContext(), R.string.avchat_switch_video_reject, Toast.LENGTH_SHORT).show();
                break;

            case SWITCH_VIDEO_TO_AUDIO:
                onVideoToAudio();
                break;

            case NOTIFY_VIDEO_OFF:
                peerVideoOff();
                break;

            case NOTIFY_VIDEO_ON:
                peerVideoOn();
                break;

            case NOTIFY_RECORD_START:
                Toast.makeText(AppConfig.getContext(), "对方开始了通话录制", Toast.LENGTH_SHORT).show();
                break;

            case NOTIFY_RECORD_STOP:
                Toast.makeText(AppConfig.getContext(), "对方结束了通话录制", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * notification
     */
    private void activeCallingNotifier() {
    }

    private void cancelCallingNotifier() {
    }

    private void activeMissCallNotifier() {
    }

    /**
     * 呼入
     */
    public void inComingCalling(AVChatData config) {
        // The caller becomes receiverId; when the extra is empty, voiceExtra keeps the value it
        // already held.
        receiverId = config.getAccount();

        if (!StringUtil.isEmptyCs(config.getExtra())) {
            // JsonUtil.str2Extra turns the JSON extra into the VoiceExtra that onComingIn later
            // shows.
            voiceExtra = JsonUtil.str2Extra(config.getExtra());
        }

        // 播放被邀请提示音
        AVChatSoundPlayer.instance(context).play(AVChatSoundPlayer.RingerTypeEnum.RING);

        // Any chat type other than AUDIO is treated as a video call.
        if (config.getChatType() == AVChatType.AUDIO) {
            onCallStateChange(CallStateEnum.INCOMING_AUDIO_CALLING);
        } else {
            onCallStateChange(CallStateEnum.INCOMING_VIDEO_CALLING);
        }
    }

    /**
     * 呼出
     * @param selfVoiceExtra      自己数据类
     * @param outGoingVoiceExtra  对方数据类
     */
    public void outGoingCalling(final VoiceExtra selfVoiceExtra, final VoiceExtra outGoingVoiceExtra, AVChatType voiceType) {
        // 播放拨号的提示音
        AVChatSoundPlayer.instance(context).play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
        // The ring starts with the speaker off (mode 2), so toggleSpeaker can switch it while ringing.
        AVChatSoundPlayer.instance(context).setRingMode(2);
        // The state change runs before the SDK call, so the listener's onOutGoing sees receiverId
        // already set to the callee's assid.
        voiceExtra = outGoingVoiceExtra;
        receiverId = outGoingVoiceExtra.getAssid();
        if (voiceType == AVChatType.AUDIO) {
            onCallStateChange(CallStateEnum.OUTGOING_AUDIO_CALLING);
        } else {
            onCallStateChange(CallStateEnum.OUTGOING_VIDEO_CALLING);
        }

        AVChatNotifyOption cn = new AVChatNotifyOption();
        // The caller's own VoiceExtra travels as JSON in extendMessage, together with a push sound
        // name.
        cn.extendMessage = JsonUtil.extra2Str(selfVoiceExtra);
        cn.pushSound = "angelBell.wav";
        Logger.d("test", "outGoingCalling->" + cn.extendMessage);

        //主动拨打
        AVChatManager.getInstance().call(receiverId, voiceType, avChatOptionalConfig, cn, new AVChatCallback<AVChatData>() {

            // Runs when the SDK has placed the call, not when it is answered: accepted is preset
            // to "1" and callTimeTick starts the ringing interval.
            @Override
            public void onSuccess(AVChatData AVChatData) {
                Logger.d("test", "avChat call success->" + AVChatData.getAccount());
                //组装数据
                if (callSuccNotify == null) {
                    // An existing instance is reused and its fields overwritten below.
                    callSuccNotify = new CallSuccNotify();
                }

                callSuccNotify.setCallee(voiceExtra.getAssid());
                callSuccNotify.setCalleeUid(voiceExtra.getUid());
                callSuccNotify.setCallerUid(selfVoiceExtra.getUid());
                callSuccNotify.setChanelId(AVChatData.getChatId());
                callSuccNotify.setAccepted("1");

                // release and onCallEstablished measure callWait in seconds from this moment.
                callTimeTick = System.currentTimeMillis();
            }

            // Builds its own failure notify from the captured extras and reports it at once; 403
            // and unmatched codes close with -1 after a toast, while 11001 and 404 become the exit
            // codes themselves.
            @Override
            public void onFailed(int code) {
                Logger.d("test", "avChat call failed code->" + code);
                AVChatSoundPlayer.instance(context).stop();
                CallSuccNotify failNotify = new CallSuccNotify();
                failNotify.setCallee(outGoingVoiceExtra.getAssid());
                failNotify.setCalleeUid(outGoingVoiceExtra.getUid());
                failNotify.setCallerUid(selfVoiceExtra.getUid());
                failNotify.setAccepted("0");
                // wrapStatusCode returns codes outside its table unchanged, so 404 stays 404.
                failNotify.setCode(wrapStatusCode(code));
                failNotify.setDescription(AVChatExitCode.getExitString(code));
                // 通知调用者，通话失败
                mAVChatListener.onCallSuccNotify(failNotify);
                if (code == 403) {
                    Toast.makeText(context, R.string.avchat_no_permission, Toast.LENGTH_SHORT).show();
                    closeSessions(-1);
                } else if (code == 11001) {
                    closeSessions(11001);
                } else if (code == 404) {
                    closeSessions(404);
                } else {
                    Toast.makeText(context, R.string.avchat_call_failed, Toast.LENGTH_SHORT).show();
                    closeSessions(-1);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.d("test", "avChat call onException->" + throwable);
                AVChatSoundPlayer.instance(context).stop();
            }
        });
    }

    /**
     * Sends a P2P custom notification to receiverId, delivered only if the peer is online.
     */
    private void sendTypingCommand() {
        // typing state
        CustomNotification command = new CustomNotification();
        command.setSessionId(receiverId);
        command.setSessionType(SessionTypeEnum.P2P);
        CustomNotificationConfig config = new CustomNotificationConfig();
        command.setConfig(config);
        JSONObject json = new JSONObject();
        try {
            json.put("apnsBadge", "NO");
            json.put("apnsInuse", "YES");
            json.put("apnsContent", "来电话啦.......");
            json.put("apnsSound","angelBell.wav");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        command.setSendToOnlineUserOnly(true);
        NIMClient.getService(MsgService.class).sendCustomNotification(command);
    }

    /**
     * ************************************************** 通话过程中处理
     * *****************************************************
     */

    /**
     * 状态切换
     */
    public boolean onCallStateChange(CallStateEnum state) {
        // 1、如果状态没变化，则什么都不用处理
        // 2、如果状态需要动态切换，则需要动态更新界面
        boolean isClose = false;

        // Repeating the current state is ignored, except KICK_OUT, AUDIO_SPEAKER and AUDIO_MUTE,
        // which act as events and must reach the listener every time.
        if (state == callingState && state != CallStateEnum.KICK_OUT
                && state != CallStateEnum.AUDIO_SPEAKER
                && state != CallStateEnum.AUDIO_MUTE) {
            return isClose;
        }

        // Those three are never stored, so after a speaker toggle during ringing callingState
        // still reads OUTGOING_AUDIO_CALLING.
        if (state != CallStateEnum.KICK_OUT //踢人不做记录
                && state != CallStateEnum.AUDIO_SPEAKER
                && state != CallStateEnum.AUDIO_MUTE) {
            callingState = state;
        }

        // With no listener the state is already recorded and false is returned, so release still
        // goes on to call onExit.
        if (mAVChatListener == null) {
            Logger.i("test", "onCallStateChange listener null");
            return isClose;
        }

        switch (state) {
            // Call ended: resets the ringing speaker choice and incoming flag, sets ring mode -1,
            // and lets onHangup's return value decide whether release skips onExit.
            case INVALID:
                mSpeaker = null;
                mIsInComingCall = false;
                AVChatSoundPlayer.instance(AppConfig.getContext()).setRingMode(-1);
                isClose = mAVChatListener.onHangup(exitCode, AVChatExitCode.getExitString(exitCode));
                mAVChatListener.onSpeaker(false);
                break;

            // Entering audio chat applies and clears the speaker choice made while ringing, or
            // turns the speaker off when none was made, and always unmutes the microphone.
            case AUDIO:
                AVChatSoundPlayer.instance(AppConfig.getContext()).setRingMode(-1);
                mAVChatListener.onChatting(voiceExtra);

                // 通话中默认扬声器状态正确
                if (mSpeaker != null) {
                    AVChatManager.getInstance().setSpeaker(mSpeaker.booleanValue());
                    mAVChatListener.onSpeaker(mSpeaker.booleanValue());
                    mSpeaker = null;
                } else {
                    AVChatManager.getInstance().setSpeaker(false);
                    mAVChatListener.onSpeaker(false);
                }

                // 通话中默认麦克风状态正确
                AVChatManager.getInstance().muteLocalAudio(false);
                mAVChatListener.onMute(false);
                break;

            case VIDEO:
                mAVChatListener.onChatting(voiceExtra);
                break;

            case OUTGOING_AUDIO_CALLING:
            case OUTGOING_VIDEO_CALLING:
                mAVChatListener.onOutGoing(receiverId);
                break;

            case INCOMING_AUDIO_CALLING:
            case INCOMING_VIDEO_CALLING:
                mIsInComingCall = true;
                mAVChatListener.onComingIn(voiceExtra);
                break;

            case AUDIO_CONNECTING:
            case VIDEO_CONNECTING:
                mAVChatListener.onConnecting();
                break;

            // Reports the pending ringing choice when one exists, otherwise the SDK's real speaker
            // state.
            case AUDIO_SPEAKER:
                // 通话中默认扬声器状态正确
                mAVChatListener.onSpeaker(mSpeaker == null ?
                        AVChatManager.getInstance().speakerEnabled() : mSpeaker.booleanValue());
                break;

            case AUDIO_MUTE:
                mAVChatListener.onMute(AVChatManager.getInstance().isLocalAudioMuted());
                break;

            case KICK_OUT:
                mAVChatListener.onKickOut();
                break;

            // callingState already holds the unhandled state here, for example
            // OUTGOING_AUDIO_TO_VIDEO or INCOMING_AUDIO_TO_VIDEO.
            default:
                Logger.i("test", "onCallStateChange error state : " + callingState.getValue());
                break;
        }
        // True only from the INVALID case, when onHangup reported that it handled closing.
        return isClose;
    }

    /*
     * start to hang up
     */
    private void hangUp(final int state) {
        // The SDK hang-up is asynchronous and its result is only logged; the local session closes
        // right away with the given exit code whatever the outcome.
        AVChatManager.getInstance().hangUp(new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d("test", "hangup success");
            }

            @Override
            public void onFailed(int code) {
                Logger.d("test", "hangup onFailed->" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.d("test", "hangup onException->" + throwable);
            }
        });
        closeSessions(state);
        AVChatSoundPlayer.instance(context).stop();
    }

    public void closeSessions(int exitCode) {
        // Once release has moved the state to INVALID, later close requests from other observers
        // are dropped.
        if (callingState == CallStateEnum.INVALID) {
            return;
        }

        this.exitCode = exitCode;
        Logger.i("test", "close session -> " + AVChatExitCode.getExitString(exitCode));

        /*
         * 对方拒绝且不是来电时，先播放提示音再释放
         */
        if (exitCode == 1 && !mIsInComingCall) {
            AVChatSoundPlayer.instance(context).play(
                    AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            release(exitCode);
                        }
                    });
        } else {
            release(exitCode);
        }
    }

    /**
     * showQuitToast runs before isCallEstablish is cleared because it reads that flag for codes 0
     * and 2; the state moves to INVALID last, after the unanswered-call report.
     */
    private void release(int exitCode) {
        uiHandler.removeCallbacks(runnable);

        showQuitToast(exitCode);

        isCallEstablish.set(false);
        canSwitchCamera = false;
        isClosedCamera = false;

        Logger.i("test", "release -> " + AVChatExitCode.getExitString(exitCode));

        // callSuccNotify exists only for outgoing calls the SDK placed. If release comes within
        // the one-second delay after establishment, isCallEstablished is true so nothing is sent
        // here, and nulling it makes the delayed task skip too.
        if (callSuccNotify != null) {
            // 未接通回调
            if (!isCallEstablished) {
                callSuccNotify.setAccepted("0");
                callSuccNotify.setCode(wrapStatusCode(exitCode));
                callSuccNotify.setDescription(AVChatExitCode.getExitString(exitCode));
                // Whole seconds, truncated: 4500 ms of ringing gives 4.
                callSuccNotify.setCallWait((int)((System.currentTimeMillis() - callTimeTick) / 1000));
                if (mAVChatListener != null) {
                    mAVChatListener.onCallSuccNotify(callSuccNotify);
                }
            }

            callSuccNotify = null;
        }

        // Cleared before the INVALID transition so that hangUp() on the next call starts as a
        // cancel.
        isCallEstablished = false;

        // onExit runs unless onHangup returned true; with no AVChatListener, onCallStateChange
        // returns false and onExit still runs.
        if (!onCallStateChange(CallStateEnum.INVALID)) {
            if (mAVChatExitListener != null) {
                mAVChatExitListener.onExit();
            }
        }
    }

    // 退出码转换为通知用的状态码
    private int wrapStatusCode(int exitCode) {
        // 0 becomes 80, 1 and 5 become 81, 2 becomes 82, 6 becomes 83, 20 becomes 84, 21 becomes
        // 85 and 19 becomes 86; any other code, such as 8 or -1, is returned as given.
        switch (exitCode) {
            case 0:
                exitCode = PEER_HANGUP;
                break;
            case 1:
            case 5:
                exitCode = PEER_REJECT;
                break;
            case 2:
                exitCode = HANGUP;
                break;
            case 6:
                exitCode = PEER_BUSY;
                break;
            case 20:
                exitCode = CANCEL;
                break;
            case 21:
                exitCode = LOCAL_CALL_BUSY;
                break;
            case 19:
                exitCode = PEER_NO_RESPONSE;
                break;
            default:
                break;
        }
        return exitCode;
    }

    /*
     * 通话结束提示
     */
    public void showQuitToast(int code) {
        // Codes 0 and 2 show a toast only if media had been agreed; 4, 8 and 10 share one network
        // message; codes not listed, such as 1, 19, 20 or -1, show nothing.
        switch (code) {
            case 2:
            case 0:
                if (isCallEstablish.get()) {
                    Toast.makeText(context, R.string.avchat_call_finish, Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
            case 8:
            case 10:
                Toast.makeText(context, R.string.avchat_net_error_then_quit, Toast.LENGTH_SHORT)
                        .show();
                break;

            case 12:
                Toast.makeText(context, R.string.avchat_local_protocol_low_version, Toast.LENGTH_SHORT).show();
                break;

            case 13:
                Toast.makeText(context, R.string.avchat_peer_protocol_low_version, Toast.LENGTH_SHORT).show();
                break;

            case 6:
                Toast.makeText(context, R.string.avchat_peer_busy, Toast.LENGTH_SHORT).show();
                break;

            case 14:
                Toast.makeText(context, R.string.avchat_invalid_channel_id, Toast.LENGTH_SHORT).show();
                break;

            case 21:
                Toast.makeText(context, R.string.avchat_local_call_busy, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    private void rejectInComingCall() {
        // Declining uses the SDK hang-up with only logged results; the session closes at once with
        // 20 and the ring stops.
        AVChatManager.getInstance().hangUp(new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailed(int code) {
                Logger.d("test", "reject sucess->" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.d("test", "reject sucess");
            }
        });
        closeSessions(20);
        AVChatSoundPlayer.instance(context).stop();
    }

    private void rejectAudioToVideo() {
        // Returns to AUDIO before the refusal is sent; the ack takes no callback, so its outcome
        // is not observed.
        onCallStateChange(CallStateEnum.AUDIO);
        AVChatManager.getInstance().ackSwitchToVideo(false,null);
        updateRecordTip();
    }

    public void receiveInComingCall() {
        // Any state other than INCOMING_AUDIO_CALLING, including INCOMING_VIDEO_CALLING, moves to
        // VIDEO_CONNECTING.
        if (callingState == CallStateEnum.INCOMING_AUDIO_CALLING) {
            onCallStateChange(CallStateEnum.AUDIO_CONNECTING);
        } else {
            onCallStateChange(CallStateEnum.VIDEO_CONNECTING);
        }
        // On success media counts as agreed; on failure a toast separates -1 from other codes, and
        // the session closes with 20. The established state itself comes later from
        // onCallEstablished.
        AVChatManager.getInstance().accept(avChatOptionalConfig, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.i("test", "accept success");
                isCallEstablish.set(true);
                canSwitchCamera = true;
            }

            @Override
            public void onFailed(int code) {
                if (code == -1) {
                    Toast.makeText(context, "本地音视频启动失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "建立连接失败", Toast.LENGTH_SHORT).show();
                }
                Logger.e("test", "accept onFailed->" + code);
                closeSessions(20);
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.d("test", "accept exception->" + throwable);
            }
        });
        // The ring stops as soon as the accept request is issued, without waiting for its result.
        AVChatSoundPlayer.instance(context).stop();
    }

    /**
     * 挂断电话，已接通时为挂断，未接通时为取消
     */
    public void hangUp() {
        // An established call ends with exit code 2 (status 82); before that it is a cancel with
        // 20 (status 84).
        if (isCallEstablished) {
            hangUp(2);
        } else {
            hangUp(20);
        }
    }

    /**
     * 电话没有接通之前，电话接听者拒绝通话
     */
    public void refuse() {
        // Only incoming ringing, connecting and pending audio-to-video states react; in any other
        // state, such as active AUDIO, this does nothing.
        switch (callingState) {
            case INCOMING_AUDIO_CALLING:
            case AUDIO_CONNECTING:
                rejectInComingCall();
                break;

            case INCOMING_AUDIO_TO_VIDEO:
                rejectAudioToVideo();
                break;

            case INCOMING_VIDEO_CALLING:
            case VIDEO_CONNECTING:
                rejectInComingCall();
                break;
        }
    }

    /**
     * 电话接听方接听通话
     */
    public void receive() {
        // Only incoming audio or video ringing and a pending audio-to-video request react;
        // CONNECTING or active states are ignored, so a double tap accepts once.
        switch (callingState) {
            case INCOMING_AUDIO_CALLING:
                receiveInComingCall();
                break;

            case INCOMING_AUDIO_TO_VIDEO:
                receiveAudioToVideo();
                break;

            case INCOMING_VIDEO_CALLING:
                receiveInComingCall();
                break;
        }
    }

    /**
     * 开关麦克风
     */
    public void toggleMute() {
        // The new value is the inverse of the SDK's current mute state, not of a local flag.
        boolean mute = AVChatManager.getInstance().isLocalAudioMuted();
        setMute(!mute);
    }

    /**
     * 开关麦克风
     */
    public void setMute(boolean setMute) {
        // Ignored until media is agreed, so muting while ringing has no effect; AUDIO_MUTE then
        // reports the SDK's resulting mute state.
        if (isCallEstablish.get()) {
            if (setMute) {
                AVChatManager.getInstance().muteLocalAudio(true);
            } else {
                AVChatManager.getInstance().muteLocalAudio(false);
            }
            onCallStateChange(CallStateEnum.AUDIO_MUTE);
        }
    }

    /**
     * 开关扬声器
     */
    public void toggleSpeaker() {
        // 呼出状态下只记录扬声器意愿（铃声模式 0 对应扬声器开启），接通后生效
        if (callingState == CallStateEnum.OUTGOING_AUDIO_CALLING) {
            // Ring mode 2 stands for speaker off and 0 for speaker on; outGoingCalling starts in
            // 2. Any other mode, such as -1 after a call ended, makes the toggle do nothing.
            if (AVChatSoundPlayer.instance(AppConfig.getContext()).getRingMode() == 0) {
                AVChatSoundPlayer.instance(AppConfig.getContext()).setRingMode(2);
                mSpeaker = false;
                onCallStateChange(CallStateEnum.AUDIO_SPEAKER);
            } else if (AVChatSoundPlayer.instance(AppConfig.getContext()).getRingMode() == 2) {
                AVChatSoundPlayer.instance(AppConfig.getContext()).setRingMode(0);
                mSpeaker = true;
                onCallStateChange(CallStateEnum.AUDIO_SPEAKER);
            }
        } else {
            // Outside outgoing audio ringing, including incoming ringing and outgoing video calls,
            // the SDK speaker is flipped directly.
            boolean speaker = AVChatManager.getInstance().speakerEnabled();
            setSpeaker(!speaker);
        }
    }

    /*
     * 开关扬声器
     */
    public void setSpeaker(boolean setSpeaker) {
        // 呼出状态下只记录扬声器意愿（铃声模式 0 对应扬声器开启），接通后生效
        if (callingState == CallStateEnum.OUTGOING_AUDIO_CALLING) {
            // Same mapping as toggleSpeaker: true sets ring mode 0 and stores true for the AUDIO
            // state to apply when the call connects.
            if (setSpeaker) {
                AVChatSoundPlayer.instance(AppConfig.getContext()).setRingMode(0);
                mSpeaker = true;
                onCallStateChange(CallStateEnum.AUDIO_SPEAKER);
            } else {
                AVChatSoundPlayer.instance(AppConfig.getContext()).setRingMode(2);
                mSpeaker = false;
                onCallStateChange(CallStateEnum.AUDIO_SPEAKER);
            }
        } else {
            // AUDIO_SPEAKER then reads speakerEnabled() back, since mSpeaker is null outside
            // outgoing audio ringing.
            AVChatManager.getInstance().setSpeaker(setSpeaker);
            onCallStateChange(CallStateEnum.AUDIO_SPEAKER);
        }
    }

    /*
     * 录制控制
     */
    /*
     * 通话中录制音视频到本地
     */
    public void toggleRecord() {
        // Stopping cancels the storage poll; starting shows a hint for the current call type and
        // begins polling free space.
        if (AVChatManager.getInstance().isLocalRecording()) {
            AVChatManager.getInstance().stopLocalRecord();

            uiHandler.removeCallbacks(runnable);
            recordWarning = false;
        } else {
            recordWarning = false;
            if (AVChatManager.getInstance().startLocalRecord()) {
                if (CallStateEnum.isAudioMode(callingState)) {
                    Toast.makeText(context, "仅录制你说话的内容", Toast.LENGTH_SHORT).show();
                }
                if (CallStateEnum.isVideoMode(callingState)) {
                    Toast.makeText(context, "仅录制你的声音和图像", Toast.LENGTH_SHORT).show();
                }

                // post runs the first check at once; the runnable then schedules itself every
                // second.
                uiHandler.post(runnable);
            } else {
                Toast.makeText(context, "录制失败", Toast.LENGTH_SHORT).show();
            }
        }

        updateRecordTip();
    }

    /**
     * Set once free space falls to 10 MB or less; cleared whenever recording is toggled or
     * resetRecordTip runs.
     */
    private boolean recordWarning = false;
    /**
     * Free external storage is available blocks times block size, using the long getters from API
     * 18. At or below 10 * 1024 * 1024 = 10485760 bytes it stops rescheduling; otherwise it
     * re-posts itself after 1000 ms. release and resetRecordTip remove it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getBlockSizeLong() : sf.getBlockSize();
            long freeBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getAvailableBlocksLong() : sf.getAvailableBlocks();
            long size = freeBlocks * blockSize;
            if (size <= 10 * 1024 * 1024) {
                recordWarning = true;
                updateRecordTip();
            } else {
                uiHandler.postDelayed(runnable, 1000);
            }
        }
    };

    private void updateRecordTip() {
        if (CallStateEnum.isAudioMode(callingState)) {

        }

        if (CallStateEnum.isVideoMode(callingState)) {

        }
    }

    /**
     * Called when the SDK ends recording for lack of storage (event 1); stops the poll and clears
     * the warning.
     */
    public void resetRecordTip() {
        uiHandler.removeCallbacks(runnable);
        recordWarning = false;
        if (CallStateEnum.isAudioMode(callingState)) {

        }

        if (CallStateEnum.isVideoMode(callingState)) {

        }
    }

    /**
     * ************************************************** 音视频互切换
     * *****************************************************
     */

    // 通话过程中，视频切音频
    public void videoSwitchAudio() {
        // The state switches to AUDIO only after the SDK reports success; onVideoToAudio then
        // repeats AUDIO, which the same-state check ignores. On failure the state stays as it was.
        AVChatManager.getInstance().requestSwitchToAudio(new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                onCallStateChange(CallStateEnum.AUDIO);
                onVideoToAudio();
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    public void audioSwitchVideo() {
        // Enters OUTGOING_AUDIO_TO_VIDEO before sending; the peer's agree or reject arrives
        // through handleCallControl, which moves to VIDEO or back to AUDIO.
        onCallStateChange(CallStateEnum.OUTGOING_AUDIO_TO_VIDEO);
        AVChatManager.getInstance().requestSwitchToVideo(new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d("test", "requestSwitchToVideo onSuccess");
            }
            @Override
            public void onFailed(int code) {
                Logger.d("test", "requestSwitchToVideo onFailed" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.d("test", "requestSwitchToVideo onException" + throwable);
            }
        });
    }

    public void switchCamera() {
        AVChatManager.getInstance().switchCamera();
    }

    public void closeCamera() {
        // Flips local video by the local flag rather than the SDK state, so isClosedCamera has to
        // stay in step; onAudioToVideo and release reset it.
        if (!isClosedCamera) {
            AVChatManager.getInstance().muteLocalVideo(true);
            isClosedCamera = true;
        } else {
            AVChatManager.getInstance().muteLocalVideo(false);
            isClosedCamera = false;
        }
    }

    public void incomingAudioToVideo() {
        onCallStateChange(CallStateEnum.INCOMING_AUDIO_TO_VIDEO);
    }

    private void receiveAudioToVideo() {
            // Agrees to the peer's switch request; VIDEO is entered only after the SDK confirms.
            AVChatManager.getInstance().ackSwitchToVideo(true, new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    onAudioToVideo();
                }

                @Override
                public void onFailed(int code) {

                }

                @Override
                public void onException(Throwable throwable) {

                }
            });
    }

    public void onAudioToVideo() {
        // Entering video unmutes the local camera if it was muted, for example by closeCamera, and
        // clears the matching flag.
        onCallStateChange(CallStateEnum.VIDEO);
        if (AVChatManager.getInstance().isLocalVideoMuted()) {
            AVChatManager.getInstance().muteLocalVideo(false);
            isClosedCamera = false;
        }
    }



    public void onVideoToAudio() {
        onCallStateChange(CallStateEnum.AUDIO);
    }

    public void peerVideoOff() {

    }

    public void peerVideoOn() {

    }

    /*
     * 信令通道恢复，
     */
    public void resume() {
        cancelCallingNotifier();

        // Restores only after a pause; every pause sets hasOnpause again.
        if (hasOnpause) {
            // Each flag is set only when pause itself muted the device, so a mute the user had
            // applied before pause stays in place.
            if (needRestoreLocalVideo) {
                AVChatManager.getInstance().muteLocalVideo(false);
                needRestoreLocalVideo = false;
            }

            if (needRestoreLocalAudio) {
                AVChatManager.getInstance().muteLocalAudio(false);
                needRestoreLocalAudio = false;
            }

            hasOnpause = false;
        }
    }

    /*
     * 信令通道断开
     */
    private boolean needRestoreLocalVideo = false;
    private boolean needRestoreLocalAudio = false;

    /**
     * Mutes whichever of camera and microphone is live and records which ones it muted. A second
     * pause skips devices that are already muted, so the flags from the first pause survive.
     */
    public void pause() {
        // 关闭摄像头，关闭麦克风
        if (!AVChatManager.getInstance().isLocalVideoMuted()) {
            AVChatManager.getInstance().muteLocalVideo(true);
            needRestoreLocalVideo = true;
        }

        if (!AVChatManager.getInstance().isLocalAudioMuted()) {
            AVChatManager.getInstance().muteLocalAudio(true);
            needRestoreLocalAudio = true;
        }
        hasOnpause = true;

        activeCallingNotifier();
    }

    /**
     * ************************************************** interface
     * *****************************************************
     */

    public boolean canSwitchCamera() {
        return canSwitchCamera;
    }

    /**
     * Never returns KICK_OUT, AUDIO_SPEAKER or AUDIO_MUTE, because onCallStateChange does not
     * store them.
     */
    public CallStateEnum getCallingState() {
        return callingState;
    }

    public String getVideoAccount() {
        return videoAccount;
    }

    public void setVideoAccount(String videoAccount) {
        this.videoAccount = videoAccount;
    }

    public String getAccount() {
        return receiverId != null ? receiverId : null;
    }

    public long getTimeBase() {
        return timeBase;
    }

    /**
     * Setting 0 lets the next onCallEstablished take a fresh base.
     */
    public void setTimeBase(long timeBase) {
        this.timeBase = timeBase;
    }

    /**
     * Implemented by the owner to learn that a call is fully closed; release calls it unless
     * onHangup returned true.
     */
    public interface AVChatExitListener {
        void onExit();
    }

    // 通话状态回调监听 Start

    /*
    * CALL STATE change listener
    */
    AVChatStateObserver chatStateObserver = new AVChatStateObserver() {
        @Override
        public void onJoinedChannel(int code, String audioFile, String videoFile) {
            // Only a non-success join code closes the session, through the code table in
            // handleWithConnectServerResult.
            handleWithConnectServerResult(code);
            Logger.i("test", "onJoinedChannel s:" + audioFile + ",s1=" + videoFile);
        }

        @Override
        public void onLeaveChannel() {
        }

        @Override
        public void onUserJoined(String account) {
            Logger.d("test", "onUserJoin -> " + account);
        }

        @Override
        public void onUserLeave(String account, int event) {
            Logger.i("test", "onUserLeave  s= " + account + ",i=" + event);
            // Any remote user leaving ends the call as a local hang-up with exit code 2 (status
            // 82), sending the SDK hang-up as well.
            hangUp(2);
        }

        @Override
        public void onProtocolIncompatible(int status) {

        }

        @Override
        public void onDisconnectServer() {
            // Losing the server closes with exit code 8, which gets the network-error toast.
            closeSessions(8);
        }

        @Override
        public void onCallEstablished() {
            Logger.d("test", "onCallEstablished");
            // Only the first established call sets the base, since this class never resets it to
            // 0.
            if (getTimeBase() == 0) {
                setTimeBase(SystemClock.elapsedRealtime());
            }

            // Relies on setChatState having been called for this call; otherwise the stored value
            // decides and may select VIDEO.
            if (state == AVChatType.AUDIO.getValue()) {
                onCallStateChange(CallStateEnum.AUDIO);
            } else {
                onCallStateChange(CallStateEnum.VIDEO);
            }

            // From here hangUp() uses exit code 2, and a peer hang-up is reported as 0 instead of
            // 1.
            isCallEstablished = true;

            // 延迟一秒回调接通通知
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Null for incoming calls and when release already ran, so nothing is sent in
                    // those cases.
                    if (callSuccNotify != null) {
                        callSuccNotify.setCallWait((int)((System.currentTimeMillis() - callTimeTick) / 1000 - 1));
                        mAVChatListener.onCallSuccNotify(callSuccNotify);
                        callSuccNotify = null;
                    }
                }
            }, 1000);
        }

        @Override
        public void onFirstVideoFrameAvailable(String account) {

        }

        @Override
        public void onVideoFrameResolutionChanged(String account, int width, int height, int rotate) {

        }

        @Override
        public void onVideoFpsReported(String account, int fps) {

        }

        @Override
        public void onNetworkQuality(String account, int quality) {

        }

        @Override
        public void onTakeSnapshotResult(String account, boolean success, String file) {
            Logger.d("test", "onTakeSnapshotResult -> " + account + ",b=" + success + ",s1=" + file);
        }

        @Override
        public void onConnectionTypeChanged(int netType) {
            Logger.i("test", "onConnectionTypeChanged i : " + netType);
        }

        @Override
        public void onFirstVideoFrameRendered(String s) {

        }

        @Override
        public int onVideoFrameFilter(AVChatVideoFrame frame) {
            return 0;
        }

        @Override
        public int onAudioFrameFilter(AVChatAudioFrame frame) {
            return 0;
        }

        @Override
        public void onLocalRecordEnd(String[] files, int event) {
            // The toast text follows event (0 means a normal end, any other value means low
            // storage) and names the folder of the first file; with no files, only event 1 gets
            // the low-storage text.
            if (files != null && files.length > 0) {
                String firstFile = files[0];
                String firstFilePath = new File(firstFile).getParent();
                String tipString = "";
                if (event == 0) {
                    tipString = "录制已结束";
                } else {
                    tipString = "你的手机内存不足, 录制已结束";
                }

                if (!TextUtils.isEmpty(firstFilePath)) {
                    tipString += ", 录制文件已保存至：" + firstFilePath;
                }
                Toast.makeText(AppConfig.getContext(), tipString, Toast.LENGTH_SHORT).show();
            } else {
                if (event == 1) {
                    Toast.makeText(AppConfig.getContext(), "你的手机内存不足, 录制已结束.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppConfig.getContext(), "录制已结束.", Toast.LENGTH_SHORT).show();
                }
            }

            // Only event 1 stops the storage poll and clears the warning.
            if (event == 1) {
                // 重置录制显示状态
                resetRecordTip();
            }
        }

        @Override
        public void onDeviceEvent(int code, String desc) {
            Logger.i("test", "onDeviceEvent i : " + code + ",s : " + desc);
        }
    };

    Observer<AVChatCalleeAckEvent> callAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            // Every callee answer stops the ring first. Busy plays a busy tone and closes with 6
            // (status 83); reject closes with 1, which plays the reject tone before release; agree
            // marks media ready only if the callee's device is ready, otherwise closes with 15.
            AVChatSoundPlayer.instance(AppConfig.getContext()).stop();
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                AVChatSoundPlayer.instance(AppConfig.getContext()).play(AVChatSoundPlayer.RingerTypeEnum.PEER_BUSY);
                closeSessions(6);
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                closeSessions(1);
            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                if (ackInfo.isDeviceReady()) {
                    isCallEstablish.set(true);
                    canSwitchCamera = true;
                } else {
                    Toast.makeText(AppConfig.getContext(), R.string.avchat_device_no_ready, Toast.LENGTH_SHORT).show();
                    closeSessions(15);
                }
            }
        }
    };

    Observer<AVChatTimeOutEvent> timeoutObserver = new Observer<AVChatTimeOutEvent>() {
        @Override
        public void onEvent(AVChatTimeOutEvent event) {
            // A network-broken timeout closes with 8; every other timeout closes with 19 (status
            // 86). An incoming timeout also calls the missed-call hook, and the tone stops after
            // closing.
            if (event == AVChatTimeOutEvent.NET_BROKEN_TIMEOUT) {
                closeSessions(8);
            } else {
                closeSessions(19);
            }
            if (event == AVChatTimeOutEvent.INCOMING_TIMEOUT) {
                activeMissCallNotifier();
            }
            AVChatSoundPlayer.instance(AppConfig.getContext()).stop();
        }

    };

    Observer<Integer> autoHangUpForLocalPhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer event) {
            // A local phone call ending the chat closes with 21, which shows the local-busy toast
            // and maps to status 85.
            AVChatSoundPlayer.instance(AppConfig.getContext()).stop();
            closeSessions(21);
        }
    };

    Observer<AVChatControlEvent> callControlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent netCallControlNotification) {
            handleCallControl(netCallControlNotification);
        }
    };

    Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent avChatHangUpInfo) {
            AVChatSoundPlayer.instance(AppConfig.getContext()).stop();
            cancelCallingNotifier();
            // A peer hang-up before establishment counts as a reject (exit 1), which on an
            // outgoing call plays the reject tone; after establishment it is exit 0 (status 80).
            if (isCallEstablished) {
                closeSessions(0);
            } else {
                closeSessions(1);
            }
        }
    };

    Observer<AVChatOnlineAckEvent> onlineAckObserver = new Observer<AVChatOnlineAckEvent>() {
        @Override
        public void onEvent(AVChatOnlineAckEvent ackInfo) {
            // Another client of the callee answered or declined. Android acks (type 1) are
            // ignored; Web (16) and Windows (4) get a toast naming the client and the choice;
            // other types close without a toast. Every non-Android ack closes with -1.
            AVChatSoundPlayer.instance(AppConfig.getContext()).stop();
            // 客户端类型：1 Android，4 Windows，16 Web
            if (ackInfo.getClientType() != 1) {
                String client = null;
                switch (ackInfo.getClientType()) {
                    case 16:
                        client = "Web";

                        break;
                    case 4:
                        client = "Windows";
                        break;
                    default:
                        break;
                }
                if (client != null) {
                    String option = "";
                    if (ackInfo.getEvent() == AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE) {
                        option = "接听！";
                    } else {
                        option = "拒绝！";
                    }
                    String tip = "通话已在" + client + "端被" + option;
                    Toast.makeText(AppConfig.getContext(), tip, Toast.LENGTH_SHORT).show();
                }
                closeSessions(-1);
            }
        }
    };

}
