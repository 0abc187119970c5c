/*
 * Shows the settings of one cached house and sends each edit either to a child screen or to an
 * update call. onCreate resolves the house and its owner from the house_id extra. initViews binds
 * the rows, a broadcast receiver and the switch listeners, and refreshViews copies the house
 * fields into the rows. Toggles, the name row and background choices start child activities whose
 * results return through onActivityResult, keyed by request code. Background changes and most
 * results end in an ACTION_UPDATE_HOUSE broadcast, which makes the receiver reload the house from
 * HouseCache and redraw. Deletion first checks the account's mobile password setting, then picks a
 * confirmation screen.
 */
package com.norvilia.withme.module.timeline.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.timeline.common.PictureTemplateActivity;
import com.norvilia.withme.module.timeline.house.update.HouseUpdater;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * 修改房子
 */
public class ModifyHouseActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * House being edited, taken from HouseCache. It stays null when the extra is blank or the id
     * is not cached, and it is replaced on each ACTION_UPDATE_HOUSE broadcast.
     */
    private House house;
    /**
     * Contact resolved from the house's friend uid. It is passed to HouseUpdater, and its uid goes
     * to the delete screens.
     */
    private User owner;

    /**
     * Background key taken last from the house, a chosen template or a finished upload. It is an
     * empty string after a failed upload.
     */
    private String backgroundUrl;
    private UrlImageView backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_house);

        setLeftTitleRes(R.string.edit);
        setIconsVisible(R.id.action_back, R.id.action_left_title);

        // The owner is looked up only when the house is found. A missing house leaves both fields
        // null, and refreshViews then skips every row update.
        String houseId = getIntent().getStringExtra("house_id");
        if (!StringUtil.isBlank(houseId)) {
            house = HouseCache.getInstance(this).findById(houseId);
            if (house != null) {
                owner = ContactsDbHelper.getInstance(this).toUser(house.getFriend_uid());
            }
        }

        initViews();
    }

    private void initViews() {
        backgroundView = findViewTyped(R.id.space_background);

        bindClick(R.id.space_modify_name, this);
        bindClick(R.id.space_modify_bg, this);
        bindClick(R.id.space_modify_delete, this);

        // Rows are filled before the receiver and the switch listeners are attached, so the first
        // switch states come from the house and not from user input.
        refreshViews();

        // Each ACTION_UPDATE_HOUSE broadcast re-reads the house by its id from HouseCache and
        // redraws the rows, including the broadcasts this screen sends after its own updates. The
        // field is replaced only here, never directly by the update calls.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (house == null) return;
                house = HouseCache.getInstance(ModifyHouseActivity.this).findById(house.getHouse_id());
                refreshViews();
            }
        }, "ACTION_UPDATE_HOUSE");

        bindSwitchListeners();
    }

    /**
     * Copies the current house into the rows. With no house, the rows keep whatever the layout
     * gives them.
     */
    private void refreshViews() {
        if (house != null) {
            ImageLoadManager.getInstance().display(backgroundView, ImageSize.SIZE_L, house.getHouse_background());
            setItemText(R.id.space_modify_name, getString(R.string.modify_house_name), house.getHouse_name());
            setItemName(R.id.space_modify_bg, getString(R.string.modify_house_bg));
            setItemName(R.id.space_modify_delete, getString(R.string.house_delete));
            setSwitchItem(R.id.space_modify_lock_bg, getString(R.string.lock_house_bg), house.getScreen_lock_status() == 1);
            // 状态 98 与 10 都视为隐藏
            setSwitchItem(R.id.switch_modify_faze, getString(R.string.house_faze_switch), house.getStatus() == 98 || house.getStatus() == 10);
            setSwitchItem(R.id.switch_modify_hide_mobile, getString(R.string.house_hide_mobile), house.getCurrent_uid_mobile_hide_status() == 1);

            // The background key is reset to the house's value on every refresh, including each
            // broadcast reload.
            backgroundUrl = house.getHouse_background();
        }
    }

    /**
     * Each of the three switches opens ModifyHouseSwitchActivity whichever way it is flipped. The
     * type extra equals the request code (36, 32 or 34), and the switch finally takes the status
     * that screen returns to onActivityResult.
     */
    private void bindSwitchListeners() {
        ((SwitchView) findChildView(findViewById(R.id.switch_modify_hide_mobile), R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 36);
                intent.putExtra("house_id", house.getHouse_id());
                startActivityForResult(intent, 36);
            }

            @Override
            public void onClosed(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 36);
                intent.putExtra("house_id", house.getHouse_id());
                startActivityForResult(intent, 36);
            }
        });

        ((SwitchView) findChildView(findViewById(R.id.space_modify_lock_bg), R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 32);
                intent.putExtra("house_id", house.getHouse_id());
                startActivityForResult(intent, 32);
            }

            @Override
            public void onClosed(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 32);
                intent.putExtra("house_id", house.getHouse_id());
                startActivityForResult(intent, 32);
            }
        });

        ((SwitchView) findChildView(findViewById(R.id.switch_modify_faze), R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 34);
                intent.putExtra("house_id", house.getHouse_id());
                startActivityForResult(intent, 34);
            }

            @Override
            public void onClosed(View v) {
                Intent intent = new Intent(ModifyHouseActivity.this, ModifyHouseSwitchActivity.class);
                intent.putExtra("type", 34);
                intent.putExtra("house_id", house.getHouse_id());
                startActivityForResult(intent, 34);
            }
        });

        // A long press on the background image asks for confirmation, then opens the picture
        // template screen with request code 18, the same path as tapping the background row.
        backgroundView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MessageDialog dialog = new MessageDialog(ModifyHouseActivity.this);
                dialog.setContent(ResourceUtils.getString(R.string.modify_house_bg));
                dialog
                        .setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setSureButton(getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                startActivityForResult(new Intent(ModifyHouseActivity.this, PictureTemplateActivity.class), 18);
                            }
                        })
                        .show();

                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Sets a row's name and message text, skipping either part when the row has no item_name or
     * item_message child.
     */
    private void setItemText(int viewId, String name, String message) {
        if (findChildView(findViewById(viewId), R.id.item_name) != null)
            ((TextView) findChildView(findViewById(viewId), R.id.item_name)).setText(name);
        if (findChildView(findViewById(viewId), R.id.item_message) != null)
            ((TextView) findChildView(findViewById(viewId), R.id.item_message)).setText(message);
    }

    /**
     * Makes the row visible, then moves its switch only when the shown state differs from checked.
     * For example, a house with screen_lock_status 1 opens a closed lock switch and leaves an open
     * one untouched.
     */
    private void setSwitchItem(int viewId, String name, boolean checked) {
        if (findChildView(findViewById(viewId), R.id.item_name) != null)
            ((TextView) findChildView(findViewById(viewId), R.id.item_name)).setText(name);

        findViewTyped(viewId).setVisibility(View.VISIBLE);

        if (((SwitchView) findChildView(findViewById(viewId), R.id.item_switch)).isOpened() != checked) {
            ((SwitchView) findChildView(findViewById(viewId), R.id.item_switch)).setOpened(checked);
        }
    }

    /**
     * Sets only the row's label, so the row must contain an item_name child.
     */
    private void setItemName(int viewId, String name) {
        ((TextView) findChildView(findViewById(viewId), R.id.item_name)).setText(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Codes 32, 34 and 36 come from the switch screen, 35
        // from the name screen and 18 from the picture template screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 18) {
                // Result type 0 carries a local image path to upload. Type 1 carries a template:
                // its houseTemplatePhoto is stored as the background, while its
                // houseTemplatePhotoAddr is what gets displayed.
                if (data.getIntExtra("type", -1) == 0) {
                    String url = data.getStringExtra("path");
                    uploadBackground(url);
                } else if (data.getIntExtra("type", -1) == 1) {
                    WMHouseTemplate houseTemplate = data.getParcelableExtra("houseTemplate");
                    if (houseTemplate != null) {
                        backgroundUrl = houseTemplate.houseTemplatePhoto;
                        ImageLoadManager.getInstance().display(backgroundView, ImageSize.SIZE_L, houseTemplate.houseTemplatePhotoAddr, R.drawable.withme_friend_bg1);
                        // A copy of the house carries the new background. The field stays
                        // unchanged until a successful update's broadcast reloads it from the
                        // cache.
                        House house = new House(this.house);
                        house.setHouse_background(backgroundUrl);
                        HouseUpdater.updateHouse(this, house, owner, new EmptyHttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));
                            }
                        });
                    }
                }

            } else if (requestCode == 32) {
                ((SwitchView) findChildView(findViewById(R.id.space_modify_lock_bg), R.id.item_switch)).setOpened(data.getBooleanExtra("status", false));

            } else if (requestCode == 34) {
                ((SwitchView) findChildView(findViewById(R.id.switch_modify_faze), R.id.item_switch)).setOpened(data.getBooleanExtra("status", false));
                // For 34 and 36 the switch is set from the returned status, and then a broadcast
                // reloads the house. For 32 the switch is only set.
                sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));

            } else if (requestCode == 36) {
                ((SwitchView) findChildView(findViewById(R.id.switch_modify_hide_mobile), R.id.item_switch)).setOpened(data.getBooleanExtra("status", false));
                sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));

            } else if (requestCode == 35) {

                // The name screen's result carries nothing read here. The broadcast alone makes
                // the receiver reload the house and redraw the rows.
                sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));
            }
        }

    }

    /**
     * 上传背景
     */
    private void uploadBackground(String path) {
        // The local file is displayed at once as a preview, before the upload reports back.
        ImageLoadManager.getInstance().display(backgroundView, ImageSize.SIZE_L, path, R.drawable.withme_friend_bg1);
        QiNiuManager.getInstance().uploadImage(this, path, new QiNiuManager.UploadCallback() {
            @Override
            public void onComplete(String key, ResponseInfo info) {
                Logger.debug("info:" + info.toString());
                // Only when info.isOK() is true is the returned key stored and sent in a house
                // update. Otherwise backgroundUrl is cleared and no update is made, while the view
                // keeps the local preview shown before the upload.
                if (info.isOK()) {
                    backgroundUrl = key;
                    House house = new House(ModifyHouseActivity.this.house);
                    house.setHouse_background(backgroundUrl);
                    HouseUpdater.updateHouse(ModifyHouseActivity.this, house, owner, new EmptyHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            sendBroadcast(new Intent("ACTION_UPDATE_HOUSE"));
                        }
                    });
                } else {
                    backgroundUrl = "";
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.space_modify_name:
                // The name row opens HouseConfirmActivity with request code 35. Its OK result only
                // triggers a refresh broadcast.
                Intent intent = new Intent(getBaseActivity(), HouseConfirmActivity.class);
                intent.putExtra("house_id", house.getHouse_id());
                startActivityForResult(intent, 35);
                break;
            case R.id.space_modify_bg:
                startActivityForResult(new Intent(this, PictureTemplateActivity.class), 18);
                break;
            case R.id.space_modify_delete:
                // With a stored mobile number, the password setting is checked first. Success
                // opens DeleteHouseConfirmActivity, an error with code 0 opens
                // DeleteHouseValidateActivity, and any other error is shown as a toast. Without a
                // number, the confirm screen opens directly.
                if (!StringUtil.isBlank(UserStore.getMobile())) {
                    LoadingDialog.showLoading(this, getString(R.string.loading));
                    AccountApi.checkMobilePasswordSetting(UserStore.getMobile(), new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            // The loading dialog is dismissed inside onSuccess and onError
                            // themselves because onFinish does nothing.
                            LoadingDialog.dismissLoading();
                            DeleteHouseConfirmActivity.start(ModifyHouseActivity.this, house.getHouse_id(), owner.getUid());
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            LoadingDialog.dismissLoading();
                            if (errorCode == 0) {
                                DeleteHouseValidateActivity.start(ModifyHouseActivity.this, house.getHouse_id(), owner.getUid());
                            } else {
                                ToastUtil.showText(error);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    DeleteHouseConfirmActivity.start(this, house.getHouse_id(), owner.getUid());
                }
                break;
        }
    }
}
