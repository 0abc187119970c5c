/*
 * Wraps the NetEase NIM SDK behind one lazily created singleton that configures the SDK, logs in
 * and out, fetches user profiles and forwards audio-call control to NIMController. The fluent
 * setters ofEnvType, ofUserInfo and ofOptions store the context, credentials and notification
 * settings that prepare later reads to build LoginInfo and SDKOptions for NIMClient.init.
 * ofEnvType has to run before prepare, creator or inMainProcess, because each of them reads
 * mContext. creator then registers the observers, parser and message filter, but only in the app's
 * main process. The call-state queries and AV methods below simply delegate to NIMController and
 * its AVChatController.
 */
package com.dalriria.netease.nim.neteaselib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalriria.netease.nim.neteaselib.avchat.AVChatController;
import com.dalriria.netease.nim.neteaselib.avchat.AVChatListener;
import com.dalriria.netease.nim.neteaselib.avchat.constant.CallStateEnum;
import com.dalriria.netease.nim.neteaselib.config.AppConfig;
import com.dalriria.netease.nim.neteaselib.controller.LoginSyncDataStatusObserver;
import com.dalriria.netease.nim.neteaselib.controller.NIMController;
import com.dalriria.netease.nim.neteaselib.dataprovider.DataCache;
import com.dalriria.netease.nim.neteaselib.dataprovider.preference.Preferences;
import com.dalriria.netease.nim.neteaselib.dataprovider.preference.UserPreferences;
import com.dalriria.netease.nim.neteaselib.model.ChatEventType;
import com.dalriria.netease.nim.neteaselib.model.IAspectResult;
import com.dalriria.netease.nim.neteaselib.session.extension.CustomAttachParser;
import com.norvilia.withme.R;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.dalriria.uikit.log.Logger;
import com.dalriria.netease.nim.neteaselib.utils.sys.SystemUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NIMManager {
    /**
     * Created on first use by getInstance and returned by each fluent setter, so chained calls all
     * work on this one object.
     */
    private static NIMManager instance = null;

    private Context mContext;
    private String userName;
    private String token;
    /**
     * Environment selector read by getOptions and isDebug: 2 picks the production key, 1 the test
     * key, and any other value the development key.
     */
    private int mEnvType;
    private Class<? extends Activity> notifyJump2Activity;
    private int smallIconId;
    private String notifyRingUrl;

    /**
     * Pending profile fetches keyed by account. Every callback that arrives while a fetch for that
     * account is still in flight is appended here, so the whole list can be answered by one
     * response.
     */
    private Map<String, List<RequestCallback<NimUserInfo>>> requestUserInfoMap = new ConcurrentHashMap<>();
    private boolean debug = true;

    private NIMManager() {

    }

    /**
     * The lock covers only creation, so concurrent first calls still yield a single instance.
     */
    public static NIMManager getInstance() {
        synchronized (NIMManager.class) {
            if (instance == null) {
                instance = new NIMManager();
            }
        }
        return instance;
    }

    public boolean inMainProcess() {
        // Compares the package name with the current process name, because the SDK can also start
        // the app in helper processes where UI and observers should not be set up.
        return mContext.getPackageName().equals(SystemUtil.getProcessName(mContext));
    }

    /**
     * ************************************* 初始化 **************************************
     */


    public void prepare() {
        // Credentials come from getLoginInfo and may be null. Options come from getOptions, which
        // also reads the fields set by ofEnvType and ofOptions.
        NIMClient.init(mContext, getLoginInfo(), getOptions());
    }

    public void creator() {
        // Outside the main process only a toast is shown and nothing is registered.
        if (!inMainProcess()) {
            Toast.makeText(mContext, R.string.not_main_process, Toast.LENGTH_SHORT).show();
        } else {
            LoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(true);

            // 注册自定义消息附件解析器
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoUpdateObserver, true);

            registerIMMessageFilter();

            NIMClient.toggleNotification(true);

            NIMController.getInstance().registerAVChatIncomingCallObserver(true);
        }
    }

    public void destroy() {
        // Hangs up any audio call and aborts login before the caches and preferences are wiped, so
        // no call or login state survives the logout.
        NIMController.getInstance().chatEvent(ChatEventType.AUDIO_HANGUP);
        NIMController.getInstance().abortLogin();
        DataCache.clear();
        Preferences.clear();

        // With both fields nulled, a later getLoginInfo can only fall back to whatever Preferences
        // still holds.
        token = null;
        userName = null;
    }

    /**
     * Reads only the locally cached profiles and logs each one. Nothing is returned to the caller.
     */
    public void getAllUserInfo(){
        // 获取所有用户资料
        List<NimUserInfo> users = NIMClient.getService(UserService.class).getAllUserInfo();
        Logger.i("test", "getAllUserInfo:users=" + users);
        if(users != null){
            for(NimUserInfo info : users){
                Logger.i("test", "getAllUserInfo:info=" + info.toString());
            }
        }
    }

    public void getUserInfoFromRemote(final String account, final RequestCallback<NimUserInfo> callback){
        // An empty account is ignored and no callback is invoked.
        if(!TextUtils.isEmpty(account)){
            // If a fetch for this account is already pending, the callback joins its list. For
            // example, two calls for "a" before the reply trigger one fetchUserInfo and both
            // callbacks are answered. A null callback is not stored.
            if(requestUserInfoMap.containsKey(account)){
                if(callback != null){
                    requestUserInfoMap.get(account).add(callback);
                }
            }else{
                List<RequestCallback<NimUserInfo>> requestCallbacks = new ArrayList<RequestCallback<NimUserInfo>>();
                if(callback != null){
                    requestCallbacks.add(callback);
                }
                // The list is stored before the fetch starts, so calls made while the request is
                // pending find the key and do not start a second fetch.
                requestUserInfoMap.put(account, requestCallbacks);

                List<String> accounts = new ArrayList<String>(1);
                accounts.add(account);
                // 查询需要刷新的用户资料
                NIMClient.getService(UserService.class).fetchUserInfo(accounts)
                        .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                            @Override
                            public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
                                // An exception goes to every waiting callback. The entry is then
                                // removed so the next call for this account fetches again.
                                if(exception != null){
                                    for(RequestCallback<NimUserInfo> rc : requestUserInfoMap.get(account)){
                                        rc.onException(exception);
                                    }
                                    requestUserInfoMap.remove(account);
                                }else{
                                    NimUserInfo user = null;
                                    // A success code with a null or empty list still reports
                                    // success, but with a null user.
                                    if(code == ResponseCode.RES_SUCCESS && users != null && !users.isEmpty()){
                                        user = users.get(0);
                                        Logger.d("test", "netease getUserInfoFromRemote: user=" + user.toString());
                                    }
                                    // 通知所有等待该账号资料的回调
                                    for(RequestCallback<NimUserInfo> rc : requestUserInfoMap.get(account)){
                                        if(code == ResponseCode.RES_SUCCESS){
                                            rc.onSuccess(user);
                                        }else{
                                            rc.onFailed(code);
                                        }
                                    }
                                    // Removing the entry after notifying lets the next request for
                                    // this account start a fresh fetch instead of joining a
                                    // finished one.
                                    requestUserInfoMap.remove(account);
                                }
                            }
                        });
            }
        }
    }

    public void login(String userName, String token, final IAspectResult aspectResult) {
        // Clears the kick-out flag first, so a later checkLogin will attempt a login again.
        DataCache.setKickOut(false);
        NIMController.getInstance().login(userName, token, aspectResult);
    }

    public void checkLogin(String userName, String token, final IAspectResult aspectResult){
        // After a kick-out no automatic login happens; the caller is only told the attempt has
        // ended through onEnd.
        if(!DataCache.isKickOut()){
            login(userName, token, aspectResult);
        }
        else if(aspectResult != null){
            aspectResult.onEnd();
        }
    }


    /**
     * Prefers the credentials set by ofUserInfo and otherwise falls back to the saved preferences,
     * copying them into the fields. It returns null when neither source has both an account and a
     * token.
     */
    private LoginInfo getLoginInfo() {

        LoginInfo info = null;
        if (!StringUtil.isEmptyCs(userName) && !StringUtil.isEmptyCs(token)) {
            DataCache.setAccount(userName);
            info = new LoginInfo(userName, token);
        } else if (!StringUtil.isEmptyCs(Preferences.getUserAccount())
                && !StringUtil.isEmptyCs(Preferences.getUserToken())) {
            userName = Preferences.getUserAccount();
            token = Preferences.getUserToken();

            DataCache.setAccount(userName);
            info = new LoginInfo(userName, token);
        }
        return info;
    }

    /**
     * Keeps the credentials in memory for getLoginInfo and also persists them, so a later start
     * can log in from Preferences.
     */
    public NIMManager ofUserInfo(String userName, String token) {
        this.userName = userName;
        this.token = token;

        saveLoginInfo(this.userName, this.token);
        return instance;
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Every helper that needs a Context is seeded here. This call therefore has to come before
     * prepare, creator or any SDK use.
     */
    public NIMManager ofEnvType(Context context, int envType) {
        mEnvType = envType;
        mContext = context;

        AppConfig.setContext(mContext);
        DataCache.setContext(mContext);

        Logger.init(mContext.getPackageName(), Log.ERROR);

        ScreenUtils.init(mContext);

        return instance;
    }

    public boolean isDebug(){
        // The result is true unless debug has been turned off and the environment is production.
        // For example, debug=false with env 2 gives false, and debug=false with env 1 gives true.
        return (debug || (mEnvType != 2));
    }

    public void setDebug(boolean isDebug){
        debug = isDebug;
    }

    /**
     * These values are only read when getOptions runs, so this call has to happen before prepare
     * to take effect.
     */
    public NIMManager ofOptions(Class<? extends Activity> notifyJump2Activity, int smallIconId, String ringUrl) {
        this.notifyJump2Activity = notifyJump2Activity;
        this.smallIconId = smallIconId;
        notifyRingUrl = ringUrl;
        return instance;
    }

    private SDKOptions getOptions() {
        SDKOptions options = new SDKOptions();

        // 按环境选择 appKey：2 为正式环境，1 为测试环境，其余为开发环境
        if (mEnvType == 2) {
            options.appKey = "YOUR_PRODUCTION_APP_KEY";
        }
        else if (mEnvType == 1) {
            options.appKey = "YOUR_TEST_APP_KEY";
        }else{
            options.appKey = "YOUR_DEVELOPMENT_APP_KEY";
        }
        Log.i("test", "mEnvType=" + mEnvType + ", appKey=" + options.appKey);

        // One config object is shared by the SDK options, DataCache and UserPreferences, so later
        // reads from those stores see the same notification settings.
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();

        if (config == null) {
            config = new StatusBarNotificationConfig();
        }

        // 点击通知需要跳转到的界面
        config.notificationEntrance = notifyJump2Activity;
        config.notificationSmallIconId = smallIconId;

        // 通知铃声的uri字符串
        config.notificationSound = notifyRingUrl;
        // The LED blinks green, on for 1000 ms and off for 1500 ms.
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        options.statusBarNotificationConfig = config;
        DataCache.setNotificationConfig(config);
        UserPreferences.setStatusConfig(config);

        // 配置保存图片，文件，log等数据的目录
        String sdkPath = Environment.getExternalStorageDirectory() + "/" + mContext.getPackageName() + "/nim";
        options.sdkStorageRootPath = sdkPath;

        // 配置数据库加密秘钥
        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // 配置附件缩略图的尺寸大小
        options.thumbnailSize = ScreenUtils.getImageMaxEdge();

        // 用户信息提供者
        options.userInfoProvider = infoProvider;

        // 通知栏自定义提示文案
        options.messageNotifierCustomization = messageNotifierCustomization;

        return options;
    }


    /**
     * Registered in creator to receive profile-update events.
     */
    private Observer<List<NimUserInfo>> userInfoUpdateObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            if (users != null && !users.isEmpty()) {
            }
        }
    };

    /**
     * Passed to the SDK in getOptions. Every method except getDefaultIconResId and getTeamIcon
     * returns null.
     */
    private UserInfoProvider infoProvider = new UserInfoProvider() {

        @Override
        public UserInfo getUserInfo(String account) {
            return null;
        }

        @Override
        public int getDefaultIconResId() {
            return R.drawable.avatar_def;
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            // Every team gets the same group avatar. A bitmap is returned only when that resource
            // decodes to a BitmapDrawable; otherwise null.
            Drawable drawable = AppConfig.getContext().getResources().getDrawable(
                    R.drawable.nim_avatar_group);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            return null;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            return null;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            return null;
        }
    };

    private MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null;// 采用SDK默认文案
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }
    };

    // 忽略群头像变更通知和音视频通话记录消息
    private void registerIMMessageFilter() {
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {
                // A team update is dropped as soon as any updated field is ICON. For example, a
                // change to both name and icon is ignored, while a change to the name alone is
                // kept.
                if (message.getAttachment() instanceof UpdateTeamAttachment) {
                    Map<TeamFieldEnum, Object> content = ((UpdateTeamAttachment) message.getAttachment()).getUpdatedFields();
                    for (Map.Entry<TeamFieldEnum, Object> field : content.entrySet()) {
                        if (field.getKey() == TeamFieldEnum.ICON) {
                            return true;
                        }
                    }
                } else if (message.getAttachment() instanceof AVChatAttachment) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Passes the event and any arguments straight to NIMController, which interprets them.
     */
    public void chatEvent(ChatEventType event, Object... args){
        NIMController.getInstance().chatEvent(event, args);
    }

    public void setAVChatListener(AVChatListener listener){
        NIMController.getInstance().setAVChatListener(listener);
    }

    public void setAVChatExitListener(AVChatController.AVChatExitListener listener){
        NIMController.getInstance().setAVChatExitListener(listener);
    }

    /**
     * Returns whatever the AV chat controller reports from its own initialize call.
     */
    public boolean initialize(){

         return NIMController.getInstance().getAVChatController().initialize();
    }

    public void unInitialize(){
        NIMController.getInstance().getAVChatController().unInitialize();
    }

    public void resume() {
        NIMController.getInstance().getAVChatController().resume();
    }

    public void pause() {
        NIMController.getInstance().getAVChatController().pause();
    }

    public void setChatState(int state){
        NIMController.getInstance().getAVChatController().setChatState(state);
    }

    /**
     * Counts as outgoing both while dialing and while the audio link is connecting.
     */
    public boolean isOutGoing(){
        return  NIMController.getInstance().getCallingState() == CallStateEnum.OUTGOING_AUDIO_CALLING
                || NIMController.getInstance().getCallingState() == CallStateEnum.AUDIO_CONNECTING;
    }

    public boolean isCominInCall(){
        return  NIMController.getInstance().getCallingState() == CallStateEnum.INCOMING_AUDIO_CALLING;
    }

    public boolean isChatting(){
        return NIMController.getInstance().getCallingState() == CallStateEnum.AUDIO;
    }

}
