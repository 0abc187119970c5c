package com.norvilia.withme.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.account.UserInfo;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.crop.PicCropActivity;
import com.norvilia.withme.ui.dialog.ConfirmDialog;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UriUtils;

/**
 * Settings screen. It shows profile fields from UserInfo and sends each row tap to an editor
 * activity, picker dialog, confirm dialog or the app store.
 */
public class SettingFragment extends BaseBarFragment implements View.OnClickListener {

    CircleImageView avatar;

    SwitchView screenLockSwitch;
    SwitchView syncSwitch;

    // Request codes for startActivityForResult
    private final int REQUEST_PICK_IMAGE = 0x11;
    private final int REQUEST_CROP_IMAGE = 0x12;
    private final int REQUEST_NICKNAME = 0x21;
    /**
     * 0x22 and 0x23 are 34 and 35 in decimal, the literal codes SettingFragment$1 passes to
     * startActivityForResult. Change both places together or the lock results stop matching.
     */
    private final int REQUEST_LOCK_OPEN = 0x22;
    private final int REQUEST_LOCK_CLOSE = 0x23;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setLayoutRes(R.layout.fragment_setting_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setIconsVisible(new Integer[]{R.id.action_back});
        setCenterTitle(getString(R.string.title_setting));

        avatar = bindClick(R.id.user_avatar, this);
        avatar.loadImage(UserInfo.getAvatar(), R.drawable.ic_default_icon);

        // Both switch fields must be set before bindListeners, which attaches listeners to them.
        screenLockSwitch = findChildView(findViewTyped(R.id.setting_screen_lock), R.id.item_switch);
        syncSwitch = findChildView(findViewTyped(R.id.setting_synchrodata), R.id.item_switch);

        setItemDetail(R.id.setting_nickname, getString(R.string.setting_nickname), UserInfo.getNickname());
        setItemDetail(R.id.setting_phone, getString(R.string.setting_phone), StringUtil.maskPhone(UserInfo.getPhone()));
        // The phone row hides its arrow and gets no click binding in bindListeners, so it is
        // display-only.
        findViewTyped(R.id.setting_phone).findViewById(R.id.item_arrow).setVisibility(View.GONE);
        setItemDetail(R.id.setting_birth, getString(R.string.setting_birthday), UserInfo.getBirthday());
        setItemDetail(R.id.setting_sex, getString(R.string.setting_sex), UserInfo.getSexText());
        // Initial switch states are applied here, before bindListeners attaches the state
        // listeners.
        setItemSwitch(R.id.setting_screen_lock, getString(R.string.setting_lock_password), UserInfo.isLockEnabled());
        setItemSwitch(R.id.setting_synchrodata, getString(R.string.setting_async_data), UserInfo.isSyncEnabled());
        setItemName(R.id.setting_modify_password, getString(R.string.setting_modify_password));
        setItemName(R.id.setting_feedback, getString(R.string.setting_feedback));
        setItemName(R.id.setting_about, getString(R.string.setting_about_me));
        setItemName(R.id.setting_support, getString(R.string.setting_support));

        bindListeners();

    }

    private void setItemName(int id, String name) {
        TextView textView = findChildView(findViewTyped(id), R.id.item_name);
        textView.setText(name);
    }

    /**
     * The row layout for id must contain both item_name and item_message. The $5$1 and $6$1
     * callbacks also use this to refresh a row.
     */
    void setItemDetail(int id, String name, String detail) {
        TextView textView = findChildView(findViewTyped(id), R.id.item_name);
        textView.setText(name);
        TextView m_textView = findChildView(findViewTyped(id), R.id.item_message);
        m_textView.setText(detail);
    }

    /**
     * The row layout for id must contain item_name and item_switch.
     */
    private void setItemSwitch(int id, String name, boolean open) {
        TextView textView = findChildView(findViewTyped(id), R.id.item_name);
        textView.setText(name);

        SwitchView switchView = findChildView(findViewTyped(id), R.id.item_switch);
        switchView.setOpened(open);
    }

