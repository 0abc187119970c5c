/*
 * Post-login loading screen. It starts HistoryLoadService with an empty last date and binds to it
 * to receive progress and status. A local handler advances a simulated progress toward 360, while
 * real progress reports from the service pull the value toward 400. Status 1 sets 400, runs
 * ContactsImporter, then moves to 420 and opens the home page. Status 0 shows a failure message
 * and two buttons: one restarts the service from the saved last date, the other, after a
 * confirmation, skips to the home page.
 */
package com.norvilia.withme.module.dataloading;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.utils.AppUtils;

public class HistoryLoadActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Shared progress on a 0–420 scale. It is written by the tick handler (up to 360), by service
     * reports (up to 400) and by the finish steps (400, then 420).
     */
    private int progress = 0;

    private HistoryLoadService service;

    private ProgressHandler progressHandler = new ProgressHandler(this);

    private ProgressBar progressBar;
    private TextView tipView;

    private View buttonLayout;

    private CircleImageView avatarView;
    private TextView nicknameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_load_view);
        onScreenLockChanged(true);
        // Sends a plain-action broadcast announcing the login, before any loading starts.
        sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
        progressBar = (ProgressBar) findViewTyped(R.id.progressBar);
        tipView = (TextView) findViewTyped(R.id.tip);
        buttonLayout = findViewTyped(R.id.button_layout);
        bindClick(R.id.reset, this);
        bindClick(R.id.next, this);
        // The top 20 of the 420 range is reserved for the contact import that runs after the sync.
        progressBar.setMax(420);
        // The first simulated tick fires after 200 ms.
        progressHandler.sendEmptyMessageDelayed(1, 200);

        avatarView = (CircleImageView) findViewTyped(R.id.setup_avatar);
        ImageLoadManager.getInstance().display( avatarView , ImageSize.SIZE_SSS , UserStore.getAvatar() , R.drawable.ic_default_icon );

        nicknameView = (TextView) findViewTyped(R.id.history_nickname);
        nicknameView.setText(UserStore.getNickName());


        // The update is marked unfinished here. Only status 1 from the service marks it finished.
        UserStore.setInitUpdateFinished(false);
        UserStore.setContactsImported(true);



        Intent intent = new Intent(HistoryLoadActivity.this, HistoryLoadService.class);
        // An empty last date makes the service send the increment request without a last_date
        // parameter.
        intent.putExtra("lastDate", "");

        // Started as well as bound, so the work runs in the service. The listener is attached only
        // after binding connects, and any report sent before that is dropped because the service
        // checks for a null listener.
        startService(intent);

        bindServiceClass(HistoryLoadService.class, new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((HistoryLoadService.LocalBinder) binder).getService();
                service.setProgressListener(new HistoryLoadService.ProgressListener() {
                    @Override
                    public void onStatusChanged(int status) {
                        // Every UI change is posted with runOnUiThread, so it runs on the UI
                        // thread whatever thread the service calls from.
                        switch (status) {
                            case 0:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipView.setText("导入数据失败");
                                        buttonLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                                break;
                            case 1:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Setting 400 also stops the tick handler, which only
                                        // advances while progress is below 360.
                                        progress = 400;
                                        updateProgress(progress);
                                        UserStore.setInitUpdateFinished(true);
                                        ContactsImporter.importContacts(HistoryLoadActivity.this, new ResultCallback() {
                                            @Override
                                            public void onResult(int status, Object... data) {
                                                progress = 420;
                                                // Sets the bar directly instead of through
                                                // updateProgress, so the tip text stays as it was.
                                                progressBar.setProgress(progress);

                                                Intent intent = new Intent(HistoryLoadActivity.this, HomePageActivity.class);
                                                startActivity(intent);
                                                finish();

                                            }
                                        });

                                    }
                                });
                                break;
                        }

                    }
                    @Override
                    public void onProgress(final int toProgress) {
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                // Moves progress toward 400 by the fraction toProgress/400 of the
                                // remaining distance. Example: progress 200 and toProgress 100
                                // give 400 − 200 × 0.75 = 250. A value of 400 jumps to 400, and 0
                                // leaves progress unchanged.
                                progress = 400 - (int)((400-progress) * (1.0-((double)toProgress / 400d)));
                                updateProgress(progress);
                            }
                        });

                    }
                });
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the bar and tip after returning, since ticks may have changed progress
        // meanwhile.
        updateProgress( progress );
        // The wake lock is held only while the screen is in the foreground and is released in
        // onPause.
        AppUtils.acquireWakeLock(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.releaseWakeLock();
    }

    /**
     * Five tip bands by value: below 80, 80–209, 210–329, 330–369, and 370 or more.
     */
    private void updateProgress( int progress ) {
        progressBar.setProgress( progress );
        if (progress < 80) {
            tipView.setText("记忆是岁月最美的饰品~~");
        } else if (progress < 210) {
            tipView.setText("1/4 开始导入云端的数据...");
        } else if (progress < 330) {
            tipView.setText("2/4 初始化本地数据库");
        } else if (progress < 370) {
            tipView.setText("3/4 双重加密本地数据库");
        } else {
            tipView.setText("4/4 查找未读的好友消息");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry hides the buttons and restarts the service from the last date it saved, so the
            // sync continues from there instead of starting over.
            case R.id.reset:
                buttonLayout.setVisibility(View.GONE);
                updateProgress(progress);
                Intent intent = new Intent(HistoryLoadActivity.this, HistoryLoadService.class);
                intent.putExtra("lastDate", PublicPrefs.getLastDate());
                startService(intent);

                break;
            case R.id.next:
                // Skipping asks for confirmation first. The cancel button only closes the dialog.
                final MessageDialog dialog = new MessageDialog( getBaseActivity() );
                dialog.setContent("跳过后,由于部分数据没有加载,会导致信息显示不全,建议检查网络后重试")
                        .setSureButton("直接进入", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HistoryLoadActivity.this, HomePageActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        }).setCancelButton("取消", null).show();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back moves the task to the background instead of finishing, so loading
                // continues.
                moveTaskToBack(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so none are delivered after the activity is destroyed.
        progressHandler.cancelAll();
        progressHandler = null;
    }


    /**
     * Drives the simulated progress with message 1. Each message arrives together with its
     * activity.
     */
    static class ProgressHandler extends WeakHandler<HistoryLoadActivity> {

        public ProgressHandler(HistoryLoadActivity activity) {
            super(activity);
        }

        @Override
        public void handleWeakMessage(HistoryLoadActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick adds 1 and re-posts: every 20 ms below 90, then progress/4 ms (200
                    // → 50 ms, 359 → 89 ms). Ticks stop at 360. Past that, only a value of exactly
                    // 400 is redrawn.
                    if (activity.progress < 360 ) {
                        activity.updateProgress( activity.progress );
                        activity.progress++;
                        long delayMillis;
                        if ( activity.progress < 90 ) {
                            delayMillis = 20;
                        } else {
                            delayMillis = activity.progress / 4;
                        }
                        sendEmptyMessageDelayed(1, delayMillis);
                    } else {
                        if ( activity.progress == 400 ) {
                            activity.updateProgress(activity.progress);
                        }
                    }
                    break;
            }
        }
    }





}
