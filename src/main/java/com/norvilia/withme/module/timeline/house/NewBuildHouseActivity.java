/*
 * Lets the user either build a new shared house with a friend or accept a pending house request
 * from one. The static starters may first fetch the friend's details, then open the screen with
 * the friend, a type and a source code. onCreate reads these and picks a mode: type 33 accepts the
 * request for the cached house, and any other type builds a new one. The background key
 * (housePhoto), the validation message and the phone-hiding flag (mobileHide) are gathered from
 * picker screens, an upload and a switch. The main button then sends either HOUSE_REQUEST_CONFIRM
 * or HOUSE_BUILD, caches the result and moves on to another screen.
 */
package com.norvilia.withme.module.timeline.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.handler.model.UHouse;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.model.UserInfo;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.setting.ValidateMessageActivity;
import com.norvilia.withme.module.timeline.common.PictureTemplateActivity;
import com.norvilia.withme.module.timeline.common.template.DefaultTemplate;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class NewBuildHouseActivity extends BaseBarActivity {

    /**
     * Filled from the "friend" extra in loadFriend. Its uid, mobile and remark become request
     * parameters in both confirm and build.
     */
    private User friend = null;

    /**
     * Last template returned by the template picker. showTemplate copies its photo key into
     * housePhoto.
     */
    private WMHouseTemplate template = null;

    private UrlImageView houseBackground;
    private WMTextView friendNameText;
    private WMTextView validateText, remarkText;
    private CircleTextImageView friendAvatar;
    private WMTextView buildButton;
    /**
     * Sent as house_photo by buildHouse. It is set by the default template, a picked template or a
     * finished upload. It stays null if DefaultTemplate.get() returns null and the user picks
     * nothing.
     */
    private String housePhoto;

    private SwitchView hidePhoneSwitch;
    /**
     * Holds 1 while the switch is open and 0 when it is closed. It starts at 1 to match
     * setOpened(true) in bindListeners, and both requests send it as mobile_hide.
     */
    private int mobileHide = 1;


    /**
     * Opens the screen with no callback and a source code of 0.
     */
    public static void start(Activity activity, User friend, int type) {
        startWithCallback(activity, friend, type, null);
    }

    public static void startWithFrom(Activity activity, User friend, int type, int from) {
        startWithCallbackAndFrom(activity, friend, type, null, from);
    }

    public static void startWithCallback(final Activity activity, final User user, final int type, final ToastResponseCallback callback) {
        startWithCallbackAndFrom(activity, user, type, callback, 0);
    }

    /**
     * If the uid is non-blank but the nick is blank, FRIEND_DETAIL is fetched first. The screen
     * then opens with the parsed UserInfo converted to a User, or with the passed user if parsing
     * gives null. On that path nothing opens on error; only the callback hears of it. Otherwise
     * the screen opens at once. user must be non-null, since getUid is called on it.
     */
    public static void startWithCallbackAndFrom(final Activity activity, final User user, final int type, final ToastResponseCallback callback,
                                                final int from) {
        if (!StringUtil.isBlank(user.getUid()) && StringUtil.isBlank(user.getNick())) {
            Params params = new Params();
            params.put("friend_id", user.getUid());
            HTTP_REQUEST.FRIEND_DETAIL.execute(params, new EmptyHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    UserInfo userInfo = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<UserInfo>() {
                    });
                    // The screen is launched before the caller's callback is told of success.
                    launch(activity, userInfo == null ? user : userInfo.toUser(), type, from);
                    if (callback != null) callback.onSuccess(response);
                }

                @Override
                public void onFinish() {
                    if (callback != null) callback.onFinish();
                }

                @Override
                public void onError(int errorNo, String strMsg) {
                    if (callback != null) callback.onError(errorNo, strMsg);
                }
            });
        } else {
            launch(activity, user, type, from);
        }
    }

    /**
     * Source code read from the "from" extra. After a successful build, 1, 2 and 3 each log their
     * own analytics event, and any other value logs nothing.
     */
    int from = 0;

    private static void launch(Activity activity, User user, int type, int from) {
        Intent intent = new Intent(activity, NewBuildHouseActivity.class);
        // The cast to Serializable throws ClassCastException at runtime if the User does not
        // implement it.
        intent.putExtra("friend", (Serializable) user);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * 33 selects accept mode. A missing extra gives 32, which, like every value other than 33,
     * selects build mode.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_build_house);
        setIconsVisible(R.id.action_back, R.id.action_left_title, R.id.action_right_select);
        setLeftTitleRes(R.string.add);
        houseBackground = (UrlImageView) findViewTyped(R.id.house_background);
        friendAvatar = (CircleTextImageView) findViewTyped(R.id.friend_avatar);
        friendNameText = (WMTextView) findViewTyped(R.id.text_friend);
        validateText = (WMTextView) findViewTyped(R.id.text_validate);
        remarkText = (WMTextView) findViewTyped(R.id.text_remark);
        hidePhoneSwitch = (SwitchView) findViewTyped(R.id.hide_phone_switch);
        buildButton = (WMTextView) findViewTyped(R.id.begin_build);

        // The button listener reads type only when clicked, so binding it before type is set below
        // is harmless.
        bindListeners();
        loadFriend();
        from = getIntent().getIntExtra("from", 0);
        // Example: with type 33 the remark row shows, the validation row hides, the button reads
        // accept_add and a click calls confirmRequest. With the default 32 the validation row
        // shows, the button reads finish and a click calls buildHouse.
        type = getIntent().getIntExtra("type", 32);
        if (type == 33) {
            findViewTyped(R.id.remark_layout).setVisibility(View.VISIBLE);
            findViewTyped(R.id.validate_layout).setVisibility(View.GONE);
            buildButton.setText(R.string.accept_add);
        } else {
            findViewTyped(R.id.validate_layout).setVisibility(View.VISIBLE);
            findViewTyped(R.id.remark_layout).setVisibility(View.GONE);
            buildButton.setText(R.string.finish);

        }
    }


    /**
     * Cached house for this friend, looked up in loadFriend. It is null when nothing is cached,
     * and then confirmRequest sends nothing.
     */
    private House house;

    private void loadFriend() {
        friend = (User) getIntent().getSerializableExtra("friend");
        if (friend == null) finish();
        else {
            // A cached house supplies the background and the request message. Without one, the
            // default template supplies the background and also sets housePhoto.
            house = HouseCache.getInstance(this).findByFriendUid(friend.getUid());
            if (house != null) {
                ImageLoadManager.getInstance().display(houseBackground, ImageSize.SIZE_L, house.getHouse_background(), R.drawable.withme_friend_bg1);
                // A blank request message falls back to the invite hint string.
                remarkText.setText(!StringUtil.isBlank(house.getRequest_message()) ? house.getRequest_message() : getString(R.string.hint_invite_enter_house));
            } else {
                showTemplate(DefaultTemplate.get());
            }
            friendNameText.setText(friend.getShowName());
            // Shows the photo URL when there is one. Otherwise the circle view draws the friend's
            // display name as text.
            if (!StringUtil.isBlank(friend.getPhoto())) {
                ImageLoadManager.getInstance().display(friendAvatar, ImageSize.SIZE_SSS, friend.getPhoto(), R.drawable.ic_default_icon);
            } else {
                friendAvatar.setText(friend.getShowName());
            }
        }
    }

    /**
     * A null template shows the local default drawable and leaves housePhoto unchanged.
     */
    private void showTemplate(WMHouseTemplate template) {
        if (template != null) {
            this.housePhoto = template.houseTemplatePhoto;
            ImageLoadManager.getInstance().display(houseBackground, ImageSize.SIZE_L, template.houseTemplatePhotoAddr, R.drawable.withme_friend_bg1);
        } else {
            houseBackground.setImageResource(R.drawable.withme_friend_bg1);
        }
    }

    private void bindListeners() {
        //模版
        findChildView(findViewById(R.id.action_bar), R.id.action_right_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 18 marks the template picker's result in onActivityResult.
                startActivityForResult(new Intent(NewBuildHouseActivity.this, PictureTemplateActivity.class), 18);
            }
        });

        findViewTyped(R.id.validate_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 19 marks the validation message screen's result.
                startActivityForResult(new Intent(NewBuildHouseActivity.this, ValidateMessageActivity.class), 19);
            }
        });

        // Each callback stores the flag, sets the switch state itself and then toasts whether the
        // friend can see the user's phone number.
        hidePhoneSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View v) {
                mobileHide = 1;
                hidePhoneSwitch.setOpened(true);
                ToastUtil.showText("提醒:对方不能看到我的手机号");
            }

            @Override
            public void onClosed(View v) {
                mobileHide = 0;
                hidePhoneSwitch.setOpened(false);
                ToastUtil.showText("提醒:对方能看到我的手机号");
            }
        });
        // The switch starts open, which agrees with the initial mobileHide of 1.
        hidePhoneSwitch.setOpened(true);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 33) {
                    confirmRequest(house);
                } else {
                    buildHouse();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and data is read without a null check on that path.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 18) {
                // Result type 0 carries a local file path to upload, and type 1 carries a template
                // parcelable. A missing extra reads as -1 and is ignored.
                if (data.getIntExtra("type", -1) == 0) {

                    uploadBackground(data.getStringExtra("path"));

                } else if (data.getIntExtra("type", -1) == 1) {

                    template = data.getParcelableExtra("houseTemplate");
                    showTemplate(template);

                }
            } else if (requestCode == 19) {
                // buildHouse reads the request message back from this text view.
                validateText.setText(data.getStringExtra("message"));
            }
        }
    }

    /**
     * Requests one token (size 1) through TOKEN_GENERATE, then uploads the file through
     * QiNiuManager under that token's photo key. An empty token list and a failed upload both show
     * the same failure toast.
     */
    private void uploadBackground(final String path) {
        Params params = new Params();
        params.put("size", 1);
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<QNToken> tokens = ResponseParser.parseQNTokens(response.toString());
                if (tokens != null && tokens.size() > 0) {
                    // housePhoto takes the token's photo key only once the upload succeeds. A build
                    // sent afterwards carries this key.
                    final String photo = tokens.get(0).photo;
                    QiNiuManager.getInstance().upload(path, photo, tokens.get(0).token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                            if (info != null && info.isOK()) {
                                housePhoto = photo;
                            } else {
                                // On failure housePhoto keeps its previous key, so a later build
                                // sends the old background.
                                ToastUtil.showText(getString(R.string.setting_modify_avatar_fail));
                            }
                        }
                    }, null);
                } else {
                    ToastUtil.showText(getString(R.string.setting_modify_avatar_fail));
                    LoadingDialog.dismissLoading();
                }
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                ToastUtil.showText(strMsg);
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends the current user, the house id, the friend uid, mobileHide and the friend remark. On
     * success it copies confirmStatus and mobileHideStatus from the response data onto the house,
     * saves it to HouseCache, opens HouseActivity for the friend and closes this screen.
     */
    private void confirmRequest(final House house) {
        if (house != null) {
            Params params = new Params();
            params.put("uid", UserStore.getUserId());
            params.put("house_id", house.getHouse_id());
            params.put("friend_uid", house.getFriend_uid());
            params.put("mobile_hide", mobileHide);
            params.put("friend_remark", friend.getRemark());
            HTTP_REQUEST.HOUSE_REQUEST_CONFIRM.execute(params, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // A response arriving after the screen is closing is dropped entirely, so the
                    // cache is not updated either.
                    if (!isDestroyedOrFinishing()) {
                        house.setConfirm_status(new JsonObjectWrapper(response.toString()).getData().getInt("confirmStatus"));
                        house.setCurrent_uid_mobile_hide_status(new JsonObjectWrapper(response.toString()).getData().getInt("mobileHideStatus"));
                        HouseCache.getInstance(NewBuildHouseActivity.this).save(house);
                        HouseActivity.openHouse(NewBuildHouseActivity.this, house.getFriend_uid());
                        finish();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        }

    }

    private void buildHouse() {
        Params params = new Params();
        params.put("uid", UserStore.getUserId());
        // The friend is identified by uid, or by mobile number when the uid is blank.
        if (StringUtil.isBlank(friend.getUid())) {
            params.put("friend_mobile", friend.getMobile());
        } else {
            params.put("friend_uid", friend.getUid());
        }
        params.put("house_name", getString(R.string.our_house));
        params.put("house_photo", housePhoto);
        // The screen lock and comment display statuses are always sent as 1.
        params.put("screen_lock_status", 1);
        params.put("comment_show_status", 1);
        // A blank validation message is replaced by the invite hint string.
        params.put("request_message", !StringUtil.isBlank(validateText.getText().toString()) ? validateText.getText().toString() : getString(R.string.hint_invite_enter_house));
        params.put("mobile_hide", mobileHide);
        params.put("friend_remark", friend.getRemark());
        // The loading dialog opened here is closed in onFinish below, whether the request succeeds
        // or fails.
        LoadingDialog.showLoading(this, getString(R.string.creating), false);
        HTTP_REQUEST.HOUSE_BUILD.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                ToastUtil.showRes(R.string.build_fail);
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtil.showRes(R.string.build_success);
                UHouse house = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<UHouse>() {
                });
                // The parsed house is stored through IncrementHandler before any navigation
                // happens.
                new IncrementHandler(getBaseActivity()).saveHouse(house);
                // Broadcasts a home page jump with the jumpToGroup and expend_friend flags set to
                // true.
                Intent intent = new Intent("ACTION_HOME_PAGE_JUMP");
                intent.putExtra("jumpToGroup", true);
                intent.putExtra("expend_friend", true);
                sendBroadcast(intent);
                // Example: a launch with from = 2 logs ADD_FRIEND_SCAN_CODE_ADD_SUCCESS, and from
                // = 0 logs nothing.
                switch (from) {
                    case 1:
                        EventAgent.logEvent("ADD_FRIEND_SEARCH_ADD_SUCCESS");
                        break;
                    case 2:
                        EventAgent.logEvent("ADD_FRIEND_SCAN_CODE_ADD_SUCCESS");
                        break;
                    case 3:
                        //验证信息添加朋友
                        EventAgent.logEvent("ADD_FRIEND_CONFIRM_FRIEND");
                        break;

                }

                // After 300 ms HomePageActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which
                // clears any activities above an existing instance of it, and this screen
                // finishes.
                postDelayedIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(NewBuildHouseActivity.this, HomePageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, 300);
            }
        });
    }


}
