package com.norvilia.withme.module.setting;

import android.content.Intent;

import com.norvilia.withme.R;
import com.norvilia.withme.account.UserInfo;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Handles the result of saving the new photo key to the profile. On failure it only shows a toast,
 * and the local preview stays.
 */
class SettingFragment$3$1
        extends EmptyHttpCallback {
    final SettingFragment$3 parentCallback;

    SettingFragment$3$1(SettingFragment$3 settingFragment$3) {
        this.parentCallback = settingFragment$3;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(int i, String s) {
        if (!this.parentCallback.fragment.isAdded()) {
            return;
        }
        ToastUtil.showText(this.parentCallback.fragment.getString(R.string.setting_modify_avatar_fail));
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // This stores the local file URI, not the remote key, so the avatar keeps loading from
        // disk. ACTION_AVATAR_UPDATE tells other screens to reload it.
        UserInfo.setAvatar("file:///" + this.parentCallback.avatarPath);
        this.parentCallback.fragment.sendLocalBroadcast(new Intent("ACTION_AVATAR_UPDATE"));
    }
}