    /**
     * Requests one upload token ("size" 1). The upload and profile update start in
     * SettingFragment$3 once the token arrives.
     */
    private void uploadAvatar(final String avatarPath) {
        Params params = new Params();
        params.put("size", 1);
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new SettingFragment$3(this, avatarPath));
        // Show the picked image right away while the upload runs
        avatar.loadImage("file:///" + avatarPath, R.drawable.ic_default_icon);
    }

    private void bindListeners() {
        bindClick(R.id.setting_nickname, this);
        bindClick(R.id.setting_sex, this);
        bindClick(R.id.setting_birth, this);
        bindClick(R.id.setting_modify_password, this);
        bindClick(R.id.setting_feedback, this);
        bindClick(R.id.setting_logout, this);
        bindClick(R.id.setting_about, this);
        bindClick(R.id.setting_support, this);

        // Lock changes go through LockSettingActivity. onActivityResult then resets this switch
        // from the stored flag.
        screenLockSwitch.setOnStateChangedListener(new SettingFragment$1(this));

        // Sync changes apply at once, with no confirmation and no server call.
        syncSwitch.setOnStateChangedListener(new SettingFragment$2(this));

    }

    private void openMarketRating() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMarket);
        } catch (Exception e) {
            ToastUtil.showText(getString(R.string.setting_no_market));
        }
    }

    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        // Checking resolveActivity first avoids starting a picker when nothing can handle
        // image/jpeg content.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            ToastUtil.showText(getString(R.string.cant_open));
        }
    }

    SexPickerDialog sexDialog;

    /**
     * The dialog is created on the first tap and reused afterwards.
     */
    void initSexDialog() {
        sexDialog = new SexPickerDialog(getActivity());
        sexDialog.setOnConfirmListener(new SettingFragment$5(this));

    }

    BirthdayPickerDialog birthdayDialog;

    /**
     * The dialog is created on the first tap and reused afterwards.
     */
    void initBirthdayDialog() {
        birthdayDialog = new BirthdayPickerDialog(getActivity());
        birthdayDialog.setOnConfirmListener(new SettingFragment$6(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        com.dalriria.uikit.log.Logger.debug("onActivityResult ", "" + requestCode);

        // A pick result goes to the crop screen as a file path from UriUtils. A null data intent
        // is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Intent intent = new Intent(getActivity(), PicCropActivity.class);
                intent.putExtra("path", UriUtils.getPath(getActivity(), data.getData()));
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROP_IMAGE) {
            // The crop activity returns the cropped file path in the "data" extra.
            uploadAvatar(data.getStringExtra("data"));
        } else if (requestCode == REQUEST_LOCK_OPEN || requestCode == REQUEST_LOCK_CLOSE) {
            screenLockSwitch.setOpened(UserInfo.isLockEnabled());
            if(resultCode == Activity.RESULT_OK){
                com.norvilia.withme.analytics.ActionTracker.track(UserInfo.isLockEnabled() ? "SETTING_MODIFY_LOCKED" : "SETTING_MODIFY_UNLOCK");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NICKNAME:
                    setItemDetail(R.id.setting_nickname, getString(R.string.setting_nickname), UserInfo.getNickname());
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar:
                openImagePicker();
                com.norvilia.withme.analytics.ActionTracker.track("SETTING_MODIFY_AVATAR");
                break;
            case R.id.setting_nickname:
                Intent intent = new Intent(getActivity(), ModifyNickNameActivity.class);
                intent.putExtra("origin_nickname", UserInfo.getNickname());
                startActivityForResult(intent, REQUEST_NICKNAME);
                com.norvilia.withme.analytics.ActionTracker.track("SETTING_MODIFY_NICKNAME");
                break;
            case R.id.setting_birth:
                if (birthdayDialog == null)
                    initBirthdayDialog();
                // The birthday must be three dash-separated integers, e.g. "1990-05-17" gives
                // setDate(1990, 5, 17). Other shapes leave the picker's date unchanged, and a
                // non-numeric part makes parseInt throw.
                if (!TextUtils.isEmpty(UserInfo.getBirthday())) {
                    String[] start = UserInfo.getBirthday().split("-");
                    if (start.length == 3)
                        birthdayDialog.setDate(Integer.parseInt(start[0]), Integer.parseInt(start[1]),
                                Integer.parseInt(start[2]));
                }

                // This guard keeps repeated taps from showing the picker again while it is open.
                if (!birthdayDialog.isShowing()) {
                    birthdayDialog.showPicker();
                }
                break;
            case R.id.setting_sex:
                if (sexDialog == null)
                    initSexDialog();
                // The dialog is reset from UserInfo on every open, so a reused dialog does not
                // keep an unconfirmed choice.
                sexDialog.setSex(UserInfo.getSex());
                if (!sexDialog.isShowing()) {
                    sexDialog.showPicker();
                }
                break;
            case R.id.setting_modify_password:
                startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
                com.norvilia.withme.analytics.ActionTracker.track("SETTING_MODIFY_PASSWORD");
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                com.norvilia.withme.analytics.ActionTracker.track("SETTING_MODIFY_FEEDBACK");
                break;
            case R.id.setting_about:
                startActivity(new Intent(getActivity(), WithMeAboutActivity.class));
                break;
            case R.id.setting_support:
                openMarketRating();
                break;
            case R.id.setting_logout:
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setMessage(getString(R.string.setting_sure_loginout));
                dialog.setNegativeButton(getString(R.string.cancel), null);
                // Logout runs only from the positive button. The tracking below fires when the
                // dialog opens, not on confirm.
                dialog.setPositiveButton(getString(R.string.sure), new SettingFragment$4(this, dialog)).show();
                com.norvilia.withme.analytics.ActionTracker.track("SETTING_MODIFY_LOGOUT");
                break;
        }
    }

    void logout() {
        // SettingFragment$7.onStart dismisses this progress dialog.
        LoadingDialog.showLoading(getActivity(),getString(R.string.login_out_ing));
        Params params = new Params();
        HTTP_REQUEST.USER_LOGOUT.execute(params, new SettingFragment$7(this));
    }

}
