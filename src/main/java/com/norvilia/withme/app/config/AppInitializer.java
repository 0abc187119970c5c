/*
 * Runs the app's one-time start-up in a fixed order and keeps the results in static fields read
 * across the app. It first records the context, start time, version name and code, channel and
 * debuggable flag. It then starts the crash handler and UI helpers and wires the database library
 * to the app's session and current user. Last it sets up requests, the social account, the NIM
 * call SDK and the daily alarm. Code that reads these fields before init sees null appContext,
 * empty strings and zeros.
 */
package com.norvilia.withme.app.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvilia.dblib.android.Init;
import com.norvilia.dblib.config.DbConfig;
import com.norvilia.dblib.config.DbLibOptions;
import com.norvilia.dblib.config.UidProvider;
import com.dalriria.netease.nim.neteaselib.NIMManager;
import com.norvilia.social.account.SocialAccount;
import com.norvilia.social.account.SocialAccountHolder;
import com.norvilia.withme.R;
import com.norvilia.withme.app.CrashHandler;
import com.norvilia.withme.base.BaseApplication;
import com.norvilia.withme.module.app.imageloader.ImageLoaderHelper;
import com.norvilia.withme.module.telchat.call.TelChatCallActivity;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.request.RequestManager;
import com.norvilia.withme.utils.AlarmScheduler;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.ToastUtil;

/**
 * App-wide set-up, run once from BaseApplication.onCreate, and the app's version facts.
 */
public class AppInitializer {

    public static Context appContext;
    public static String version = "";
    public static int versionCode;
    /**
     * The market channel, from the manifest meta-data UMENG_CHANNEL ("" when absent).
     */
    public static String channel = "";
    public static String fullVersionName = "";
    /**
     * When the app process started (init), in ms.
     */
    public static long launchTime;

    private static boolean testEnv;

    /**
     * A debuggable build counts as the test environment.
     */
    public static boolean isTestEnv() {
        return testEnv;
    }

    public static void init(Application application) {
        // appContext and the version facts come first: the database upgrade below reads them.
        appContext = application;
        launchTime = System.currentTimeMillis();
        PackageManager pm = application.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(application.getPackageName(), 0);
            version = info.versionName;
            versionCode = info.versionCode;
            ApplicationInfo appInfo = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data values may come back as numbers, so String.valueOf turns whatever
            // is stored into text. A missing key leaves channel as "".
            if (appInfo.metaData != null && appInfo.metaData.get("UMENG_CHANNEL") != null) {
                channel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, version, versionCode and channel keep their defaults
            // and start-up carries on.
            e.printStackTrace();
        }
        testEnv = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Example: version "2.3.0", code 230 and no channel give "2.3.0_230_".
        fullVersionName = version + "_" + versionCode + "_" + channel;

        CrashHandler.getInstance().init(application);
        ScreenUtils.init(application);
        ToastUtil.setContext(application);
        ImageLoaderHelper.initImageLoader(application);

        // One database: the db helpers read DbConfig's session, which is the upgraded "with_me-db".
        DbConfig.setOptions(new DbLibOptions().setUidProvider(new UidProvider() {
            @Override
            public String getUid() {
                // Read on every call, so the database library always sees the user id UserStore
                // holds at that moment.
                return UserStore.getUserId();
            }
        }));
        DbConfig.setDaoSession(BaseApplication.getDaoSession(application));
        // Chosen once here. If UserStore reports the initial update finished, new rows default to
        // UNREAD, otherwise to READED. Nothing in this code resets it later.
        Init.DEFAULT_READ_STATUS = UserStore.isInitUpdateFinished() ? Init.UNREAD : Init.READED;
        RequestManager.init(application);
        AngelStore.init(application);

        // The platform ids are this build's placeholders: the sign-in SDKs here are stand-ins.
        SocialAccountHolder.setAccount(new SocialAccount() {
            @Override
            public String getAppId() {
                return "YOUR_QQ_APP_ID";
            }

            @Override
            public String getAppKey() {
                return "YOUR_WEIXIN_APP_ID";
            }

            @Override
            public String getAppSecret() {
                return "YOUR_WEIBO_APP_KEY";
            }
        });

        // Env type is 1 for debuggable builds and 2 otherwise. The call activity and icon are
        // handed to NIMManager before prepare and creator run.
        NIMManager.getInstance().ofEnvType(application, testEnv ? 1 : 2)
                .ofOptions(TelChatCallActivity.class, R.drawable.ic_start_launcher, null);
        NIMManager.getInstance().prepare();
        NIMManager.getInstance().creator();
        // The call hub hears NIM from the start, so an incoming call opens the call screen.
        VoiceCallManager.getInstance().initialize2();

        // Runs on every process start, so the daily alarm is scheduled again at each launch.
        AlarmScheduler.scheduleDailyAlarm(application);
    }
}
