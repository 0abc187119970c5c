package com.norvilia.withme.module.setting;

import com.norvilia.withme.R;
import com.norvilia.withme.account.UserInfo;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;

import org.json.JSONObject;

/**
 * Handles the result of saving sex. UserInfo and the row change only on success, and the progress
 * dialog closes when the request starts.
 */
class SettingFragment$5$1
        extends EmptyHttpCallback {
    final SettingFragment$5 parentCallback;

    final int sex;

    SettingFragment$5$1(SettingFragment$5 settingFragment$5, int n) {
        this.parentCallback = settingFragment$5;
        this.sex = n;
    }

    @Override
    public void onFinish() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onSuccess(JSONObject jSONObject) {
        // Uses the value captured at confirm time, not a fresh read from the dialog.
        UserInfo.setSex(this.sex);
        if (!this.parentCallback.fragment.isAdded()) {
            return;
        }
        this.parentCallback.fragment.setItemDetail(R.id.setting_sex,
                this.parentCallback.fragment.getString(R.string.setting_sex), UserInfo.getSexText());
    }
}
