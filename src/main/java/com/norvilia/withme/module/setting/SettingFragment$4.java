package com.norvilia.withme.module.setting;

import android.view.View;

import com.norvilia.withme.ui.dialog.ConfirmDialog;

/**
 * Positive button of the logout confirm dialog. It closes the dialog, then starts the logout
 * request.
 */
class SettingFragment$4
implements View.OnClickListener {
    final SettingFragment fragment;
    final ConfirmDialog dialog;

    SettingFragment$4(SettingFragment settingFragment, ConfirmDialog confirmDialog) {
        this.fragment = settingFragment;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.fragment.logout();
    }
}
