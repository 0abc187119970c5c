/*
 * Lets the user edit one name in one of three modes chosen by intent extras: a remark for a
 * friend's house, their own nickname, or a nickname picked during registration. launchForRemark
 * and launchForRegister build those extras, and onCreate reads them into the mode flags and, for
 * remarks, resolves the house and friend from local caches. The save menu, the keyboard action and
 * the back-press dialog all route into onClick or straight to saveRemark/saveNickname. The remark
 * path sends a house update and stores the returned house. The nickname path updates the profile
 * on the server, and registration mode only hands the name back through setResult.
 */
package com.norvilia.withme.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.handler.model.UHouse;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.setting.helper.UserInfoUpdater;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UserConfigUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class ModifyNickNameActivity extends BaseBarActivity implements View.OnClickListener {


    /**
     * True when editing a friend's remark; this takes precedence over isInitRegister in onClick.
     */
    private boolean isRemark;
    /**
     * Registration mode: the name is returned to the caller and nothing is sent to the server.
     */
    private boolean isInitRegister;
    /**
     * Name shown at launch; the save paths and onBackPressed compare against it to detect an
     * unchanged edit.
     */
    private String originNickname;
    private EditText nicknameEdit;
    /**
     * Resolved in onCreate only in remark mode; both house and friendUser stay null if the house
     * id is missing or not cached.
     */
    private House house;
    private User friendUser;


    /**
     * Opens remark mode for a friend, prefilled with the friend's display name. The house id extra
     * is added only when a confirmed house with that friend is cached; otherwise house stays null
     * and saveRemark reports failure.
     */
    public static void launchForRemark(Context context, String friendUid) {
        User user = ContactsDbHelper.getInstance(context).toUser(friendUid);
        House house = HouseCache.getInstance(context).findConfirmedByFriend(user.getUid());
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        intent.putExtra("origin_nickname", user.getShowName());
        intent.putExtra("isRemark", true);
        if (house != null) {
            intent.putExtra("house_id", house.getHouse_id());
        }
        context.startActivity(intent);
    }


    /**
     * Opens registration mode for a result; the caller receives the chosen name under the
     * "nickname" extra with RESULT_OK.
     */
    public static void launchForRegister(Activity activity, String nickname, int requestcode) {
        Intent intent = new Intent(activity, ModifyNickNameActivity.class);
        intent.putExtra("origin_nickname", nickname);
        intent.putExtra("init_register", true);
        activity.startActivityForResult(intent, requestcode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_modify_nickname);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        // isRemark is read before the house lookup at the end of onCreate, which depends on it.
        isRemark = getIntent().getBooleanExtra("isRemark", false);
        setTitle(R.string.setting_nickname);
        setMenuText(getString(R.string.save), this);
        onScreenLockChanged(true);
        originNickname = getIntent().getStringExtra("origin_nickname");
        isInitRegister = getIntent().getBooleanExtra("init_register", false);

        nicknameEdit = (EditText) findViewTyped(R.id.modify_nickname);
        nicknameEdit.setText(originNickname);
        // Places the cursor after the prefilled text.
        nicknameEdit.setSelection(nicknameEdit.getText().length());
        nicknameEdit.setMaxEms(9);

        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Editor action id 2 from the keyboard is handled exactly like a tap on the save
                // menu item.
                if (actionId == 2) {
                    onClick(findViewById(R.id.action_text_menu));
                    handled = true;
                }
                return handled;
            }
        });

        if (isRemark) {
            // The house comes from the id passed by launchForRemark, and the friend from that
            // house's friend_uid.
            house = HouseCache.getInstance(this).findById(getIntent().getStringExtra("house_id"));
            if (house != null) {
                friendUser = ContactsDbHelper.getInstance(this).toUser(house.getFriend_uid());
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Remark mode wins over registration mode, and plain nickname editing is the fallback.
        // Registration mode only validates the name and returns it, so it makes no network call.
        switch (v.getId()) {
            case R.id.action_text_menu:
                if (isRemark) {
                    saveRemark();//设置备注名
                    break;
                }
                if (!isInitRegister) {
                    saveNickname();//修改昵称
                    break;
                }
                // The name is trimmed first, so surrounding spaces are never saved and a name of
                // only spaces is rejected as empty.
                String nickname = StringUtil.trimOrEmpty(((EditText) findViewById(R.id.modify_nickname)).getText().toString());
                if (StringUtil.isBlankIgnoreSpaces(nickname)) {
                    ToastUtil.showText("名字不能为空");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("nickname", nickname);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    /**
     * Validates the trimmed name, hides the keyboard, and closes without a request if the name is
     * unchanged. It then sends a HOUSE_UPDATE and stores the updated house from the response.
     */
    private void saveRemark() {
        String nickname = StringUtil.trimOrEmpty(((EditText) findViewById(R.id.modify_nickname)).getText().toString());
        if (StringUtil.isBlankIgnoreSpaces(nickname)) {
            ToastUtil.showText("名字不能为空");
            return;
        }

        //自动收起键盘
        InputMethodManager imm = (InputMethodManager) nicknameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(nicknameEdit.getApplicationWindowToken(), 0);
        }

        // Concatenating with "" turns a null origin into a string, so equals cannot throw here.
        if (("" + originNickname).equals(nickname)) {
            finish();
            return;
        }

        // Reached when the house or friend could not be resolved in onCreate; nothing is sent and
        // the screen stays open.
        if (house == null || friendUser == null) {
            ToastUtil.showText(getString(R.string.update_fail));
            return;
        }

        LoadingDialog.showLoading(this, getString(R.string.name_modifying), false);

        // Apart from friend_remark and comment_show_status, which is fixed at 1, every value is
        // copied from the cached house. The update therefore carries its current name, photo,
        // screen-lock and mobile-hide settings unchanged.
        Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("house_id", house.getHouse_id());
        params.put("friend_uid", friendUser.getUid());
        params.put("house_name", house.getHouse_name());
        params.put("house_photo", house.getHouse_background());
        params.put("comment_show_status", 1);
        params.put("screen_lock_status", house.getScreen_lock_status().intValue());
        params.put("mobile_hide", house.getCurrent_uid_mobile_hide_status().intValue());
        params.put("friend_remark", nickname);

        HTTP_REQUEST.HOUSE_UPDATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                // Runs for both success and error, so the loading dialog opened above is always
                // closed.
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showText(getString(R.string.update_fail));
            }

            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.showText(getString(R.string.update_success));
                IncrementHandler incrementHandler = new IncrementHandler(getBaseActivity());
                // The response body is parsed into a UHouse and saved locally through
                // IncrementHandler before the screen closes.
                UHouse uhouse = ResponseParser.parseWrappedJson(data.toString(), new TypeToken<UHouse>() {
                });
                incrementHandler.saveHouse(uhouse);
                refreshUploadStatus();
                finish();
            }
        });
    }

    /**
     * Same validation and unchanged-name shortcut as saveRemark, but it updates the user's own
     * nick_name field. The request starts 300 ms after the loading dialog appears.
     */
    private void saveNickname() {
        final String nickname = StringUtil.trimOrEmpty(((EditText) findViewById(R.id.modify_nickname)).getText().toString());
        if (StringUtil.isBlankIgnoreSpaces(nickname)) {
            ToastUtil.showText("名字不能为空");
            return;
        }

        //自动收起键盘
        InputMethodManager imm = (InputMethodManager) nicknameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(nicknameEdit.getApplicationWindowToken(), 0);
        }

        //同之前名字则直接结束
        if (("" + originNickname).equals(nickname)) {
            finish();
            return;
        }

        LoadingDialog.showLoading(this, getString(R.string.name_modifying), false);

        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                // nickname is final so the delayed runnable and the callback can capture the
                // validated value.
                UserInfoUpdater.updateUserInfo("nick_name", nickname, new ToastResponseCallback() {


                    @Override
                    public void onSuccess(JSONObject response) {
                        Intent intent = new Intent();
                        intent.putExtra("nickname", nickname);

                        // On success the new name is stored locally and the ACTION_SELF_UPDATE
                        // broadcast is sent. The name is also returned as the activity result for
                        // a caller that used startActivityForResult.
                        UserConfigUtil.setConfigValue(nickname);
                        sendBroadcast(new Intent("ACTION_SELF_UPDATE"));

                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                    }

                });
            }
        }, 300);


    }

    @Override
    public void onBackPressed() {
        String nickname = ((EditText) findViewById(R.id.modify_nickname)).getText().toString();
        // Leaving is immediate when the text is untouched or fully cleared. Any other edit prompts
        // to save or discard. This check uses the untrimmed text, unlike the save paths.
        if (("" + originNickname).equals(nickname) || nickname.isEmpty()) {
            super.onBackPressed();
        } else {
            MessageDialog md = new MessageDialog(this);
            md.setContent(getString(R.string.is_save)).
                    setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                            // Discard calls the superclass back handling directly, skipping this
                            // override so the dialog is not shown again.
                            ModifyNickNameActivity.super.onBackPressed();
                        }
                    }).setSureButton(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                    // Save runs 100 ms after the dialog is dismissed, using the remark or nickname
                    // path; if validation fails, the screen stays open.
                    postDelayedIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            if (isRemark) {
                                saveRemark();
                            } else {
                                saveNickname();
                            }
                        }
                    }, 100);

                }
            }).show();
        }
    }


}
