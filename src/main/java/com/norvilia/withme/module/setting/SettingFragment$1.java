package com.norvilia.withme.module.setting;

import android.content.Intent;
import android.view.View;

import com.norvilia.withme.module.lockscreen.LockSettingActivity;
import com.norvilia.withme.ui.view.OnSwitchStateListener;

/**
 * Lock switch listener. Both directions open LockSettingActivity with "isClose" set, and the
 * switch is reconciled in SettingFragment.onActivityResult.
 */
class SettingFragment$1
implements OnSwitchStateListener {
    final SettingFragment fragment;

    SettingFragment$1(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onOpen(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), LockSettingActivity.class);
        intent.putExtra("isClose", false);
        // 34 and 35 are REQUEST_LOCK_OPEN (0x22) and REQUEST_LOCK_CLOSE (0x23).
        this.fragment.startActivityForResult(intent, 34);
    }

    @Override
    public void onClose(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), LockSettingActivity.class);
        intent.putExtra("isClose", true);
        this.fragment.startActivityForResult(intent, 35);
    }
}
