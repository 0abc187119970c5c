/*
 * Unbinds a third-party account without a password, once the user ticks an agreement box. The sure
 * button stays disabled until the box is selected. Pressing it looks up the stored account for the
 * "type" extra and posts the unbind request. On success the local record is updated and
 * ACTION_REMOVE_BIND is broadcast, and if no active account remains the user is logged out and
 * sent to login.
 */
package com.norvilia.withme.module.setting.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.dblib.android.ThirdAccount;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.ThirdAccountDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class ForceUnBindActivity extends BaseBarActivity {

    /**
     * Login type from the "type" extra, default 0. It is used both to find the stored account and
     * to pick the analytics event.
     */
    private int bindType;
    private TextView sureButton;
    private ImageView checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_unbind_view);
        bindUploadService();

        setIconsVisible(R.id.action_back);
        setLeftTitleRes(R.string.force_bind_sure_title);

        CircleTextImageView userIcon = (CircleTextImageView) findViewTyped(R.id.user_icon);
        TextView userName = (TextView) findViewTyped(R.id.user_name);

        // With no avatar URL, the nickname is drawn into the circle icon instead.
        if (!StringUtil.isBlank(UserStore.getAvatar())) {
            ImageLoadManager.getInstance().display(userIcon, ImageSize.SIZE_SSS, UserStore.getAvatar());
        } else {
            userIcon.setText(UserStore.getNickName());
        }
        userName.setText(UserStore.getNickName());

        bindType = getIntent().getIntExtra("type", 0);

        checkbox = (ImageView) findViewTyped(R.id.checkbox);

        // sureButton must be assigned before updateSureState runs below, because that method
        // enables or disables it.
        sureButton = (TextView) bindClick(R.id.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindThird();
            }
        });

        bindClick(R.id.agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSureState(!checkbox.isSelected());
            }
        });

        // Starts unchecked, so the unbind cannot be sent until the user agrees.
        updateSureState(false);
    }

    /**
     * Keeps the checkbox and the sure button in step: either both selected and enabled, or
     * neither.
     */
    private void updateSureState(boolean isSelected) {
        checkbox.setSelected(isSelected);
        sureButton.setEnabled(isSelected);
    }

    /**
     * The loading dialog is dismissed in the request's onFinish. When no stored account matches
     * bindType it is dismissed at once, nothing is sent, and the screen stays open.
     */
    private void unbindThird() {
        LoadingDialog.showLoading(this, "", true);
        final ThirdAccount account = ThirdAccountDbHelper.getInstance(this).findByLoginType(bindType);
        if (account != null) {
            Params params = new Params();
            params.put("open_id", account.getOpenId());
            params.put("login_type", account.getLoginType().intValue());
            params.put("union_id", account.getUnionId());
            HTTP_REQUEST.UNBIND_THIRD.execute(params, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject body) {
                    switch (bindType) {
                        case 2:
                            EventAgent.logEvent("SETTING_UNBIND_WEIXIN");
                            break;
                        case 3:
                            EventAgent.logEvent("SETTING_UNBIND_QQ");
                            break;
                    }
                    // mark the account as unbound
                    account.setStatus(99);
                    ThirdAccountDbHelper.getInstance(getBaseActivity()).saveThirdAccount(account);
                    sendBroadcast(new Intent("ACTION_REMOVE_BIND"));
                    // The remaining active accounts decide the outcome. With one or more left,
                    // only this screen closes; with none (a null or empty list), the session is
                    // ended.
                    List<ThirdAccount> actives = ThirdAccountDbHelper.getInstance(getBaseActivity()).listActiveAccounts();
                    if (actives != null && actives.size() > 0) {
                        finish();
                    } else {
                        // no account left to log in with, so log out
                        EventAgent.logEvent("SETTING_REMOVE_ACCOUNT");
                        finishUnbind();
                    }
                }

                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }
            });
        } else {
            LoadingDialog.dismissLoading();
        }
    }

    /**
     * Ends the session. It stops the upload service if one is bound and resets the upload
     * controller's static state, then clears the stored user. After 200 ms it asks the application
     * to finish the activities other than this one, opens login and closes this screen.
     */
    private void finishUnbind() {
        if (getUploadService() != null) {
            getUploadService().stopSelf();
            UploadController.checkService = null;
            UploadController.enableManualOverride();
        }
        UserStore.clearUser();
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                getWithMeApplication().finishActivitiesExcept(ForceUnBindActivity.this);
                LoginRedirect.startLogin(getBaseActivity());
                finish();
            }
        }, 200L);
    }


}
