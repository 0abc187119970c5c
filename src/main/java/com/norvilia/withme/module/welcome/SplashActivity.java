/*
 * Launch screen that decides where the user goes after a minimum display time. onCreate drops a
 * repeated launcher start, records analytics and the start time, then runs a chain. Storage
 * permission comes first and is mandatory, then location permission, where any outcome continues,
 * then goNextPage. Logged-in users reach HomePageActivity once both a delay and a contacts import
 * finish, or HistoryLoadActivity when a database update is pending. Other users go to
 * GuideActivity or to login. The delayed callbacks share startTimeMillis and homeStartCount.
 */
package com.norvilia.withme.module.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.app.support.LeanCloudManager;
import com.norvilia.withme.module.dataloading.ContactsImporter;
import com.norvilia.withme.module.dataloading.HistoryLoadActivity;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.permission.Permission;
import com.norvilia.withme.module.permission.PermissionCallback;
import com.norvilia.withme.module.permission.PermissionManager;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.dialog.LollipopDialog;
import com.norvilia.withme.update.UpgradeHelper;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

public class SplashActivity extends BaseActivity {

    /**
     * Set at the end of onCreate, before the permission chain starts. computeSplashDelay measures
     * the remaining display time from this value, so time spent in permission dialogs counts
     * toward the 2000 ms minimum.
     */
    private long startTimeMillis;//activity启动时间
    /**
     * -1 means the home launch has not been armed. goHomePage sets it to 0, and each of its two
     * async completions increments it; the one that reaches 2 opens home. Because of the < 0 test,
     * a second call cannot arm it again.
     */
    private int homeStartCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLockScreenEnabled(false);
        setContentView(R.layout.activity_splash_view);
        onScreenLockChanged(true);
        // If the app already has activities stacked and this start is a plain launcher MAIN
        // intent, the splash finishes at once. The activities already open are left in place, and
        // the launch flow is not rerun.
        if (AppUtils.hasStackedActivities(this)) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        EventAgent.logEvent("SPLASH_OPEN_TIMES");
        UserStore.setFontScale(0);

        //统计应用打开
        AVAnalytics.trackAppOpened(getIntent());

        if (AppInitializer.isTestEnv()) {
            ToastUtil.showText("友情提示，你处于测试环境");
        }

