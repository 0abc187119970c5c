package com.norvilia.withme.module.setting;

import android.content.Intent;
import android.os.Handler;

import com.norvilia.withme.account.UserInfo;
import com.norvilia.withme.cloud.QiniuUploader;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.module.login.LoginActivity;
import com.norvilia.withme.module.upload.SyncManager;

import org.json.JSONObject;

/**
 * Handles the logout response.
 */
class SettingFragment$7
extends EmptyHttpCallback {
    final SettingFragment fragment;

    SettingFragment$7(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onFinish() {
        LoadingDialog.dismissLoading();
    }

    /**
     * Even when the server call fails, local account data is cleared and the same local logout as on
     * success runs when the fragment is still attached.
     */
    @Override
    public void onError(int n, String string) {
        UserInfo.clear();
        if (this.fragment.getActivity() == null) {
            return;
        }
        this.onSuccess(null);
    }

    @Override
    public void onSuccess(JSONObject jSONObject) {
        // If the fragment is detached, nothing is cleared or stopped.
        if (this.fragment.getActivity() == null) {
            return;
        }
        // The service, pending uploads and sync are stopped only when the fragment has a service.
        if (this.fragment.getService() != null) {
            this.fragment.getService().stopSelf();
            QiniuUploader.getInstance().cancelAll();
            SyncManager.getInstance().stop(true);
        }
        // UserInfo is cleared before the delayed navigation, so the login screen starts with no
        // stored account.
        UserInfo.clear();
        // Navigation runs 200 ms later through a Handler created here. The callback's thread
        // therefore needs a Looper.
        new Handler().postDelayed(new SettingFragment$7$1(this), 200L);
    }
}
