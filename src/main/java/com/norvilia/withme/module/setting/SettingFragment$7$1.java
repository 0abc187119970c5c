package com.norvilia.withme.module.setting;

import android.content.Intent;

import com.norvilia.withme.module.login.LoginActivity;

/**
 * Final logout step, run after the delay: it broadcasts ACTION_LOGIN_OUT, opens login and finishes
 * the host activity.
 */
class SettingFragment$7$1
implements Runnable {
    final SettingFragment$7 parentCallback;

    SettingFragment$7$1(SettingFragment$7 settingFragment$7) {
        this.parentCallback = settingFragment$7;
    }

    @Override
    public void run() {
        this.parentCallback.fragment.sendLocalBroadcast(new Intent("ACTION_LOGIN_OUT"));
        this.parentCallback.fragment.startActivity(new Intent(this.parentCallback.fragment.getActivity(), LoginActivity.class));
        this.parentCallback.fragment.getActivity().finish();
    }
}
