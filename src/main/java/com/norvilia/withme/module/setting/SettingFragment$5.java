package com.norvilia.withme.module.setting;

import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.module.setting.api.SettingApi;

/**
 * Confirm button of the sex picker.
 */
class SettingFragment$5
        implements View.OnClickListener {
    final SettingFragment fragment;

    SettingFragment$5(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.sexDialog.dismiss();
        LoadingDialog.showLoading(this.fragment.getActivity(),
                this.fragment.getString(R.string.setting_modify_sex_ing));
        // Read after dismiss and sent as a decimal string, e.g. 1 becomes "1". The same int is
        // kept for UserInfo on success.
        int i = this.fragment.sexDialog.getSex();
        SettingApi.modify("sex", "" + i, new SettingFragment$5$1(this, i));
    }
}
