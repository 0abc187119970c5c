/*
 * Drives NIM login and call control as one shared object that owns an AVChatController. login
 * sends the request through AuthService, reports progress to an IAspectResult (onBefore, then
 * onEvent or onError, and onEnd on every path), and registers observers that kick other clients
 * and turn a no-auto-login status into a kick-out. Incoming calls arrive through an observer
 * registered with registerAVChatIncomingCallObserver and go to the controller after a network
 * check; UI actions come in through chatEvent, which dispatches to the controller. The listener
 * setters and getCallingState simply forward to the controller.
 */
package com.dalriria.netease.nim.neteaselib.controller;

import android.content.Context;
import android.widget.Toast;

import com.norvilia.withme.R;
import com.dalriria.netease.nim.neteaselib.avchat.AVChatController;
import com.dalriria.netease.nim.neteaselib.avchat.AVChatListener;
import com.dalriria.netease.nim.neteaselib.avchat.AVChatProfile;
import com.dalriria.netease.nim.neteaselib.avchat.constant.CallStateEnum;
import com.dalriria.netease.nim.neteaselib.config.AppConfig;
import com.dalriria.netease.nim.neteaselib.dataprovider.DataCache;
import com.dalriria.netease.nim.neteaselib.dataprovider.preference.Preferences;
import com.dalriria.netease.nim.neteaselib.dataprovider.preference.UserPreferences;
import com.dalriria.netease.nim.neteaselib.model.ChatEventType;
import com.dalriria.netease.nim.neteaselib.model.IAspectResult;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.dalriria.uikit.log.Logger;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.List;

public class NIMController {

    private static NIMController instance;
    /**
     * Holds the pending login so abortLogin can cancel it; onLoginDone and onKickOut set it back
     * to null.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    private AVChatController mAVChatController;

    /**
     * Replaced on every login call and may be null, so each use is guarded.
     */
    private IAspectResult mLoginAspectListener;

    private NIMController(Context context) {
        mAVChatController = new AVChatController(context);
    }


    private static final String TAG = NIMController.class.getSimpleName();

    /**
     * Locks on the class on every call; the first call passes AppConfig.getContext() to the
     * AVChatController, which is null if setContext has not run yet.
     */
    public static NIMController getInstance() {
        synchronized (NIMController.class) {
            if (instance == null) {
                instance = new NIMController(AppConfig.getContext());
            }
        }
        return instance;
    }

    public AVChatController getAVChatController() {
        return mAVChatController;
    }


