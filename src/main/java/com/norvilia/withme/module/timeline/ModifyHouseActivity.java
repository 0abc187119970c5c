/*
 * Shows and edits one shared house's settings: name, cover image, three switches and deletion.
 * onCreate loads the house and its friend from the local DAOs, then initViews fills the rows and
 * listens for "ACTION_UPDATE_HOUSE" to reload them. Rows and switches open other screens, and
 * onActivityResult handles their results by request code (18 and 32 to 35). A new cover comes
 * either from an uploaded local picture or a template; submitHouseUpdate posts it, and
 * saveHouseInfo stores the server reply locally, refreshes the rows and broadcasts the update.
 */
package com.norvilia.withme.module.timeline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.account.UserSession;
import com.norvilia.withme.android.CachedFriend;
import com.norvilia.withme.android.HouseInfo;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.ContactDao;
import com.norvilia.withme.db.HouseDao;
import com.norvilia.withme.db.UserDao;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.model.WMHouses;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.view.SwitchListener;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.List;

import org.json.JSONObject;

public class ModifyHouseActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Cover preview; a long press on it offers the same template picker as the background row.
     */
    private UrlImageView spaceBackground;
    private RelativeLayout lockBgLayout;
    private RelativeLayout hideCommentLayout;
    private RelativeLayout fazeLayout;
    private RelativeLayout deleteLayout;

    /**
     * House being edited; stays null when the "house_id" extra is blank or unknown, in which case
     * refreshViews shows nothing and submitHouseUpdate sends nothing.
     */
    HouseInfo house;

    /**
     * Contact matched by the house's friend uid; its mobile is needed both for the update request
     * and for deletion, so a null friend silently disables both.
     */
    private CachedFriend friend;

    /**
     * Photo key sent as house_photo: refreshViews resets it to the stored background, while an
     * upload token or a chosen template replaces it before submitHouseUpdate runs.
     */
    String housePhoto;

    private WMHouseTemplate template = null;

    /**
     * Each settings row is an included layout, so its item_name child is searched inside the row
     * with the given id rather than in the whole window.
     */
    private void setItemName(int mainid, String name) {
        TextView itemName = (TextView) this.findChildView(this.findViewById(mainid), R.id.item_name);
        itemName.setText(name);
    }

    private void setItemTexts(int mainid, String name, String message) {
        TextView itemName = (TextView) this.findChildView(this.findViewById(mainid), R.id.item_name);
        itemName.setText(name);
        TextView itemMessage = (TextView) this.findChildView(this.findViewById(mainid), R.id.item_message);
        itemMessage.setText(message);
    }

    /**
     * setOpened is called only when the shown state differs from the wanted one, so a refresh that
     * already matches leaves the switch untouched.
     */
    private void setItemSwitch(int mainid, String name, boolean open) {
        TextView itemName = (TextView) this.findChildView(this.findViewById(mainid), R.id.item_name);
        itemName.setText(name);
        this.findViewTyped(mainid).setVisibility(View.VISIBLE);
        if (((SwitchView) this.findChildView(this.findViewById(mainid), R.id.item_switch)).isOpened() != open) {
            ((SwitchView) this.findChildView(this.findViewById(mainid), R.id.item_switch)).setOpened(open);
        }
    }

    /**
     * Stores the current user and friend from the response's data object, then either creates a
     * local house record or updates only the background, name, lock, comment, status and time
     * fields of the existing one, leaving its owner and friend uids as they were.
     */
    private void saveHouseInfo(String obj) {
        WMUser currentUser = ResponseParser.parseUser(obj, "data", "currentUser");
        UserDao.getInstance(this).saveUser(currentUser != null ? currentUser.toUser(this) : null);
        WMUser friendData = ResponseParser.parseUser(obj, "data", "friend");
        UserDao.getInstance(this).saveUser(friendData != null ? friendData.toUser(this) : null);
        WMHouses wMHouses = ResponseParser.parseHouses(obj);
        if (wMHouses != null) {
            HouseInfo houseInfo = HouseDao.getInstance(this).getHouse(wMHouses.houseId);
            if (houseInfo == null) {
                HouseInfo info = new HouseInfo();
                info.setOwnerUid(UserSession.getUid());
                info.setCreateUid(UserSession.getUid());
                info.setStatus(wMHouses.status);
                info.setOwnerUid(currentUser == null ? UserSession.getUid() : currentUser.getUid());
                info.setFriendUid(friendData == null ? "" : friendData.getUid());
                info.setBackground(wMHouses.houseBackground);
                info.setHouseId(wMHouses.houseId);
                info.setHouseName(wMHouses.houseName);
                info.setScreenLockStatus(wMHouses.screenLockStatus);
                info.setCommentShowStatus(wMHouses.commentShowStatus);
                info.setUpdateTime(System.currentTimeMillis());
                HouseDao.getInstance(this).saveHouse(info);
            } else {
                houseInfo.setBackground(wMHouses.houseBackground);
                houseInfo.setHouseName(wMHouses.houseName);
                houseInfo.setScreenLockStatus(wMHouses.screenLockStatus);
                houseInfo.setCommentShowStatus(wMHouses.commentShowStatus);
                houseInfo.setStatus(wMHouses.status);
                houseInfo.setUpdateTime(System.currentTimeMillis());
                HouseDao.getInstance(this).saveHouse(houseInfo);
            }
            // Reloads by the edited house's id, not the response's; house is non-null here because
            // submitHouseUpdate, the only caller, returns early otherwise.
            house = HouseDao.getInstance(this).getHouse(house.getHouseId());
            refreshViews();
            // This broadcast also reaches this activity's own receiver, which reloads and
            // refreshes the rows a second time.
            sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));
        }
    }

    /**
     * Asks for exactly one upload token and uses only the first one returned; the server update is
     * sent only after the upload reports success, and every failure path dismisses the loading
     * dialog itself.
     */
    private void uploadBackground(final String path) {
        Params mParams = new Params();
        mParams.put("size", 1);
        HTTP_REQUEST.TOKEN_GENERATE.execute(mParams, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int errorNo, String errorMessage) {
                ToastUtil.showText(errorMessage);
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                List<QNToken> tokens = ResponseParser.parseQNTokens(response.toString());
                if (tokens != null && tokens.size() > 0) {
                    // The key is recorded before the upload finishes, so after a failed upload
                    // housePhoto still holds it until the next refreshViews resets it.
                    housePhoto = tokens.get(0).photo;
                    // once the image is uploaded, save the new cover on the server
                    QiNiuManager.getInstance().upload(path, tokens.get(0).photo, tokens.get(0).token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info != null && info.isOK()) {
                                submitHouseUpdate();
                            } else {
                                ToastUtil.showText(getString(R.string.setting_modify_avatar_fail));
                                LoadingDialog.dismissLoading();
                            }
                        }
                    }, null);
                } else {
                    ToastUtil.showText(getString(R.string.setting_modify_avatar_fail));
                    LoadingDialog.dismissLoading();
                }
            }
        });
        // The local file is previewed at once, before the token request or upload completes, with
        // a fallback drawable if it cannot load.
        spaceBackground.loadUrl("file://" + path, R.drawable.withme_friend_bg1);
    }

    /**
     * Views are looked up before the first refresh because refreshViews writes into
     * spaceBackground and the rows.
     */
    private void initViews() {
        spaceBackground = (UrlImageView) this.findViewTyped(R.id.space_background);
        this.bindClickListener(R.id.space_modify_name, this);
        this.bindClickListener(R.id.space_modify_bg, this);
        lockBgLayout = (RelativeLayout) this.findViewTyped(R.id.space_modify_lock_bg);
        hideCommentLayout = (RelativeLayout) this.findViewTyped(R.id.space_modify_hide_comment);
        fazeLayout = (RelativeLayout) this.findViewTyped(R.id.switch_modify_faze);
        deleteLayout = (RelativeLayout) this.bindClickListener(R.id.space_modify_delete, this);
        // Switch states from this first refresh are set before bindSwitchListeners attaches any
        // listener.
        refreshViews();
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no house loaded there is no id to reload by.
                if (house == null) {
                    return;
                }
                house = HouseDao.getInstance(ModifyHouseActivity.this).getHouse(house.getHouseId());
                refreshViews();
            }
        }, new String[]{"ACTION_UPDATE_HOUSE"});
        bindSwitchListeners();
    }

    /**
     * Maps stored values to the rows: lock is on when screenLockStatus is 1, the hide-comment
     * switch is inverted (commentShowStatus 0 shows it on, 1 shows it off), and the third switch
     * is on for status 98 or 10. Resetting housePhoto here discards any cover chosen but not yet
     * saved.
     */
    final void refreshViews() {
        if (house != null) {
            spaceBackground.setUrl(house.getBackground());
            setItemTexts(R.id.space_modify_name, getString(R.string.modify_house_name), house.getHouseName());
            setItemName(R.id.space_modify_bg, getString(R.string.modify_house_bg));
            setItemName(R.id.space_modify_delete, getString(R.string.house_delete));
            setItemSwitch(R.id.space_modify_lock_bg, getString(R.string.lock_house_bg), house.getScreenLockStatus() == 1);
            setItemSwitch(R.id.space_modify_hide_comment, getString(R.string.hide_house_comment), !(house.getCommentShowStatus() == 1));
            setItemSwitch(R.id.switch_modify_faze, getString(R.string.house_faze_switch), house.getStatus() == 98 || house.getStatus() == 10);
            housePhoto = house.getBackground();
        }
    }

    /**
     * Apart from housePhoto, every field sent is read from the stored house, so this request
     * changes only the cover; the name and switches are edited on other screens.
     */
    final void submitHouseUpdate() {
        if (friend == null || house == null) {
            return;
        }
        Params mParams = new Params();
        mParams.put("uid", UserSession.getUid());
        mParams.put("house_id", house.getHouseId());
        mParams.put("friend_mobile", friend.getMobile());
        mParams.put("house_name", house.getHouseName());
        mParams.put("house_photo", housePhoto);
        mParams.put("comment_show_status", house.getCommentShowStatus().intValue());
        mParams.put("screen_lock_status", house.getScreenLockStatus().intValue());
        LoadingDialog.showLoading(this, "更新中...", false);
        // onFinish dismisses the loading dialog whether the request succeeds or fails.
        HTTP_REQUEST.HOUSE_UPDATE.execute(mParams, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showText("更新失败");
            }

            @Override
            public void onSuccess(JSONObject object) {
                ToastUtil.showText("更新成功");
                // saveHouseInfo expects the reply to carry data.currentUser, data.friend and the
                // house fields.
                saveHouseInfo(object.toString());
            }
        });
    }

    /**
     * Each switch opens ModifyHouseSwitchActivity whether turned on or off, using its request code
     * as the "type" extra (32 lock, 33 hide comment, 34 the third switch); the switch's final
     * state is set only from the returned "status" in onActivityResult.
     */
    private void bindSwitchListeners() {
        ((SwitchView) this.findChildView(this.findViewById(R.id.space_modify_lock_bg), R.id.item_switch)).setOnStateChangedListener(new SwitchListener() {
            @Override
            public void onSwitchOn(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 32);
                // house.getHouseId() is read here without a null check, so these listeners rely on
                // house having been loaded in onCreate.
                intent.putExtra("house_id", house.getHouseId());
                startActivityForResult(intent, 32);
            }
            @Override
            public void onSwitchOff(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 32);
                intent.putExtra("house_id", house.getHouseId());
                startActivityForResult(intent, 32);
            }});
        ((SwitchView) this.findChildView(this.findViewById(R.id.space_modify_hide_comment), R.id.item_switch)).setOnStateChangedListener(new SwitchListener() {
            @Override
            public void onSwitchOn(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 33);
                intent.putExtra("house_id", house.getHouseId());
                startActivityForResult(intent, 33);
            }
            @Override
            public void onSwitchOff(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 33);
                intent.putExtra("house_id", house.getHouseId());
                startActivityForResult(intent, 33);
            }});
        ((SwitchView) this.findChildView(this.findViewById(R.id.switch_modify_faze), R.id.item_switch)).setOnStateChangedListener(new SwitchListener() {
            @Override
            public void onSwitchOn(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 34);
                intent.putExtra("house_id", house.getHouseId());
                startActivityForResult(intent, 34);
            }
            @Override
            public void onSwitchOff(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 34);
                intent.putExtra("house_id", house.getHouseId());
                startActivityForResult(intent, 34);
            }
        });
        // A long press asks for confirmation first, then opens the template picker under request
        // code 18, the same path as the background row.
        spaceBackground.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MessageDialog dialog = new MessageDialog(ModifyHouseActivity.this);
                dialog.setMessage("更改空间封面");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(ModifyHouseActivity.this, HouseTemplateActivity.class), 18);
                    }
                }).show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * Only RESULT_OK results are handled. Code 18 dispatches on the "type" extra (0 uploads the
     * returned path, 1 applies a template, a missing type gives -1 and does nothing); 32 and 34
     * set their switch from "status", defaulting to off; 35 follows a name edit and only triggers
     * a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.dalriria.uikit.log.Logger.log("tag", "onActivityResult: requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 18) {
                // type 0: a local picture to upload, type 1: a ready-made template
                if (data.getIntExtra("type", -1) == 0) {
                    String path = data.getStringExtra("path");
                    uploadBackground(path);
                } else if (data.getIntExtra("type", -1) == 1) {
                    template = data.getParcelableExtra("template");
                    // A template result without a parcelable leaves the cover and server
                    // untouched.
                    if (template != null) {
                        housePhoto = template.houseTemplatePhoto;
                        spaceBackground.loadUrl(template.houseTemplatePhotoAddr, R.drawable.withme_friend_bg1);
                        submitHouseUpdate();
                    }
                }
            } else if (requestCode == 32) {
                ((SwitchView) this.findChildView(this.findViewById(R.id.space_modify_lock_bg), R.id.item_switch)).setOpened(data.getBooleanExtra("status", false));
            } else if (requestCode == 33) {
                // The current switch state is the fallback when the result carries no "status", so
                // a missing extra leaves the switch as it is.
                boolean open = ((SwitchView) this.findChildView(this.findViewById(R.id.space_modify_hide_comment), R.id.item_switch)).isOpened();
                Intent intent_comment = new Intent("ACTION_COMMENT_OPEN");
                // Listeners receive the opposite of the hide switch: a returned status of true
                // (comments hidden) broadcasts open as false.
                intent_comment.putExtra("open", !data.getBooleanExtra("status", open));
                sendBroadcast(intent_comment);
                ((SwitchView) this.findChildView(this.findViewById(R.id.space_modify_hide_comment), R.id.item_switch)).setOpened(data.getBooleanExtra("status", open));
            } else if (requestCode == 34) {
                ((SwitchView) this.findChildView(this.findViewById(R.id.switch_modify_faze), R.id.item_switch)).setOpened(data.getBooleanExtra("status", false));
                // The broadcast makes this activity's receiver reload the house from HouseDao and
                // redraw every row.
                sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));
            } else if (requestCode == 35) {
                // The name was saved elsewhere; reloading through the broadcast picks up the new
                // name.
                sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The name row uses request code 35 so its result triggers a reload; deletion needs the
        // friend's mobile and does nothing when no friend was found.
        switch (v.getId()) {
            case R.id.space_modify_name:
                InputConfirmActivity.startForHouse(this, house.getHouseId(), 35);
                break;
            case R.id.space_modify_bg:
                startActivityForResult(new Intent(this, HouseTemplateActivity.class), 18);
                break;
            case R.id.space_modify_delete:
                if (friend != null) {
                    DeleteHouseValidateActivity.start(this, house.getHouseId(), friend.getMobile());
                }
                break;
        }
    }

    /**
     * The house is looked up by the "house_id" extra and the friend by that house's friend uid;
     * initViews runs last so both are set before the first refreshViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_space);
        this.setTitle("编辑");
        this.setIconsVisible(R.id.action_back, R.id.action_left_title);
        String houseId = this.getIntent().getStringExtra("house_id");
        if (!StringUtil.isBlank(houseId)) {
            house = HouseDao.getInstance(this).getHouse(houseId);
            if (house != null) {
                friend = ContactDao.getInstance(this).findFriend(house.getFriendUid());
            }
        }
        initViews();
    }
}
