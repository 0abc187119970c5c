/*
 * Lets the user either confirm the current password before changing the mobile number, or rename a
 * shared house, with the mode chosen from an intent extra read in onCreate. setupViews picks the
 * visible input and bar action for that mode, and the bar menu click routes to validatePassword or
 * submitHouseUpdate. A rename sends the trimmed name, together with the house's other current
 * settings, through HOUSE_UPDATE. It then writes the returned users and house into the local DAOs
 * and finishes with RESULT_OK. The house and friend loaded in setupViews are shared by the
 * back-press check and the update.
 */
package com.norvilia.withme.module.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMHouses;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.module.login.ForgetActivity;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class InputConfirmActivity extends BaseBarActivity implements View.OnClickListener {
    /**
     * Intent extra keys; setupViews reads the house id back with the literal "house_id", so that
     * literal and this constant must stay in step.
     */
    private static final String EXTRA_MOBILE_CHANGE = "mobile_change";
    private static final String EXTRA_HOUSE_ID = "house_id";
    /**
     * Bound in setupViews to either the password field or the house-name field, depending on mode;
     * onResume and onPause use it, so it must be set during onCreate.
     */
    RightClearEditText inputField;
    private boolean mobileChange;
    /**
     * Stays null in mobile-change mode or when the house id has no local record, and friend stays
     * null when the house's friend uid has no contact; submitHouseUpdate returns early if either
     * is null.
     */
    private HouseInfo house;
    private CachedFriend friend;

    public static void startMobileChange(Context context) {
        Intent intent = new Intent(context, InputConfirmActivity.class);
        intent.putExtra(EXTRA_MOBILE_CHANGE, true);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity because the launch goes through startActivityForResult; the
     * caller receives RESULT_OK only after a successful server update.
     */
    public static void startForHouse(final Context context, String houseID, int requestCode) {
        Intent intent = new Intent(context, InputConfirmActivity.class);
        intent.putExtra(EXTRA_HOUSE_ID, houseID);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Parses the current user, the friend and the house from the response JSON, and saves each
     * user through UserDao even when parsing yields null. An existing local house keeps its owner,
     * friend and ids and only takes the new name, background, lock, comment and status values. A
     * new house gets its owner from the parsed current user, or the session uid if absent, and an
     * empty friend uid when no friend was parsed.
     */
    private void saveFromServer(String json) {
        WMUser currentUser = ResponseParser.parseUser(json, "data", "currentUser");
        UserDao.getInstance(this).saveUser(currentUser == null ? null : currentUser.toUser(this));
        WMUser friendUser = ResponseParser.parseUser(json, "data", "friend");
        UserDao.getInstance(this).saveUser(friendUser == null ? null : friendUser.toUser(this));
        WMHouses houses = ResponseParser.parseHouses(json);
        if (houses != null) {
            HouseInfo houseInfo = HouseDao.getInstance(this).findByHouseId(houses.houseId);
            if (houseInfo == null) {
                houseInfo = new HouseInfo();
                houseInfo.setOwnerUid(UserSession.getUid());
                houseInfo.setUid(UserSession.getUid());
                houseInfo.setStatus(houses.status);
                houseInfo.setOwnerUid(currentUser == null ? UserSession.getUid() : currentUser.getUid());
                houseInfo.setFriendUid(friendUser == null ? "" : friendUser.getUid());
                houseInfo.setHouseBackground(houses.houseBackground);
                houseInfo.setHouseId(houses.houseId);
                houseInfo.setHouseName(houses.houseName);
                houseInfo.setScreenLockStatus(houses.screenLockStatus);
                houseInfo.setCommentShowStatus(houses.commentShowStatus);
                // The stored update time comes from the device clock at save time, not from the
                // response.
                houseInfo.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                HouseDao.getInstance(this).save(houseInfo);
            } else {
                houseInfo.setHouseBackground(houses.houseBackground);
                houseInfo.setHouseName(houses.houseName);
                houseInfo.setScreenLockStatus(houses.screenLockStatus);
                houseInfo.setCommentShowStatus(houses.commentShowStatus);
                houseInfo.setStatus(houses.status);
                houseInfo.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                HouseDao.getInstance(this).save(houseInfo);
            }
        }
    }

    // In mobile-change mode the field checks the current password; otherwise it edits the house name.
    private void setupViews() {
        super.showBarActions(new Integer[]{R.id.action_back, R.id.action_text_menu});
        // Mode decides the title, the menu label (next or save) and which layout section becomes
        // visible.
        if (mobileChange) {
            super.setBarTitle((CharSequence) "更换手机号");
            super.setBarMenuText(getString(R.string.next), this);
            inputField = (RightClearEditText) findViewTyped(R.id.input_password);
            findViewTyped(R.id.password_layout).setVisibility(View.VISIBLE);
            inputField.setHint(R.string.validate_password);
        } else {
            super.setBarTitle((CharSequence) "更改空间名称");
            super.setBarMenuText(getString(R.string.save), this);
            inputField = (RightClearEditText) findViewTyped(R.id.input_house_name);
            findViewTyped(R.id.house_name_layout).setVisibility(View.VISIBLE);
            findViewTyped(R.id.tip_default_house_name).setVisibility(View.VISIBLE);
            house = HouseDao.getInstance(this).findByHouseId(getIntent().getCharSequenceExtra("house_id").toString());
            if (house != null) {
                // The friend contact is looked up so its mobile can be sent with the update
                // request.
                friend = ContactDao.getInstance(this).findByUid(house.getFriendUid());
                inputField.setText(house.getHouseName());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Prompts only for a house rename whose field is non-empty and whose trimmed text differs
        // from the stored name; an emptied field, or a name that only gained surrounding spaces,
        // leaves without asking.
        if (!mobileChange && house != null && !StringUtil.isEmptyCs(inputField.getText()) && !(house.getHouseName().equals(StringUtil.trimOrEmpty(inputField.getText().toString())))) {
            MessageDialog dialog = new MessageDialog(this);
            final MessageDialog finalDialog = dialog;
            dialog.setMessage("是否保存更改？").setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalDialog.dismiss();
                    // Calls the base handling directly, so this override's check and dialog are
                    // not run again.
                    InputConfirmActivity.super.onBackPressed();
                }
            }).setPositiveButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalDialog.dismiss();
                    // The save runs on a Handler 100 ms after the dialog is dismissed rather than
                    // inline in the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitHouseUpdate();
                        }
                    }, 100);
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                if (mobileChange) {
                    validatePassword();
                } else {
                    submitHouseUpdate();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_confirm);
        // Defaults to false, so an intent without the extra, such as one from startForHouse, opens
        // house-rename mode.
        mobileChange = getIntent().getBooleanExtra(EXTRA_MOBILE_CHANGE, false);
        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard((View) inputField);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor past any existing text, for example after the preloaded house name.
        inputField.setSelection(inputField.length());
        inputField.requestFocus();
        // The keyboard is shown 100 ms after focus is requested; onPause hides it again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(inputField);
            }
        }, 100);
    }

    private void validatePassword() {
        // Hashes the raw, untrimmed text with MD5 and compares it with the session's stored hash;
        // a match opens ForgetActivity without finishing this screen.
        String pwd = RequestSigner.md5(inputField.getText().toString());
        if (pwd.equals(UserSession.getPasswordHash())) {
            ForgetActivity.start(this);
        } else {
            inputField.showError("密码错误");
        }
    }

    final void submitHouseUpdate() {
        // Returns silently when the house or its friend contact is missing, since the request uses
        // the friend's mobile and the house's stored settings.
        if (friend == null || house == null) return;
        // An unchanged trimmed name shows success with no request and goes back; onBackPressed
        // then sees an equal name, skips the prompt and closes.
        if (house.getHouseName().equals(StringUtil.trimOrEmpty(inputField.getText().toString()))) {
            ToastUtil.showText("更新成功");
            onBackPressed();
            return;
        }
        Params params = new Params();
        params.put("uid", UserSession.getUid());
        params.put("house_id", house.getHouseId());
        params.put("friend_mobile", friend.getMobile());
        // A blank trimmed name is replaced by the our_space string, so input of "   " sends that
        // default name instead.
        params.put("house_name", StringUtil.isBlank(StringUtil.trimOrEmpty(inputField.getText().toString())) ? getString(R.string.our_space) : StringUtil.trimOrEmpty(inputField.getText().toString()));
        // Background, comment and lock settings are resent unchanged from the local record.
        params.put("house_photo", house.getHouseBackground());
        params.put("comment_show_status", house.getCommentShowStatus().intValue());
        params.put("screen_lock_status", house.getScreenLockStatus().intValue());
        // The loading dialog cannot be cancelled; onFinish dismisses it after either outcome.
        LoadingDialog.showLoading(this, "更新中...", false);
        HTTP_REQUEST.HOUSE_UPDATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onError(int statusCode, String response) {
                ToastUtil.showText("更新失败");
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtil.showText("更新成功");
                // The local store is updated before RESULT_OK is set, so the caller can reload
                // fresh house data.
                saveFromServer(response.toString());
                InputConfirmActivity.this.setResult(RESULT_OK);
                InputConfirmActivity.this.finish();
            }
        });
    }
}