    /**
     * Pass true to start receiving incoming calls and false to stop; the same final observer
     * instance is passed both times so unregistering matches the earlier registration.
     */
    public void registerAVChatIncomingCallObserver(boolean register) {
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, register);

    }

    /**
     * The chatting flag is set before inComingCalling checks the network, so it is already true
     * even when that check returns early.
     */
    private final Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
        @Override
        public void onEvent(AVChatData data) {
            Logger.e("test", "Extra Message->" + data.getExtra());
            AVChatProfile.getInstance().setAVChatting(true);
            inComingCalling(data);
        }
    };

    /**
     * With an empty account or token (per StringUtil.isEmptyCs) no request is made and the
     * listener receives only onEnd, without onBefore.
     */
    public void login(final String account, final String token, final IAspectResult result) {
        setLoginAspectListener(result);
        Logger.i("test", "netease login: account=" + account);
        if (!StringUtil.isEmptyCs(account) && !StringUtil.isEmptyCs(token)) {
            if (null != mLoginAspectListener) {
                mLoginAspectListener.onBefore();
            }
            // The request runs asynchronously; the future is kept in loginRequest before its
            // callback is attached.
            loginRequest = NIMClient.getService(AuthService.class).login(
                    new LoginInfo(account, token));
            loginRequest.setCallback(new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    Logger.i("test", "netease login success");
                    // On success the account is cached and saved to Preferences with the token,
                    // the notification toggle is applied, and a status config is stored only if
                    // none exists yet.
                    DataCache.setAccount(account);
                    saveLoginInfo(account, token);
                    // 初始化消息提醒
                    NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                    // 初始化免打扰
                    if (UserPreferences.getStatusConfig() == null) {
                        UserPreferences.setStatusConfig(DataCache.getNotificationConfig());
                    }
                    if (null != mLoginAspectListener) {
                        // onEvent gets a new LoginInfo built from the arguments, not the param
                        // returned by the service.
                        mLoginAspectListener.onEvent(new LoginInfo(account, token));
                    }
                    onLoginDone();
                }

                @Override
                public void onFailed(int code) {
                    Logger.d("test", "netease login fail:" + code);
                    if (null != mLoginAspectListener) {
                        // Codes 302 and 404 map to the wrong-account-or-password string; every
                        // other code maps to the generic login-failure string.
                        if (302 == code || 404 == code) {
                            mLoginAspectListener.onError(null, AppConfig.getContext().getString(R.string.mistake_account_password));
                        } else {
                            mLoginAspectListener.onError(null, AppConfig.getContext().getString(R.string.login_fail));
                        }
                    }
                    // Failure and exception paths both clear DataCache before onLoginDone, so no
                    // account from this attempt stays cached.
                    DataCache.clear();
                    onLoginDone();
                }

                @Override
                public void onException(Throwable throwable) {
                    Logger.d("test", "netease login: onException=" + throwable);
                    if (null != mLoginAspectListener) {
                        // The exception path passes the throwable with an empty message string.
                        mLoginAspectListener.onError(throwable, "");
                    }
                    DataCache.clear();
                    onLoginDone();
                }
            });

            // Issued right after the login request without waiting for its result; the supplied
            // OnlineClient only logs from its getters and returns null or 0.
            NIMClient.getService(AuthService.class).kickOtherClient(new OnlineClient() {
                @Override
                public String getOs() {
                    Logger.i("test", "kickOtherClient -> " + "getOs");
                    return null;
                }

                @Override
                public int getClientType() {
                    Logger.i("test", "kickOtherClient -> " + "getClientType");
                    return 0;
                }

                @Override
                public int getLoginTime() {
                    Logger.i("test", "kickOtherClient -> " + "getLoginTime");
                    return 0;
                }

                @Override
                public String getClientIp() {
                    Logger.i("test", "kickOtherClient -> " + "getClientIp");
                    return null;
                }
            });

            // Both observers are registered again on every login call that has a non-empty account
            // and token.
            NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, true);
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
        } else {
            onLoginDone();
        }
    }

    /**
     * Logs out and sends onEnd even when no login is pending.
     */
    public void abortLogin() {
        if (loginRequest != null) {
            loginRequest.abort();
        }
        NIMClient.getService(AuthService.class).logout();
        onLoginDone();
    }

    /**
     * The status code is not used; kick-out clears the pending login, marks DataCache as kicked
     * out and pushes KICK_OUT to the call controller.
     */
    private void onKickOut(StatusCode code) {
        loginRequest = null;
        DataCache.setKickOut(true);
        mAVChatController.onCallStateChange(CallStateEnum.KICK_OUT);
    }

    /**
     * Common exit for every login path, so the listener's onEnd runs once per login, abort or
     * rejected input.
     */
    private void onLoginDone() {
        loginRequest = null;
        if (mLoginAspectListener != null) {
            mLoginAspectListener.onEnd();
        }
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    public void setLoginAspectListener(IAspectResult loginAspectListener) {
        this.mLoginAspectListener = loginAspectListener;
    }


    /**
     * When offline the call is dropped with a toast and the controller is never told about it.
     */
    private void inComingCalling(AVChatData data) {
        if (!NetWorkUtil.isNetworkConnected(AppConfig.getContext())) {
            Toast.makeText(AppConfig.getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        mAVChatController.inComingCalling(data);
    }

    /**
     * 处理事件方法. Offline, only hang-up and refuse still run, so a call can always be ended.
     */
    public void chatEvent(ChatEventType eventType, Object... args) {
        if (eventType != ChatEventType.AUDIO_HANGUP && eventType != ChatEventType.REFUSE
                && !NetWorkUtil.isNetworkConnected(AppConfig.getContext())) {
            Toast.makeText(AppConfig.getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (eventType) {
            case AUDIO_HANGUP:
                mAVChatController.hangUp();
                break;
            case REFUSE:
                mAVChatController.refuse();
                break;
            case RECEIVE:
                mAVChatController.receive();
                break;
            case TOGGLE_MUTE:
                if (null != args && args.length > 0 && args[0] instanceof Boolean) {
                    mAVChatController.setMute((Boolean) args[0]);
                } else {
                    mAVChatController.toggleMute();
                }
                break;
            case TOGGLE_SPEAKER:
                if (null != args && args.length > 0 && args[0] instanceof Boolean) {
                    mAVChatController.setSpeaker((Boolean) args[0]);
                } else {
                    mAVChatController.toggleSpeaker();
                }
                break;
            case AUDIO_SWITCH_VIDEO:
                mAVChatController.audioSwitchVideo();
                break;
            case TOGGLE_RECORD:
                mAVChatController.toggleRecord();
                break;
            case OUTGOING:
                mAVChatController.outGoingCalling((VoiceExtra) args[0], (VoiceExtra) args[1], AVChatType.AUDIO);
                break;
            default:
        }
    }

    /**
     * A null or empty list does nothing; otherwise a kick is requested for each reported client
     * and every result callback is empty.
     */
    Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            if (onlineClients != null && onlineClients.size() > 0) {
                for (OnlineClient onlineClient : onlineClients) {
                    NIMClient.getService(AuthService.class).kickOtherClient(onlineClient).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {
                        }
                    });
                }
            }
        }
    };


    /**
     * Acts only when the code reports that the SDK will not log in again by itself; password error
     * and other such codes differ only in the log line and both end in onKickOut.
     */
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code.wontAutoLogin()) {
                if (code == StatusCode.PWD_ERROR) {
                    Logger.i("test", "user password error");
                } else {
                    Logger.i("test", "Kicked!");
                }

                onKickOut(code);
            }
        }
    };

    /**
     * 设置音频监听器
     */
    public void setAVChatListener(AVChatListener avChatListener) {
        mAVChatController.setAVChatListener(avChatListener);
    }

    public void setAVChatExitListener(AVChatController.AVChatExitListener AVChatExitListener) {
        mAVChatController.setAVChatExitListener(AVChatExitListener);
    }

    /**
     * 返回当前状态
     */
    public CallStateEnum getCallingState() {
        return mAVChatController.getCallingState();
    }
}
