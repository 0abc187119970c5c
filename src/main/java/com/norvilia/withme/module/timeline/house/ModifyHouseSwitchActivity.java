/*
 * Edits one house setting at a time, chosen by the type extra: 32 for the lock-background row, 34
 * for the faze row and 36 for the hide-mobile row. initFromIntent loads the house and owner from
 * HouseCache, fills all three switches, shows only the row for the type, and then attaches
 * listeners. Those listeners send a changed House copy through HouseUpdater. After each update the
 * switches are redrawn, from a fresh cache read on success or from the unchanged field on error.
 * Pressing back returns RESULT_OK with a status boolean for the chosen type, and
 * ModifyHouseActivity applies it to its matching switch.
 */
package com.norvilia.withme.module.timeline.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.module.timeline.house.update.HouseUpdater;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class ModifyHouseSwitchActivity extends BaseBarActivity {
    /**
     * Cached house. It is replaced after each successful update and read by onBackPressed to build
     * the result.
     */
    private House house;
    private User owner;

    /**
     * Setting edited by this screen. It stays 0 when the house_id extra is blank, and then
     * onBackPressed adds no status extra, so the caller reads false.
     */
    private int switchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_house_switch);
        setIconsVisible(R.id.action_close, R.id.action_left_title);

        initFromIntent();
    }


    private void initFromIntent() {
        String houseId = getIntent().getStringExtra("house_id");
        if (!StringUtil.isBlank(houseId)) {
            house = HouseCache.getInstance(this).findById(houseId);
            // A house id that is not cached closes the screen with a toast before any switch is
            // filled or bound.
            if (house == null) {
                ToastUtil.showRes(R.string.cannot_find_this_group);
                finish();
                return;
            }
            owner = ContactsDbHelper.getInstance(this).toUser(house.getFriend_uid());

            // All three switches are filled, even though only one row ends up visible.
            refreshSwitches();

            // A missing type extra defaults to 32. Values other than 32, 34 and 36 set no title
            // and leave row visibility as the layout defines it.
            switchType = getIntent().getIntExtra("type", 32);

            switch (switchType) {
                case 32:
                    setLeftTitleRes(R.string.lock_house_bg);
                    findViewTyped(R.id.modify_faze_status).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_hide_mobile).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_lock_bg).setVisibility(View.VISIBLE);

                    findViewTyped(R.id.lock_bg_layout).setVisibility(View.VISIBLE);
                    break;
                case 34:
                    setLeftTitleRes(R.string.house_faze_switch);
                    findViewTyped(R.id.modify_lock_bg).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_hide_mobile).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_faze_status).setVisibility(View.VISIBLE);

                    findViewTyped(R.id.hide_house_layout).setVisibility(View.VISIBLE);
                    break;
                case 36:
                    setLeftTitleRes(R.string.house_hide_mobile);
                    findViewTyped(R.id.modify_lock_bg).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_faze_status).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_hide_mobile).setVisibility(View.VISIBLE);

                    findViewTyped(R.id.hide_mobile_layout).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Listeners are attached only after refreshSwitches has set the initial states, and never
        // when no house was loaded.
        if (house != null) bindSwitchListeners();
    }

    /**
     * This method also runs from network callbacks, so it returns early once the activity is
     * finishing or destroyed.
     */
    private void refreshSwitches() {
        if (isDestroyedOrFinishing()) return;
        if (house != null) {
            setSwitchItem(R.id.modify_lock_bg, getString(R.string.lock_house_bg), house.getScreen_lock_status() == 1);
            // Here the hidden state comes from house.isHide(), while onBackPressed derives its
            // result from status 98 or 10.
            setSwitchItem(R.id.modify_faze_status, getString(R.string.house_faze_switch), house.isHide());
            setSwitchItem(R.id.modify_hide_mobile, getString(R.string.house_hide_mobile), house.getCurrent_uid_mobile_hide_status() == 1);
        }
    }

    /**
     * Each listener holds one House copy made when it is attached and reuses it for every toggle.
     * Later reloads of the field do not reach that copy, so each update sends the other fields as
     * they were at bind time.
     */
    private void bindSwitchListeners() {
        ((SwitchView) findChildView(findViewById(R.id.modify_lock_bg), R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            House house = new House(ModifyHouseSwitchActivity.this.house);
            @Override
            public void onOpened(View v) {
                house.setScreen_lock_status(1);
                HouseUpdater.updateHouse(ModifyHouseSwitchActivity.this, house, owner, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // On success, the field is re-read from HouseCache by id and the switches
                        // are redrawn from it.
                        ModifyHouseSwitchActivity.this.house = HouseCache.getInstance(ModifyHouseSwitchActivity.this).findById(ModifyHouseSwitchActivity.this.house.getHouse_id());
                        refreshSwitches();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        super.onError(errorCode, error);
                        // On error the field is unchanged, so redrawing moves the switch back. For
                        // example, a lock switch opened over screen_lock_status 0 closes again.
                        refreshSwitches();
                    }
                });
            }

            @Override
            public void onClosed(View v) {
                house.setScreen_lock_status(0);
                HouseUpdater.updateHouse(ModifyHouseSwitchActivity.this, house, owner, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ModifyHouseSwitchActivity.this.house = HouseCache.getInstance(ModifyHouseSwitchActivity.this).findById(ModifyHouseSwitchActivity.this.house.getHouse_id());
                        refreshSwitches();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        super.onError(errorCode, error);
                        refreshSwitches();
                    }
                });
            }
        });

        ((SwitchView) findChildView(findViewById(R.id.modify_faze_status), R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            House house = new House(ModifyHouseSwitchActivity.this.house);
            @Override
            public void onOpened(View v) {
                // Opening sets status 10 and closing sets status 1. Once reloaded, status 10 makes
                // the back result true and status 1 makes it false.
                house.setStatus(10);
                HouseUpdater.updateHouse(ModifyHouseSwitchActivity.this, house, owner, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ModifyHouseSwitchActivity.this.house = HouseCache.getInstance(ModifyHouseSwitchActivity.this).findById(ModifyHouseSwitchActivity.this.house.getHouse_id());
                        refreshSwitches();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        super.onError(errorCode, error);
                        refreshSwitches();
                    }
                });
            }

            @Override
            public void onClosed(View v) {
                house.setStatus(1);
                HouseUpdater.updateHouse(ModifyHouseSwitchActivity.this, house, owner, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ModifyHouseSwitchActivity.this.house = HouseCache.getInstance(ModifyHouseSwitchActivity.this).findById(ModifyHouseSwitchActivity.this.house.getHouse_id());
                        refreshSwitches();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        super.onError(errorCode, error);
                        refreshSwitches();
                    }
                });
            }
        });

        ((SwitchView) findChildView(findViewById(R.id.modify_hide_mobile), R.id.item_switch)).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            House house = new House(ModifyHouseSwitchActivity.this.house);
            @Override
            public void onOpened(View v) {
                // Opening sends a hide status of 1 and closing sends 0, and the same value decides
                // the switch on refresh.
                house.setCurrent_uid_mobile_hide_status(1);
                HouseUpdater.updateHouse(ModifyHouseSwitchActivity.this, house, owner, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ModifyHouseSwitchActivity.this.house = HouseCache.getInstance(ModifyHouseSwitchActivity.this).findById(ModifyHouseSwitchActivity.this.house.getHouse_id());
                        refreshSwitches();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        super.onError(errorCode, error);
                        refreshSwitches();
                    }
                });
            }

            @Override
            public void onClosed(View v) {
                house.setCurrent_uid_mobile_hide_status(0);
                HouseUpdater.updateHouse(ModifyHouseSwitchActivity.this, house, owner, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ModifyHouseSwitchActivity.this.house = HouseCache.getInstance(ModifyHouseSwitchActivity.this).findById(ModifyHouseSwitchActivity.this.house.getHouse_id());
                        refreshSwitches();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        super.onError(errorCode, error);
                        refreshSwitches();
                    }
                });
            }
        });
    }

    /**
     * Expects both the item_name and item_switch children. The switch is moved only when its state
     * differs from checked.
     */
    private void setSwitchItem(int viewId, String name, boolean checked) {
        ((TextView) findChildView(findViewById(viewId), R.id.item_name)).setText(name);
        SwitchView switchView = ((SwitchView) findChildView(findViewById(viewId), R.id.item_switch));
        if (switchView.isOpened() != checked) {
            switchView.setOpened(checked);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK and reads the house field. It therefore reports the state
        // after the last successful update, not a toggle whose update failed.
        Intent intent = new Intent();
        switch (switchType) {
            case 32:
                intent.putExtra("status", house.getScreen_lock_status() == 1);
                break;
            case 34:
                // 状态 98 与 10 都视为隐藏
                intent.putExtra("status", house.getStatus() == 98 || house.getStatus() == 10);
                break;
            case 36:
                intent.putExtra("status", house.getCurrent_uid_mobile_hide_status() == 1);
                break;
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
