package com.norvilia.withme.module.setting;

import android.view.View;

import com.norvilia.withme.account.UserInfo;
import com.norvilia.withme.module.upload.SyncManager;
import com.norvilia.withme.ui.view.OnSwitchStateListener;

/**
 * Sync switch listener. It keeps the switch, the flag stored in UserInfo and SyncManager in step.
 */
class SettingFragment$2
implements OnSwitchStateListener {
    final SettingFragment fragment;

    SettingFragment$2(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onOpen(View view) {
        this.fragment.syncSwitch.setOpened(true);
        UserInfo.setSyncEnabled(true);
        SyncManager.getInstance().setSyncEnabled(true);
    }

    @Override
    public void onClose(View view) {
        this.fragment.syncSwitch.setOpened(false);
        UserInfo.setSyncEnabled(false);
        SyncManager.getInstance().setSyncEnabled(false);
    }
}
