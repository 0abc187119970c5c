/*
 * Runs the account settings screen: it fills each row from UserInfo and routes taps to pickers,
 * sub-activities or server updates. Sex and birthday edits go through SettingApi.modify with
 * static nested callbacks that hold a reference back to the fragment; on success they write
 * UserInfo first and refresh the row only if the fragment is still added. The avatar flow chains
 * several steps: the image picker result goes to PicCropActivity, its output triggers a token
 * request, and the token starts both a profile update and a Qiniu upload. Logout calls the server,
 * clears UserInfo whatever the outcome, then after a short delay broadcasts and opens
 * LoginActivity. onActivityCreated must run before any listener fires, because it assigns the
 * switch and avatar fields that the callbacks read.
 */
package com.norvilia.withme.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.account.UserInfo;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.cloud.QiniuUploader;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.module.crop.PicCropActivity;
import com.norvilia.withme.module.lockscreen.LockSettingActivity;
import com.norvilia.withme.module.login.LoginActivity;
import com.norvilia.withme.module.setting.api.SettingApi;
import com.norvilia.withme.module.upload.SyncManager;
import com.norvilia.withme.ui.dialog.ConfirmDialog;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.ui.view.OnSwitchStateListener;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UriUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the single click listener for every bound row; onClick dispatches on the view id.
 */
public class SettingFragment extends BaseBarFragment implements View.OnClickListener {

    /**
     * Loaded from UserInfo in onActivityCreated; uploadAvatar replaces it with the local file
     * before the upload completes.
     */
    CircleImageView avatar;

    /**
     * Each switch is the item_switch child inside its setting row; the listeners and
     * onActivityResult read these fields, so they are null until onActivityCreated runs.
     */
    SwitchView screenLockSwitch;
    SwitchView syncSwitch;

    // Request codes for startActivityForResult
    private final int REQUEST_PICK_IMAGE = 0x11;
    /**
     * Issued only from a successful pick result, so a crop request always follows a pick.
     */
    private final int REQUEST_CROP_IMAGE = 0x12;
    /**
     * On an OK result only the nickname row is refreshed, and it is read back from UserInfo rather
     * than from the returned intent.
     */
    private final int REQUEST_NICKNAME = 0x21;
    /**
     * 0x22 and 0x23 are 34 and 35 in decimal, the literal codes LockSwitchListener passes to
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

        screenLockSwitch = findChildView(findViewTyped(R.id.setting_screen_lock), R.id.item_switch);
        syncSwitch = findChildView(findViewTyped(R.id.setting_synchrodata), R.id.item_switch);

        setItemDetail(R.id.setting_nickname, getString(R.string.setting_nickname), UserInfo.getNickname());
        setItemDetail(R.id.setting_phone, getString(R.string.setting_phone), StringUtil.maskPhone(UserInfo.getPhone()));
        // The phone row shows a masked number and hides its arrow, and bindListeners never binds
        // it, so it is display-only.
        findViewTyped(R.id.setting_phone).findViewById(R.id.item_arrow).setVisibility(View.GONE);
        setItemDetail(R.id.setting_birth, getString(R.string.setting_birthday), UserInfo.getBirthday());
        setItemDetail(R.id.setting_sex, getString(R.string.setting_sex), UserInfo.getSexText());
        // Initial switch positions come from UserInfo; the state listeners are attached afterwards
        // in bindListeners.
        setItemSwitch(R.id.setting_screen_lock, getString(R.string.setting_lock_password), UserInfo.isLockEnabled());
        setItemSwitch(R.id.setting_synchrodata, getString(R.string.setting_async_data), UserInfo.isSyncEnabled());
        setItemName(R.id.setting_modify_password, getString(R.string.setting_modify_password));
        setItemName(R.id.setting_feedback, getString(R.string.setting_feedback));
        setItemName(R.id.setting_about, getString(R.string.setting_about_me));
        setItemName(R.id.setting_support, getString(R.string.setting_support));

        bindListeners();

    }

    /**
     * For rows that show only a label; the row for id must contain item_name.
     */
    private void setItemName(int id, String name) {
        TextView textView = findChildView(findViewTyped(id), R.id.item_name);
        textView.setText(name);
    }

