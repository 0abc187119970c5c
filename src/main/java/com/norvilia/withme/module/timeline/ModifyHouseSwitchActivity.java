/*
 * Lets the user change one of three settings of a stored house (a screen-lock flag, comment hiding
 * and a status switch) and sends each change to the server. onCreate looks up the house and its
 * friend contact from the "house_id" extra, shows only the switch row chosen by the "type" extra,
 * and binds the switch listeners. Each toggle calls one of three HTTP requests. On success, the
 * returned users and house are written to the local DAOs and the house is reloaded. On failure,
 * the switches are redrawn from the stored house, which undoes the toggle on screen. Pressing back
 * returns the shown row's saved state as a boolean "status" result.
 */
package com.norvilia.withme.module.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.android.CachedFriend;
import com.norvilia.withme.android.HouseInfo;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.dao.ContactDao;
import com.norvilia.withme.dao.HouseDao;
import com.norvilia.withme.dao.UserDao;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMHouses;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.session.UserSession;
import com.norvilia.withme.ui.view.SwitchListener;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class ModifyHouseSwitchActivity extends BaseBarActivity {

    /**
     * Pending values sent by submitHouseUpdate. They start as the stored values in
     * loadHouseFromIntent and are set by the lock and comment listeners before each request. Both
     * are always sent together, so toggling one switch also resends the other's current value.
     */
    int screenLockStatus;
    int commentShowStatus;
    /**
     * Contact of the house's friend. Every request sends its mobile number, and while it is null
     * none of the three submit methods sends anything.
     */
    private CachedFriend friend;
    private HouseInfo house;
    /**
     * Picks which switch row is shown and which state onBackPressed returns: 32 is the lock row,
     * 33 the comment row and 34 the status row. It stays 0 when no house id was passed, so
     * onBackPressed then adds no extra and never reads house.
     */
    private int type;

    /**
     * Applies a server response. It saves the parsed current user and friend, then merges the
     * parsed house into the local store: it creates a record for an unknown house id, or
     * overwrites the editable fields of a known one. It reloads house and redraws the switches
     * only when a house was parsed.
     */
    private void saveHouseData(String json) {
        WMUser currentUser = ResponseParser.parseUser(json, "data", "currentUser");
        UserDao.getInstance(this).save((currentUser == null) ? null : currentUser.toUser(this));
        WMUser friendUser = ResponseParser.parseUser(json, "data", "friend");
        UserDao.getInstance(this).save((friendUser == null) ? null : friendUser.toUser(this));
        WMHouses wmHouse = ResponseParser.parseHouses(json);
        if (wmHouse != null) {
            HouseInfo localHouse = HouseDao.getInstance(this).findByHouseId(wmHouse.houseId);
            if (localHouse == null) {
                localHouse = new HouseInfo();
                localHouse.setUserUid(UserSession.getUid());
                localHouse.setUid(UserSession.getUid());
                localHouse.setStatus(wmHouse.status);
                // Replaces the session uid set a few lines above with the parsed current user's
                // uid, when a current user was parsed.
                localHouse.setUserUid((currentUser == null) ? UserSession.getUid() : currentUser.getUid());
                localHouse.setFriendUid((friendUser == null) ? "" : friendUser.getUid());
                localHouse.setHouseBackground(wmHouse.houseBackground);
                localHouse.setHouseId(wmHouse.houseId);
                localHouse.setHouseName(wmHouse.houseName);
                localHouse.setScreenLockStatus(wmHouse.screenLockStatus);
                localHouse.setCommentShowStatus(wmHouse.commentShowStatus);
                localHouse.setUpdateTime(System.currentTimeMillis());
                HouseDao.getInstance(this).save(localHouse);
            } else {
                localHouse.setHouseBackground(wmHouse.houseBackground);
                localHouse.setHouseName(wmHouse.houseName);
                localHouse.setScreenLockStatus(wmHouse.screenLockStatus);
                localHouse.setCommentShowStatus(wmHouse.commentShowStatus);
                localHouse.setStatus(wmHouse.status);
                localHouse.setUpdateTime(System.currentTimeMillis());
                HouseDao.getInstance(this).save(localHouse);
            }
            // Reloads by the activity's own house id, not the parsed one, so the redrawn switches
            // show the record this screen was opened for.
            house = HouseDao.getInstance(this).findByHouseId(house.getHouseId());
            refreshSwitchStates();
        }
    }

    /**
     * Reads the extras and sets up the screen. A blank house id skips all loading and leaves type
     * at 0, but the listeners are still bound. An id with no stored house shows a toast and
     * finishes before any listener is bound.
     */
    private void loadHouseFromIntent() {
        String houseId = getIntent().getStringExtra("house_id");
        if (!StringUtil.isBlank(houseId)) {
            house = HouseDao.getInstance(this).findByHouseId(houseId);
            if (house == null) {
                ToastUtil.showText("未找到空间的有效数据");
                finish();
                return;
            } else {
                friend = ContactDao.getInstance(this).findByUid(house.getFriendUid());
            }
            // Starting the pending values from the stored ones means an update made through one
            // switch resends the other status unchanged.
            screenLockStatus = house.getScreenLockStatus();
            commentShowStatus = house.getCommentShowStatus();
            refreshSwitchStates();
            // Defaults to 32, so an intent without a type shows the lock row.
            type = getIntent().getIntExtra("type", 32);
            switch (type) {
                case 32:
                    setTitle(R.string.lock_house_bg);
                    findViewTyped(R.id.modify_hide_comment).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_faze_status).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_lock_bg).setVisibility(View.VISIBLE);
                    findViewTyped(R.id.lock_bg_layout).setVisibility(View.VISIBLE);

                    break;
                case 33:
                    setTitle(R.string.hide_house_comment);
                    findViewTyped(R.id.modify_lock_bg).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_faze_status).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_hide_comment).setVisibility(View.VISIBLE);
                    findViewTyped(R.id.hide_comment_layout).setVisibility(View.VISIBLE);
                    break;
                case 34:
                    setTitle(R.string.house_faze_switch);
                    findViewTyped(R.id.modify_lock_bg).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_hide_comment).setVisibility(View.GONE);
                    findViewTyped(R.id.modify_faze_status).setVisibility(View.VISIBLE);
                    findViewTyped(R.id.hide_house_layout).setVisibility(View.VISIBLE);
                    break;
            }
        }
        bindSwitchListeners();
    }

    /**
     * Draws all three rows from the stored house, not from the pending fields. This is how a
     * failed request puts a toggled switch back.
     */
    final void refreshSwitchStates() {
        if (house != null) {
            setSwitchItem(R.id.modify_lock_bg, getString(R.string.lock_house_bg), house.getScreenLockStatus() == 1);
            // the switch means "hide comments", so it is on when comments are not shown
            setSwitchItem(R.id.modify_hide_comment, getString(R.string.hide_house_comment), house.getCommentShowStatus() == 1 ? false : true);
            // The status row is on when the stored status is 98 or 10 and off otherwise. For
            // example, 98 gives true, 10 gives true and 0 gives false.
            setSwitchItem(R.id.modify_faze_status, getString(R.string.house_faze_switch), house.getStatus() == 98 ? true : house.getStatus() == 10);
        }
    }

    /**
     * Fills one included row layout: it finds the row's item_name and item_switch children, then
     * sets the label text and the on state.
     */
    private void setSwitchItem(int resId, String name, boolean isOpen) {
        View view = findViewById(resId);
        TextView switchName = (TextView) findChildView(view, R.id.item_name);
        SwitchView switchView = (SwitchView) findChildView(view, R.id.item_switch);
        switchName.setText(name);
        switchView.setOpened(isOpen);
    }

    /**
     * Both directions of every switch check the network before sending. With no connection, only a
     * toast is shown, no request is made, and the switch stays as the user toggled it.
     */
    private void bindSwitchListeners() {
        SwitchView lockView = (SwitchView) findChildView(findViewById(R.id.modify_lock_bg), R.id.item_switch);
        lockView.setOnStateChangedListener(new SwitchListener() {
            @Override
            public void toggleToOn(View view) {
                screenLockStatus = 1;
                if (NetWorkUtil.isNetworkConnected(ModifyHouseSwitchActivity.this))
                    submitHouseUpdate();
                else
                    ToastUtil.showText("网络连接失败，检查后点击重试");
            }

            @Override
            public void toggleToOff(View view) {
                screenLockStatus = 0;
                if (NetWorkUtil.isNetworkConnected(ModifyHouseSwitchActivity.this))
                    submitHouseUpdate();
                else
                    ToastUtil.showText("网络连接失败，检查后点击重试");
            }
        });
        SwitchView commentView = (SwitchView) findChildView(findViewById(R.id.modify_hide_comment), R.id.item_switch);
        commentView.setOnStateChangedListener(new SwitchListener() {
            @Override
            public void toggleToOn(View view) {
                // On means "hide comments", so turning it on sends comment_show_status 0 and
                // turning it off sends 1.
                commentShowStatus = 0;
                if (NetWorkUtil.isNetworkConnected(ModifyHouseSwitchActivity.this))
                    submitHouseUpdate();
                else
                    ToastUtil.showText("网络连接失败，检查后点击重试");
            }

            @Override
            public void toggleToOff(View view) {
                commentShowStatus = 1;
                if (NetWorkUtil.isNetworkConnected(ModifyHouseSwitchActivity.this))
                    submitHouseUpdate();
                else
                    ToastUtil.showText("网络连接失败，检查后点击重试");
            }
        });
        // The status switch has no pending field. On calls the hide request and off calls the show
        // request, and the new state arrives only through the response.
        SwitchView fazeView = (SwitchView) findChildView(findViewById(R.id.modify_faze_status), R.id.item_switch);
        fazeView.setOnStateChangedListener(new SwitchListener() {
            @Override
            public void toggleToOn(View view) {
                if (NetWorkUtil.isNetworkConnected(ModifyHouseSwitchActivity.this))
                    submitHouseHide();
                else
                    ToastUtil.showText("网络连接失败，检查后点击重试");
            }

            @Override
            public void toggleToOff(View view) {
                if (NetWorkUtil.isNetworkConnected(ModifyHouseSwitchActivity.this))
                    submitHouseShow();
                else
                    ToastUtil.showText("网络连接失败，检查后点击重试");
            }
        });
    }

    /**
     * Sends uid, house id and friend mobile to the hide endpoint while a loading dialog is shown.
     * onFinish dismisses the dialog. Success shows a toast and stores the response; an error shows
     * a toast and redraws the switches from the stored house.
     */
    final void submitHouseHide() {
        if (friend != null && house != null) {
            Params params = new Params();
            params.put("uid", UserSession.getUid());
            params.put("house_id", house.getHouseId());
            params.put("friend_mobile", friend.getMobile());
            LoadingDialog.showLoading(this, "更新中...", false);
            HTTP_REQUEST.HOUSE_HIDE.execute(params, new EmptyHttpCallback() {
                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtil.showText("更新失败");
                    refreshSwitchStates();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ToastUtil.showText("更新成功");
                    saveHouseData(jsonObject.toString());
                }
            });
        }
    }

    /**
     * Same flow and parameters as submitHouseHide, but against the show endpoint.
     */
    final void submitHouseShow() {
        if (friend != null && house != null) {
            Params params = new Params();
            params.put("uid", UserSession.getUid());
            params.put("house_id", house.getHouseId());
            params.put("friend_mobile", friend.getMobile());
            LoadingDialog.showLoading(this, "更新中...", false);
            HTTP_REQUEST.HOUSE_SHOW.execute(params, new EmptyHttpCallback() {
                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtil.showText("更新失败");
                    refreshSwitchStates();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ToastUtil.showText("更新成功");
                    saveHouseData(jsonObject.toString());
                }
            });
        }
    }

    /**
     * The house name and background are resent from the stored house, so the request differs from
     * the stored house only in the two status fields. For example, turning the lock on while
     * comments are shown sends screen_lock_status 1 and comment_show_status 1.
     */
    final void submitHouseUpdate() {
        if (friend != null && house != null) {
            Params params = new Params();
            params.put("uid", UserSession.getUid());
            params.put("house_id", house.getHouseId());
            params.put("friend_mobile", friend.getMobile());
            params.put("house_name", house.getHouseName());
            params.put("house_photo", house.getHouseBackground());
            params.put("comment_show_status", commentShowStatus);
            params.put("screen_lock_status", screenLockStatus);
            LoadingDialog.showLoading(this, "更新中...", false);
            HTTP_REQUEST.HOUSE_UPDATE.execute(params, new EmptyHttpCallback() {

                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtil.showText("更新失败");
                    refreshSwitchStates();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ToastUtil.showText("更新成功");
                    saveHouseData(jsonObject.toString());
                }
            });
        }
    }

    /**
     * Reads the shown row's state from the stored house with the same mappings as
     * refreshSwitchStates, so the caller gets the last saved state, not an unsaved toggle.
     * RESULT_OK is set even when no extra was added.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        switch (type) {
            case 32:
                intent.putExtra("status", house.getScreenLockStatus() == 1);
                break;
            case 33:
                intent.putExtra("status", house.getCommentShowStatus() == 1 ? false : true);
                break;
            case 34:
                intent.putExtra("status", house.getStatus() == 98 ? true : (house.getStatus() == 10));
                break;
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_house_switch);
        setIconsVisible(new Integer[]{R.id.action_close, R.id.action_left_title});
        loadHouseFromIntent();
    }
}