        // Taken after analytics and before any permission prompt, so the minimum display time
        // starts from here.
        startTimeMillis = System.currentTimeMillis();
        checkStoragePermission();
    }

    /**
     * Treats storage as mandatory. If the permission is granted, the flow moves on to location.
     * Otherwise a non-cancelable dialog leads to the request. Both denial callbacks open a dialog
     * whose only choices are to exit every activity or to open this app's system settings page.
     * goNextPage is therefore reached only with storage granted.
     */
    private void checkStoragePermission() {
        if (PermissionManager.getInstance().isGranted(this, Permission.STORAGE)) {
            checkLocationPermission();
        } else {
            final LollipopDialog lollipopDialog = new LollipopDialog(this);
            lollipopDialog.setCancelable(false);
            lollipopDialog.setTitle("权限申请").setContent("存储文字、图片需要申请存储空间权限").setIknownButton("去申请", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionManager.getInstance().requestPermissionFromActivity(SplashActivity.this, Permission.STORAGE, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            checkLocationPermission();
                        }

                        @Override
                        public void onDenied(Permission deniedPermission) {
                            showSettingsDialog();
                        }

                        @Override
                        public void onPermanentlyDenied() {
                            showSettingsDialog();
                        }

                        private void showSettingsDialog() {
                            LollipopDialog builder = new LollipopDialog(SplashActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("权限申请").setContent("在设置-应用-WithMe-权限中开启存储权限,以供WithMe正常使用")
                                    .setCancelButton("退出", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((WithMeApplication) getApplication()).finishAllActivities();
                                        }
                                    }).setSureButton("去设置", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                    // The splash finishes when settings open, so the permission
                                    // checks run again only on a fresh launch.
                                    finish();
                                }
                            }).show();
                        }
                    });
                    // The explanation dialog closes as soon as the request is made; the outcome
                    // arrives later through the callback.
                    lollipopDialog.dismiss();
                }

            }).show();
        }
    }

    /**
     * Location is optional: granted, denied and permanently denied all continue to goNextPage.
     * This step only gives the user a chance to grant it.
     */
    private void checkLocationPermission() {
        PermissionManager.getInstance().requestPermissionFromActivity(this, Permission.LOCATION, new PermissionCallback() {
            @Override
            public void onGranted() {
                goNextPage();
            }

            @Override
            public void onDenied(Permission deniedPermission) {
                goNextPage();
            }

            @Override
            public void onPermanentlyDenied() {
                goNextPage();
            }
        });

    }

    /**
     * A login type of 1 or more counts as logged in. For a logged-in user, two tasks are posted:
     * goHomePage after 2000 ms (4000 during an upgrade), and a registration check after 0 ms (2000
     * during an upgrade). The check therefore always runs 2 s before goHomePage. When it opens
     * HistoryLoadActivity, goHomePage later does nothing, because it also tests isDbUpdate. Users
     * who are not logged in wait the remaining splash time.
     */
    private void goNextPage() {
        Logger.log("SplashActivity", "initStep2->getLoginType=" + UserStore.getLoginType());
        if (UserStore.getLoginType() >= 1) {
            postDelayedIfAlive(new Runnable() {
                public void run() {
                    Logger.log("SplashActivity", "initStep2->goHomePage");
                    goHomePage();
                }
            }, UpgradeHelper.inUpgrade ? 4000 : 2000);
            postDelayedIfAlive(new Runnable() {
                public void run() {
                    // Device registration and the history redirect both need a token and a user
                    // id. If either is blank this task does nothing, and only goHomePage remains.
                    if (!StringUtil.isBlank(UserStore.getUserToken()) && !StringUtil.isBlank(UserStore.getUserId())) {
                        LeanCloudManager.getInstance().registerDevice();
                        if (PublicPrefs.isDbUpdate()) {
                            Logger.log("SplashActivity", "initStep2->HistoryLoadActivity");
                            startActivity(new Intent(SplashActivity.this, HistoryLoadActivity.class));
                            finish();
                        }
                    }
                }
            }, UpgradeHelper.inUpgrade ? 2000 : 0);
        } else {
            postDelayedIfAlive(new Runnable() {
                public void run() {
                    if (PublicPrefs.shouldShowGuide()) {
                        Logger.log("SplashActivity", "initStep2->GuideActivity");
                        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                    } else {
                        Logger.log("SplashActivity", "initStep2->LoginActivity");
                        LoginRedirect.startLogin(getBaseActivity());
                    }
                    // Runs after either start, so the splash is not left on the back stack.
                    finish();
                }
            }, computeSplashDelay());
        }
    }

    private void goHomePage() {
        // Does nothing when a database update is pending, which is the case the other delayed task
        // in goNextPage handles, or when there is no user id.
        if (homeStartCount < 0 && !PublicPrefs.isDbUpdate() && !StringUtil.isBlank(UserStore.getUserId())) {
            homeStartCount = 0;//等待延时和数据加载两个异步操作都完成后才跳转到主页
            final Intent homeIntent = new Intent(SplashActivity.this, HomePageActivity.class);
            postDelayedIfAlive(new Runnable() {
                @Override
                public void run() {
                    // Pre-incrementing means the first finisher sees 1 and does nothing, and the
                    // second sees 2 and starts home, so home opens exactly once. The user id is
                    // checked again at that moment; if it has been cleared meanwhile, nothing
                    // opens.
                    if (++homeStartCount == 2 && !StringUtil.isBlank(UserStore.getUserId())) {
                        startActivity(homeIntent);
                        finish();
                    }
                }
            }, computeSplashDelay());

            ContactsImporter.importContacts(this, new ResultCallback() {
                @Override
                public void onResult(int errorCode, Object... datas) {
                    // The error code is ignored. A failed import still counts as done, so it
                    // cannot block the move to home.
                    if (++homeStartCount == 2 && !StringUtil.isBlank(UserStore.getUserId())) {
                        startActivity(homeIntent);
                        finish();
                    }
                }
            });

        }
    }

    /**
     * Returns the time left until 2000 ms have passed since startTimeMillis, but at least 200 ms.
     * For example, 1500 ms after start this gives start + 2000 − now = 500. At 3000 ms it gives
     * −1000, which is raised to 200.
     */
    private long computeSplashDelay() {
        long minSplashTime = 2000;
        long toWaitTime = startTimeMillis + minSplashTime - System.currentTimeMillis();
        return Math.max(toWaitTime, 200);
    }
}