    /**
     * The row layout for id must contain both item_name and item_message. SexSaveCallback and
     * BirthdaySaveCallback also use this to refresh a row.
     */
    void setItemDetail(int id, String name, String detail) {
        TextView textView = findChildView(findViewTyped(id), R.id.item_name);
        textView.setText(name);
        TextView m_textView = findChildView(findViewTyped(id), R.id.item_message);
        m_textView.setText(detail);
    }

    /**
     * The row for id must contain both item_name and item_switch.
     */
    private void setItemSwitch(int id, String name, boolean open) {
        TextView textView = findChildView(findViewTyped(id), R.id.item_name);
        textView.setText(name);

        SwitchView switchView = findChildView(findViewTyped(id), R.id.item_switch);
        switchView.setOpened(open);
    }

    /**
     * Requests one upload token ("size" 1). The upload and profile update start in
     * AvatarTokenCallback once the token arrives.
     */
    private void uploadAvatar(final String avatarPath) {
        Params params = new Params();
        params.put("size", 1);
        // The callback keeps avatarPath, so the upload, the preview below and the stored UserInfo
        // value all refer to the same local file.
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new AvatarTokenCallback(this, avatarPath));
        // Show the picked image right away while the upload runs
        avatar.loadImage("file:///" + avatarPath, R.drawable.ic_default_icon);
    }

    /**
     * The screen lock and sync rows get no click binding; they respond only through their
     * switches.
     */
    private void bindListeners() {
        bindClick(R.id.setting_nickname, this);
        bindClick(R.id.setting_sex, this);
        bindClick(R.id.setting_birth, this);
        bindClick(R.id.setting_modify_password, this);
        bindClick(R.id.setting_feedback, this);
        bindClick(R.id.setting_logout, this);
        bindClick(R.id.setting_about, this);
        bindClick(R.id.setting_support, this);

        screenLockSwitch.setOnStateChangedListener(new LockSwitchListener(this));

        syncSwitch.setOnStateChangedListener(new SyncSwitchListener(this));

    }

    private void openMarketRating() {
        try {
            // Targets this app's own package; if no activity handles the market URI, startActivity
            // throws and the catch shows a toast instead of crashing.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMarket);
        } catch (Exception e) {
            ToastUtil.showText(getString(R.string.setting_no_market));
        }
    }

    /**
     * Only image/jpeg content is requested, and resolveActivity is checked first, so a device with
     * no matching handler gets a toast instead of an exception.
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            ToastUtil.showText(getString(R.string.cant_open));
        }
    }

    /**
     * Created lazily on the first tap of the sex row and reused afterwards; SexConfirmListener
     * reads the chosen value from it.
     */
    SexPickerDialog sexDialog;

    void initSexDialog() {
        sexDialog = new SexPickerDialog(getActivity());
        sexDialog.setOnConfirmListener(new SexConfirmListener(this));

    }

    /**
     * Created lazily on the first tap of the birthday row and reused; BirthdayConfirmListener
     * reads the chosen date from it.
     */
    BirthdayPickerDialog birthdayDialog;

    void initBirthdayDialog() {
        birthdayDialog = new BirthdayPickerDialog(getActivity());
        birthdayDialog.setOnConfirmListener(new BirthdayConfirmListener(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        com.dalriria.uikit.log.Logger.debug("onActivityResult ", "" + requestCode);

        // A pick result's content URI is turned into a file path by UriUtils and passed to
        // PicCropActivity under "path"; a null data intent silently drops the pick.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Intent intent = new Intent(getActivity(), PicCropActivity.class);
                intent.putExtra("path", UriUtils.getPath(getActivity(), data.getData()));
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROP_IMAGE) {
            // The crop activity returns the cropped file path in its "data" extra.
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
                // The birthday is expected as year-month-day joined by "-", e.g. "1990-05-20"
                // gives 1990, 5 and 20; any string that does not split into exactly three parts
                // leaves the dialog's current date.
                if (!TextUtils.isEmpty(UserInfo.getBirthday())) {
                    String[] start = UserInfo.getBirthday().split("-");
                    if (start.length == 3)
                        birthdayDialog.setDate(Integer.parseInt(start[0]), Integer.parseInt(start[1]),
                                Integer.parseInt(start[2]));
                }

                // The isShowing guard keeps a repeated tap from showing the picker a second time.
                if (!birthdayDialog.isShowing()) {
                    birthdayDialog.showPicker();
                }
                break;
            case R.id.setting_sex:
                if (sexDialog == null)
                    initSexDialog();
                // Preselects the stored value on every tap, because the dialog instance is reused.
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
                // The negative button gets no listener; confirming goes to LogoutConfirmListener,
                // which dismisses this dialog and calls logout.
                dialog.setPositiveButton(getString(R.string.sure), new LogoutConfirmListener(this, dialog)).show();
                com.norvilia.withme.analytics.ActionTracker.track("SETTING_MODIFY_LOGOUT");
                break;
        }
    }

    /**
     * Sends the logout request with empty params; LogoutCallback handles both outcomes.
     */
    void logout() {
        // LogoutCallback.onFinish dismisses this progress dialog.
        LoadingDialog.showLoading(getActivity(),getString(R.string.login_out_ing));
        Params params = new Params();
        HTTP_REQUEST.USER_LOGOUT.execute(params, new LogoutCallback(this));
    }

    /**
     * Does not change the stored lock state itself. It opens LockSettingActivity with "isClose"
     * giving the direction, and onActivityResult resyncs the switch from UserInfo afterwards.
     */
    private static class LockSwitchListener
    implements OnSwitchStateListener {
        final SettingFragment fragment;

        LockSwitchListener(SettingFragment settingFragment) {
            this.fragment = settingFragment;
        }

        @Override
        public void onOpen(View view) {
            Intent intent = new Intent(this.fragment.getActivity(), LockSettingActivity.class);
            intent.putExtra("isClose", false);
            this.fragment.startActivityForResult(intent, 34);
        }

        @Override
        public void onClose(View view) {
            Intent intent = new Intent(this.fragment.getActivity(), LockSettingActivity.class);
            intent.putExtra("isClose", true);
            this.fragment.startActivityForResult(intent, 35);
        }
    }

    /**
     * Sync toggles take effect at once with no server call: the switch, the UserInfo flag and
     * SyncManager are all set to the same value.
     */
    private static class SyncSwitchListener
    implements OnSwitchStateListener {
        final SettingFragment fragment;

        SyncSwitchListener(SettingFragment settingFragment) {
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

    /**
     * Carries the local file path through the token round trip; AvatarSaveCallback and
     * AvatarUploadHandler reach the fragment and the path through it.
     */
    private static class AvatarTokenCallback
            extends EmptyHttpCallback {
        final SettingFragment fragment;

        final String avatarPath;

        AvatarTokenCallback(SettingFragment settingFragment, String string) {
            this.fragment = settingFragment;
            this.avatarPath = string;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(int i, String string) {
            ToastUtil.showText(string);
            LoadingDialog.dismissLoading();
        }

        @Override
        public void onSuccess(JSONObject jSONObject) {
            // Stops here if the fragment was detached while the token request was in flight.
            if (this.fragment.getActivity() == null) {
                return;

            }
            // Only the first token is used, matching the single token requested; its photo value
            // is both the field sent to the profile API and the key for the upload.
            List<QNToken> tokens = ResponseParser.parseQNTokens(jSONObject.toString());
            if (tokens != null && tokens.size() > 0) {
                // The profile update and the file upload start together and complete independently
                // of each other.
                SettingApi.modify("photo", tokens.get(0).photo, new AvatarSaveCallback(this));
                UpCompletionHandler handler = new AvatarUploadHandler(this);
                QiniuUploader.getInstance().upload(avatarPath, tokens.get(0).photo, tokens.get(0).token, handler, null);
                return;
            }
            // Reached when parsing yields null or an empty list.
            ToastUtil.showText(this.fragment.getString(R.string.setting_modify_avatar_fail));
            LoadingDialog.dismissLoading();
        }
    }

    private static class AvatarSaveCallback
            extends EmptyHttpCallback {
        final AvatarTokenCallback parentCallback;

        AvatarSaveCallback(AvatarTokenCallback tokenCallback) {
            this.parentCallback = tokenCallback;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(int i, String s) {
            // Skips the toast when the fragment is no longer attached, since getString needs a
            // host.
            if (!this.parentCallback.fragment.isAdded()) {
                return;
            }
            ToastUtil.showText(this.parentCallback.fragment.getString(R.string.setting_modify_avatar_fail));
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // UserInfo stores the local file URI rather than a remote address; the broadcast lets
            // other screens reload the avatar.
            UserInfo.setAvatar("file:///" + this.parentCallback.avatarPath);
            this.parentCallback.fragment.sendLocalBroadcast(new Intent("ACTION_AVATAR_UPDATE"));
        }
    }

    /**
     * Only logs the outcome; the upload result changes no state in this class.
     */
    private static class AvatarUploadHandler
    implements UpCompletionHandler {
        final AvatarTokenCallback parentCallback;

        AvatarUploadHandler(AvatarTokenCallback tokenCallback) {
            this.parentCallback = tokenCallback;
        }

        @Override
        public void complete(String string, ResponseInfo info, JSONObject jSONObject) {
            if (info.isOK() == true) {
                Logger.info("http", "\u5934\u50cf\u4e0a\u4f20\u6210\u529f\uff01\uff01");
            } else {
                Logger.info("http", "\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\uff01\uff01");
            }
        }
    }

    private static class LogoutConfirmListener
    implements View.OnClickListener {
        final SettingFragment fragment;
        final ConfirmDialog dialog;

        LogoutConfirmListener(SettingFragment settingFragment, ConfirmDialog confirmDialog) {
            this.fragment = settingFragment;
            this.dialog = confirmDialog;
        }

        @Override
        public void onClick(View view) {
            // The confirm dialog is dismissed before logout shows its loading dialog.
            this.dialog.dismiss();
            this.fragment.logout();
        }
    }

    private static class SexConfirmListener
            implements View.OnClickListener {
        final SettingFragment fragment;

        SexConfirmListener(SettingFragment settingFragment) {
            this.fragment = settingFragment;
        }

        @Override
        public void onClick(View view) {
            this.fragment.sexDialog.dismiss();
            LoadingDialog.showLoading(this.fragment.getActivity(),
                    this.fragment.getString(R.string.setting_modify_sex_ing));
            // The value is read after dismiss, sent as a string, and kept in SexSaveCallback, so
            // UserInfo changes only once the server accepts it.
            int i = this.fragment.sexDialog.getSex();
            SettingApi.modify("sex", "" + i, new SexSaveCallback(this, i));
        }
    }

    private static class SexSaveCallback
            extends EmptyHttpCallback {
        final SexConfirmListener confirmListener;

        final int sex;

        SexSaveCallback(SexConfirmListener sexListener, int n) {
            this.confirmListener = sexListener;
            this.sex = n;
        }

        /**
         * Closes the loading dialog shown by SexConfirmListener; with no onError override here, a
         * failed request only closes the dialog and the stored sex stays unchanged.
         */
        @Override
        public void onFinish() {
            LoadingDialog.dismissLoading();
        }

        @Override
        public void onSuccess(JSONObject jSONObject) {
            // UserInfo is updated before the attached check, so the stored value changes even if
            // the screen has gone.
            UserInfo.setSex(this.sex);
            if (!this.confirmListener.fragment.isAdded()) {
                return;
            }
            this.confirmListener.fragment.setItemDetail(R.id.setting_sex,
                    this.confirmListener.fragment.getString(R.string.setting_sex), UserInfo.getSexText());
        }
    }

    private static class BirthdayConfirmListener
            implements View.OnClickListener {
        final SettingFragment fragment;

        BirthdayConfirmListener(SettingFragment settingFragment) {
            this.fragment = settingFragment;
        }

        @Override
        public void onClick(View view) {
            this.fragment.birthdayDialog.dismiss();
            LoadingDialog
                    .showLoading(this.fragment.getActivity(), this.fragment.getString(R.string.setting_modify_birthday_ing));
            // The dialog's birthday string is both sent to the server and kept for UserInfo and
            // the row refresh after success.
            String string = this.fragment.birthdayDialog.getBirthday();
            SettingApi.modify("birthday", "" + string, new BirthdaySaveCallback(this, string));
        }
    }

    private static class BirthdaySaveCallback
            extends EmptyHttpCallback {
        final BirthdayConfirmListener confirmListener;

        final String birthday;

        BirthdaySaveCallback(BirthdayConfirmListener birthdayListener, String string) {
            this.confirmListener = birthdayListener;
            this.birthday = string;
        }

        @Override
        public void onFinish() {
            // Closes the loading dialog shown by BirthdayConfirmListener on success and failure
            // alike.
            LoadingDialog.dismissLoading();
        }

        @Override
        public void onSuccess(JSONObject jSONObject) {
            // Stored before the attached check, as in SexSaveCallback; the row then shows the
            // value read back from UserInfo.
            UserInfo.setBirthday(this.birthday);
            if (!this.confirmListener.fragment.isAdded()) {
                return;
            }
            this.confirmListener.fragment.setItemDetail(R.id.setting_birth,
                    this.confirmListener.fragment.getString(R.string.setting_birthday), UserInfo.getBirthday());
        }
    }

    private static class LogoutCallback
    extends EmptyHttpCallback {
        final SettingFragment fragment;

        LogoutCallback(SettingFragment settingFragment) {
            this.fragment = settingFragment;
        }

        @Override
        public void onFinish() {
            // Closes the dialog shown in logout, whichever outcome callback runs.
            LoadingDialog.dismissLoading();
        }

        /**
         * Even when the server call fails, local account data is cleared and the same local logout as on
         * success runs when the fragment is still attached.
         */
        @Override
        public void onError(int n, String string) {
            UserInfo.clear();
            if (this.fragment.getActivity() == null) {
                return;
            }
            // Passing null is harmless because onSuccess never reads its argument.
            this.onSuccess(null);
        }

        @Override
        public void onSuccess(JSONObject jSONObject) {
            if (this.fragment.getActivity() == null) {
                return;
            }
            // When getService returns a service, it is stopped along with every pending Qiniu
            // upload and the sync manager before account data is cleared.
            if (this.fragment.getService() != null) {
                this.fragment.getService().stopSelf();
                QiniuUploader.getInstance().cancelAll();
                SyncManager.getInstance().stop(true);
            }
            UserInfo.clear();
            // OpenLoginTask runs 200 ms later, through a Handler bound to the current thread's
            // Looper.
            new Handler().postDelayed(new OpenLoginTask(this), 200L);
        }
    }

    private static class OpenLoginTask
    implements Runnable {
        final LogoutCallback parentCallback;

        OpenLoginTask(LogoutCallback logoutCallback) {
            this.parentCallback = logoutCallback;
        }

        /**
         * The logout broadcast goes out first, then LoginActivity is started and the host activity
         * is finished so that back navigation cannot return to settings.
         */
        @Override
        public void run() {
            this.parentCallback.fragment.sendLocalBroadcast(new Intent("ACTION_LOGIN_OUT"));
            this.parentCallback.fragment.startActivity(new Intent(this.parentCallback.fragment.getActivity(), LoginActivity.class));
            this.parentCallback.fragment.getActivity().finish();
        }
    }
}
