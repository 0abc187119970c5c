package com.norvilia.withme.module.setting;

import com.norvilia.withme.R;
import com.norvilia.withme.account.UserInfo;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;

import org.json.JSONObject;

/**
 * Handles the result of saving the birthday. UserInfo and the row change only on success, and the
 * progress dialog closes when the request starts.
 */
class SettingFragment$6$1
        extends EmptyHttpCallback {
    final SettingFragment$6 parentCallback;

    final String birthday;

    SettingFragment$6$1(SettingFragment$6 settingFragment$6, String string) {
        this.parentCallback = settingFragment$6;
        this.birthday = string;
    }

    @Override
    public void onFinish() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onSuccess(JSONObject jSONObject) {
        // This stored string is what the birthday row later splits on "-", so it must stay three
        // dash-separated numbers.
        UserInfo.setBirthday(this.birthday);
        if (!this.parentCallback.fragment.isAdded()) {
            return;
        }
        this.parentCallback.fragment.setItemDetail(R.id.setting_birth,
                this.parentCallback.fragment.getString(R.string.setting_birthday), UserInfo.getBirthday());
    }
}
