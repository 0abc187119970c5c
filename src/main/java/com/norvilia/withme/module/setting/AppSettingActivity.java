/*
 * Builds the settings list from reused item layouts, labels each row, and routes clicks by view id
 * to the alarm, feedback and about screens, the market page, or a logout confirmation. Logout uses
 * the upload service bound in onCreate. It stops uploads and sends the logout request. When the
 * request finishes, it clears the user and broadcasts ACTION_LOGIN_OUT, and 200 ms later it closes
 * the other screens and opens login.
 */
package com.norvilia.withme.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.alarm.AlarmSettingActivity;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.ToastUtil;

/**
 * App settings from the side menu: the daily reminder, feedback, about, rating in the market and
 * logout.
 */
public class AppSettingActivity extends BaseBarActivity implements View.OnClickListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AppSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting_view);
        setIconsVisible(R.id.action_back);
        setTitle(getString(R.string.setting_app_title));
        // Bound here so logout can stop the service later. getUploadService can still be null at
        // that point, and logout checks for that.
        bindUploadService();
        setItemName(R.id.setting_alarm, getString(R.string.btn_alarm_title));
        setItemName(R.id.setting_feedback, getString(R.string.setting_feedback));
        setItemName(R.id.setting_about, getString(R.string.setting_about));
        setItemName(R.id.setting_support, getString(R.string.setting_support));
        bindClick(R.id.setting_alarm, this);
        bindClick(R.id.setting_feedback, this);
        bindClick(R.id.setting_about, this);
        bindClick(R.id.setting_support, this);
        bindClick(R.id.setting_logout, this);
    }

    private void setItemName(int vid, String title) {
        // Each row is an included item layout, and only its item_name text is set. A row without
        // one stays unlabeled.
        TextView textView = (TextView) findChildView(findViewById(vid), R.id.item_name);
        if (textView != null) textView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_alarm:
                startActivity(new Intent(this, AlarmSettingActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, WithMeAboutActivity.class));
                break;
            case R.id.setting_support:
                openMarketRating();
                break;
            case R.id.setting_logout:
                // Final so the sure button's listener can dismiss this same dialog. The cancel
                // button is given no listener.
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setContent(getString(R.string.setting_sure_loginout))
                        .setCancelButton(getString(R.string.cancel), null)
                        .setSureButton(getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                logout();
                            }
                        }).show();
                break;
        }
    }

    private void openMarketRating() {
        try {
            // Asks a market app for this package's page, and NEW_TASK opens it outside this task.
            Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMarket);
        } catch (Exception e) {
            ToastUtil.showText(getString(R.string.setting_no_market));
        }
    }

    /**
     * Uploads stop first; whatever the server answers, the local account is cleared and the login
     * screen opens.
     */
    private void logout() {
        EventAgent.logEvent("SETTING_MODIFY_LOGOUT");
        LoadingDialog.showLoading(this, getString(R.string.login_out_ing));
        if (getUploadService() != null) {
            getUploadService().stopSelf();
            // Runs only when a service was bound and has just been told to stop.
            UploadController.enableManualOverride();
        }
        HTTP_REQUEST.USER_LOGOUT.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                // The loading dialog goes away first, then the local user is cleared and
                // ACTION_LOGIN_OUT is broadcast. The closing step waits 200 ms after the
                // broadcast.
                LoadingDialog.dismissLoading();
                UserStore.clearUser();
                sendBroadcast(new Intent("ACTION_LOGIN_OUT"));
                postDelayedIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        // Every other screen is finished, and this one finishes last, after the
                        // login screen is started, so getBaseActivity is still usable for
                        // startLogin.
                        getWithMeApplication().finishActivitiesExcept(getBaseActivity());
                        LoginRedirect.startLogin(getBaseActivity());
                        finish();
                    }
                }, 200);
            }
        });
    }
}
