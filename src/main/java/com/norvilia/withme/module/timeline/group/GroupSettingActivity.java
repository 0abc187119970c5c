/*
 * Shows the settings screen for one group and sends the current user's changes to it. The group,
 * the user's own membership record and the member list come either ready-made from the launching
 * intent's "data" bundle or from the local database by group id, and refreshViews renders them.
 * Each change (the two switches, the background image, leaving the group) is sent through
 * GroupActions with a modified copy of the group or member. Success then triggers either a direct
 * loadGroup call or an "ACTION_UPDATE_GROUP" broadcast, which this screen also listens for, so it
 * reloads and re-renders. Admin-only actions check groupOwner.isAdministor() before opening their
 * screens.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.crop.PicCropActivity;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.timeline.common.PictureTemplateActivity;
import com.norvilia.withme.module.timeline.group.helper.GroupActions;
import com.norvilia.withme.module.timeline.group.dialog.GroupCoverDialog;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.ImageHelper;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UriUtils;
import com.qiniu.android.http.ResponseInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class GroupSettingActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Request code for the album picker. The camera flow also reuses it when it starts the crop
     * screen, so cropped camera photos come back through the same onActivityResult branch as album
     * picks.
     */
    private final int requestCodeGallery = 0x30;
    private final int requestCodeCamera = 0x31;

    /**
     * Filled by loadFromIntent or by loadGroup's background step, and read by refreshViews and
     * every click handler. refreshViews renders nothing while group or groupOwner is null.
     */
    private Group group;
    /**
     * The current user's own membership in this group, found with findSelf. Its admin flag,
     * screen-lock status and disturb status drive what the screen shows and allows.
     */
    private GroupMember groupOwner;
    private ArrayList<GroupMember> groupMembers;

    /**
     * Holds the copy of groupOwner that each switch toggle builds before sending it, so groupOwner
     * itself keeps its old values until a reload.
     */
    private GroupMember updatedMember;
    /**
     * Only set from the "group_id" extra. When it is blank, loadGroup queries nothing and reports
     * failure.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        setIconsVisible(R.id.action_back, R.id.action_left_title);

        // bindViews must run first, because refreshViews, which loadFromIntent may call at once,
        // draws into backgroundView, and bindViews is what looks it up.
        bindViews();
        loadFromIntent();
    }

    /**
     * 取得Group数据
     */
    public void loadGroup() {
        // Reads the group, the user's membership and the member list from the local database on a
        // pool thread, then re-renders when the result arrives. The task is tied to this activity
        // through LifecycleTask.
        new LifecycleTask<Void, Boolean>(this) {

            @Override
            public Boolean runInBackground(Void... params) {
                // Skips the queries once the activity is closing.
                if (GroupSettingActivity.this.isDestroyedOrFinishing()) return false;
                // With a blank groupId nothing is queried, so the fields keep any values set
                // earlier, for example from the intent bundle, and onResult re-renders those.
                if (!StringUtil.isBlank(groupId)) {
                    group = GroupDbHelper.getInstance(GroupSettingActivity.this).findByGroupId(groupId);
                    groupOwner = GroupMemberDbHelper.getInstance(GroupSettingActivity.this).findSelf(groupId);
                    groupMembers = GroupMemberDbHelper.getInstance(GroupSettingActivity.this).listGroupMembers(groupId);
                    // onResult ignores this flag and tests the fields directly.
                    return group != null && groupOwner != null;
                }
                return false;
            }

            @Override
            public void onResult(Boolean result) {
                if (GroupSettingActivity.this.isDestroyedOrFinishing()) return ;
                // refreshViews and the click handlers need both records, so if either one is
                // missing the screen shows a toast and closes.
                if (group == null || groupOwner == null) {
                    ToastUtil.showRes(R.string.cannot_find_this_group);
                    finish();
                }else {
                    refreshViews();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 处理Intent数据
     */
    public void loadFromIntent() {
        // groupId is read in both cases, but only the path without a bundle uses it right away.
        groupId = getIntent().getStringExtra("group_id");

        Bundle bundle = getIntent().getBundleExtra("data");
        // A "data" bundle supplies the objects directly, so they are rendered at once without a
        // database query. Without it, loadGroup fetches them by groupId in the background.
        if (bundle != null) {
            group = (Group) bundle.getSerializable("group");
            groupOwner = bundle.getParcelable("group_owner");
            groupMembers = bundle.getParcelableArrayList("group_members");
            refreshViews();
        }else {
            loadGroup();
        }
    }

    /**
     * Header image for the group background. refreshViews, uploadBackground and the template
     * result all draw into it.
     */
    private UrlImageView backgroundView;
    /**
     * 初始化界面元素
     */
    private void bindViews() {
        backgroundView = (UrlImageView) findViewTyped(R.id.group_background);

        bindClick(R.id.setting_group_name, this);
        bindClick(R.id.setting_group_background, this);
        bindClick(R.id.exit_group, this);

        // Any "ACTION_UPDATE_GROUP" broadcast reloads the group from the database, including the
        // ones this activity sends after a successful change, so the screen shows the saved state.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadGroup();
            }
        }, "ACTION_UPDATE_GROUP");

        bindSwitchListeners();
    }

    /**
     * 刷新界面元素
     */
    private void refreshViews() {
        // Does nothing until both records are loaded.
        if (group == null || groupOwner == null) return ;
        // Only administrators get a click handler on the kick row. For everyone else the row and
        // its divider are hidden.
        if (groupOwner.isAdministor()) {
            setLeftTitleRes(R.string.group_admin_setting);
            bindClick(R.id.setting_kick_member, this);
        }else {
            setLeftTitleRes(R.string.title_setting);
            findViewTyped(R.id.setting_kick_member).setVisibility(View.GONE);
            findViewTyped(R.id.setting_kick_member_divider).setVisibility(View.GONE);
        }

        ImageLoadManager.getInstance().display(backgroundView, ImageSize.SIZE_L, group.getGroupBackground());

        setItemTextAndMessage(R.id.setting_group_name, getString(R.string.modify_house_name), StringUtil.isBlank(group.getGroupName()) ? getString(R.string.default_group_name) : group.getGroupName());
        setItemTextAndMessage(R.id.setting_kick_member, getString(R.string.group_special_right), getString(R.string.kick));
        setItemName(R.id.setting_group_background, getString(R.string.modify_house_bg));
        setItemName(R.id.exit_group, getString(R.string.exit_group));

        // A status of exactly 1 shows the switch on; any other value shows it off.
        setItemSwitch(R.id.lock_group_bg, getString(R.string.lock_house_bg), groupOwner.getScreenLockStatus() == 1);
        setItemSwitch(R.id.quiet_group_notify, getString(R.string.group_quiet), groupOwner.getDisturbStatus() == 1);

        // Resets the background value to the stored one, so later changes start from what the
        // group currently holds.
        groupBackgroundUrl = group.getGroupBackground();
    }

    /**
     * 设置菜单（文本+消息）
     * @param id id
     * @param text 文本
     * @param message 消息
     */
    private void setItemTextAndMessage(int id, String text, String message) {
        ((TextView) findChildView(findViewById(id), R.id.item_name)).setText(text);
        ((TextView) findChildView(findViewById(id), R.id.item_message)).setText(message);
    }

    /**
     * 设置菜单（Switch）
     * @param id id
     * @param text 文本
     * @param on 是否打开
     */
    private void setItemSwitch(int id, String text, boolean on) {
        ((TextView) findChildView(findViewById(id), R.id.item_name)).setText(text);
        // setOpened is only called when the state differs, so a refresh whose data matches the
        // switch leaves it untouched.
        SwitchView switchView = (SwitchView) findChildView(findViewById(id), R.id.item_switch);
        if (switchView.isOpened() != on) switchView.setOpened(on);
    }

    /**
     * 设置菜单（文本）
     * @param id id
     * @param text 文本
     */
    private void setItemName(int id, String text) {
        ((TextView) findChildView(findViewById(id), R.id.item_name)).setText(text);
    }

    /**
     * Bind Switch listeners
     */
    private void bindSwitchListeners() {
        // Both switches follow the same pattern: copy groupOwner, set one status to 1 for on or 0
        // for off, and send the copy. groupOwner is never modified here, so when a request fails,
        // refreshViews moves the switch back to the old value.
        SwitchView lockSwitch = (SwitchView) findChildView(findViewById(R.id.lock_group_bg), R.id.item_switch);
        lockSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View view) {
                // Toggles made before the membership record is loaded send nothing.
                if (groupOwner != null) {
                    updatedMember = new GroupMember(groupOwner);
                    updatedMember.setScreenLockStatus(1);
                    updateGroupMember(updatedMember);
                }
            }

            @Override
            public void onClosed(View view) {
                if (groupOwner != null) {
                    updatedMember = new GroupMember(groupOwner);
                    updatedMember.setScreenLockStatus(0);
                    updateGroupMember(updatedMember);
                }
            }
        });

        // The notification switch uses the same pattern, but it sets the disturb status.
        SwitchView disableSwitch = (SwitchView) findChildView(findViewById(R.id.quiet_group_notify), R.id.item_switch);
        disableSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View view) {
                if (groupOwner != null) {
                    updatedMember = new GroupMember(groupOwner);
                    updatedMember.setDisturbStatus(1);
                    updateGroupMember(updatedMember);
                }
            }

            @Override
            public void onClosed(View view) {
                if (groupOwner != null) {
                    updatedMember = new GroupMember(groupOwner);
                    updatedMember.setDisturbStatus(0);
                    updateGroupMember(updatedMember);
                }
            }
        });
    }

    /**
     * 更新Group status
     * @param member 状态
     */
    private void updateGroupMember(GroupMember member) {
        // On success the group records are read again through loadGroup, so the switches follow
        // the reloaded membership. On error the base callback's handling runs first, then
        // refreshViews redraws from the unchanged groupOwner, which turns the switch back.
        GroupActions.updateGroup(this, group, member, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadGroup();
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                refreshViews();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Needs at least one entry in groupMembers. A null or empty list only shows a toast
            // instead of opening the kick flow.
            case R.id.setting_kick_member:
                //剔除成员
                if (groupMembers != null && groupMembers.size() != 0) {
                    showKickMemberPage();
                }else {
                    ToastUtil.showRes(R.string.group_have_not_other_member);
                }
                break;
            case R.id.setting_group_name:
                //修改群名
                if (groupOwner.isAdministor()) {
                    Intent intent = new Intent(this, GroupSettingNameActivity.class);
                    intent.putExtra("group", (Serializable) group);
                    intent.putExtra("group_owner", (Parcelable) groupOwner);
                    startActivityForResult(intent, 0x23);
                }else {
                    ToastUtil.showRes(R.string.only_admin_have_right);
                }
                break;
            case R.id.setting_group_background: {
                //修改封面
                if (groupOwner.isAdministor()) {
                    // The cover dialog offers three sources: the album picker, the camera, and the
                    // template picker under request code 0x12. Each one closes the dialog before
                    // it starts its flow.
                    final GroupCoverDialog dialog = new GroupCoverDialog(this);
                    dialog.setLocalGalleryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            chooseFromAlbum();
                        }
                    }).setCameraListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            takePhoto();
                        }
                    }).setCommendatoryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivityForResult(new Intent(GroupSettingActivity.this, PictureTemplateActivity.class), 0x12);
                        }
                    }).showWithAnimation(R.style.TransAnimation);
                } else {
                    ToastUtil.showRes(R.string.only_admin_have_right);
                }
                break;
            }
            case R.id.exit_group:
                //退出群组（管理员还需要检查是否还有其他人）
                final MessageDialog dialog = new MessageDialog(this);
                if (groupOwner.isAdministor()) {
                    // An admin may only leave when groupMembers is null or empty. Otherwise they
                    // only get an information dialog, and no request is sent.
                    if (groupMembers == null || groupMembers.size() <= 0) {
                        dialog.setTitleRes(R.string.title_exit_admin_group)
                                .setContentRes(R.string.tip_exit_admin_group)
                                .setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                })
                                .setSureButton(getString(R.string.exit), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        //发送退出群命令
                                        GroupActions.exitGroup(GroupSettingActivity.this, group.getGroupId(), new
                                                EmptyHttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                ToastUtil.showRes(R.string.exit_success);
                                                // The broadcast lets listening screens reload.
                                                // HomePageActivity is then started with CLEAR_TOP,
                                                // which removes the activities above it when it is
                                                // already in the task, and this screen finishes.
                                                sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));

                                                Intent intent = new Intent(GroupSettingActivity.this, HomePageActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }
                                }).show();
                    }else {
                        dialog.setTitleRes(R.string.title_exit_admin_group)
                                .setContentRes(R.string.tip_cannot_exit_admin_group)
                                .setIknownButton(getString(R.string.iknown), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }else {
                    // A blank group name falls back to the default name string. That name is then
                    // put into the confirmation text and highlighted in the app's blue.
                    String groupName = StringUtil.isBlank(group.getGroupName()) ? getString(R.string.default_group_name) : group.getGroupName();
                    dialog.setTitleRes(R.string.title_exit_group)
                            .setContentSpanned(StringUtil.highlightSpan(String.format(getString(R.string.confirm_exit_group), groupName), getResources().getColor(R.color.app_blue), 5, 7 + groupName.length()))
                            .setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setSureButton(getString(R.string.exit), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    //Exit from group
                                    GroupActions.exitGroup(GroupSettingActivity.this, group.getGroupId(), new
                                            EmptyHttpCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            // Same success handling as in the admin exit above.
                                            ToastUtil.showRes(R.string.exit_success);
                                            sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                                            Intent intent = new Intent(GroupSettingActivity.this, HomePageActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Output location given to the camera by takePhoto. The camera branch of onActivityResult
     * reads the photo from here and skips the result when this is null.
     */
    private Uri imageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored entirely.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0x12) {
                // The template picker returns a "type" extra. 0 carries a local image path, which
                // is uploaded like an album pick; 1 carries a WMHouseTemplate. A missing extra
                // reads as -1 and matches neither.
                if (data.getIntExtra("type", -1) == 0) {
                    String path = data.getStringExtra("path");
                    uploadBackground(path);
                } else if (data.getIntExtra("type", -1) == 1) {
                    WMHouseTemplate houseTemplate = data.getParcelableExtra("houseTemplate");
                    if (houseTemplate != null) {
                        // The template's photo field is the value saved as the background, while
                        // its address field is what is displayed right away.
                        groupBackgroundUrl = houseTemplate.houseTemplatePhoto;
                        ImageLoadManager.getInstance().display(backgroundView,
                                ImageSize.SIZE_L,
                                houseTemplate.houseTemplatePhotoAddr,
                                R.drawable.withme_friend_bg1);

                        // A copy is sent, so the in-memory group keeps its old background until
                        // the broadcast reload replaces it.
                        Group group1 = new Group(group);
                        group1.setGroupBackground(groupBackgroundUrl);
                        GroupActions.updateGroup(this, group1, groupOwner, new EmptyHttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                            }
                        });
                    }
                }
            } else if (requestCode == requestCodeGallery) {
                // Album picks and crops of camera photos both arrive here. The result Uri is
                // turned into a file path, which is then uploaded.
                String path = UriUtils.getPath(this, data.getData());
                uploadBackground(path);
            } else if (requestCode == requestCodeCamera && imageUri != null) {
                // Camera flow: the captured photo is read back from imageUri. If it can be read,
                // it goes to the crop screen with type 1 under requestCodeGallery, so the cropped
                // result is uploaded by the gallery branch above.
                ImageInfo ii = ImageHelper.readImageInfo(GroupSettingActivity.this, imageUri);
                if (ii != null) {
                    UserStore.setGuideDone(true);
                    Intent intent = new Intent(GroupSettingActivity.this, PicCropActivity.class);
                    intent.putExtra("path", ii.path);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, requestCodeGallery);
                }
            }else {
                // Any other OK result, such as the rename screen's, broadcasts a group update,
                // which also makes this screen reload.
                sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
            }
        }
    }

    /**
     * Background value to save. It is set from the group on each refresh, from a chosen template,
     * or from a finished upload, and it is emptied when an upload fails.
     */
    private String groupBackgroundUrl;

    /**
     * upload back ground
     * @param path back ground path
     */

    private void uploadBackground(String path) {
        // The local file is shown as a preview before the upload finishes, so the header changes
        // even if the upload later fails.
        ImageLoadManager.getInstance().display(backgroundView,
                ImageSize.SIZE_L,
                path,
                R.drawable.withme_friend_bg1);

        // The callback's path parameter shadows the local file path. It is the path reported for
        // the upload that becomes the new background value.
        QiNiuManager.getInstance().uploadImage(this, path, new QiNiuManager.UploadCallback() {
            @Override
            public void onComplete(String path, ResponseInfo info) {
                // Only a successful upload updates the group. A copy with the new background is
                // sent, and when that succeeds a group update is broadcast.
                if (info.isOK()) {
                    groupBackgroundUrl = path;
                    Group newGroup = new Group(group);
                    newGroup.setGroupBackground(groupBackgroundUrl);
                    GroupActions.updateGroup(GroupSettingActivity.this, newGroup, groupOwner, new EmptyHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                        }
                    });
                } else {
                    groupBackgroundUrl = "";
                }
            }
        }, true);
    }

    public void chooseFromAlbum() {
        // Opens the in-app photo picker with the crop and crop_type 1 extras. Its result comes
        // back under requestCodeGallery.
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 1);
        startActivityForResult(intent, requestCodeGallery);
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is stored before launching so that onActivityResult can find the photo. A null
        // Uri stops here with a toast.
        imageUri = FileCache.getInstance(this).createCameraUri();
        if (imageUri == null) {
            ToastUtil.showText("请检查SD卡");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // resolveActivity checks that some app can take the picture; without this check,
        // startActivityForResult would throw when no camera app exists.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCodeCamera);
        }else {
            ToastUtil.showText("无法启动");
        }
    }

    /**
     * Kick Member
     */
    private void showKickMemberPage() {
        // Works out the kick screen's bind_mobile flag. Login type 1 gives true, and a blank
        // stored mobile gives false without a request. Otherwise the mobile password check
        // decides: success gives false, error code 0 gives true, and any other error only shows a
        // network toast.
        if (UserStore.getLoginType() == 1) {
            openKickActivity(true);
        }else if (StringUtil.isBlank(UserStore.getMobile())) {
            openKickActivity(false);
        }else {
            // The loading dialog stays up until the request's onFinish dismisses it.
            LoadingDialog.showLoading(this, getString(R.string.entrying));
            AccountApi.checkMobilePasswordSetting(UserStore.getMobile(), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    openKickActivity(false);
                }

                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (errorCode == 0) {
                        openKickActivity(true);
                    }else {
                        ToastUtil.showRes(R.string.network_is_not_available);
                    }
                }
            });
        }
    }

    private void openKickActivity(boolean bindMobile) {
        Intent intent = new Intent(this, GroupSettingKickActivity.class);
        Bundle bundle = new Bundle();
        // Sends everything in a "data" bundle, using the same keys that loadFromIntent reads, so
        // the kick screen can skip the database when the group is present.
        bundle.putString("group_id", group.getGroupId());
        bundle.putSerializable("group", group);
        bundle.putParcelable("group_owner", groupOwner);
        bundle.putParcelableArrayList("group_members", groupMembers);
        bundle.putBoolean("bind_mobile", bindMobile);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }
}
