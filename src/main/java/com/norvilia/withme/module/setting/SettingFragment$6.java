package com.norvilia.withme.module.setting;

import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.module.setting.api.SettingApi;

/**
 * Confirm button of the birthday picker.
 */
class SettingFragment$6
        implements View.OnClickListener {
    final SettingFragment fragment;

    SettingFragment$6(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.birthdayDialog.dismiss();
        LoadingDialog
                .showLoading(this.fragment.getActivity(), this.fragment.getString(R.string.setting_modify_birthday_ing));
        // Read after dismiss. The same string goes to the server and, on success, to UserInfo.
        String string = this.fragment.birthdayDialog.getBirthday();
        SettingApi.modify("birthday", "" + string, new SettingFragment$6$1(this, string));
    }
}
