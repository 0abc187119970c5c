/*
 * Screen for finding another user by ME code or by 11-digit mobile number, then acting on the
 * single match. Typing clears old results and enables the menu action from 4 characters. The menu
 * or the keyboard's search key runs search, which validates the input, records searchType and
 * queries FRIEND_RETRIEVE. On success, showResult fills the shared result views with the first
 * returned user and picks one of three click behaviours: the user's own entry jumps home, an
 * existing contact with an active house opens that house, and anyone else starts the new-house
 * flow. Each of these three paths finishes this activity.
 */
package com.norvilia.withme.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.UserInfo;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.timeline.house.HouseActivity;
import com.norvilia.withme.module.timeline.house.NewBuildHouseActivity;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.ui.view.RightClearEditText;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ValidateUtil;

import java.util.List;

import org.json.JSONObject;

public class SearchFriendActivity extends BaseBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        initView();
    }

    private RightClearEditText inputEditText;
    /**
     * These are the values for searchType. Only SEARCH_TYPE_UNIQUE_CODE is compared; any other
     * value labels the result with the mobile number.
     */
    private static int SEARCH_TYPE_UNIQUE_CODE = 1;
    private static int SEARCH_TYPE_MOBILE = 2;

    /**
     * Set in search just before the request and read in showResult, so the label matches the kind
     * of input that produced the result.
     */
    private int searchType;

    private void initView() {
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        setLeftTitleRes(R.string.add_friend_by_search_friend);
        setMenuText(getString(R.string.sure), this);
        inputEditText = findViewTyped(R.id.input_search);
        findViewTyped(R.id.action_text_menu).setEnabled(false);
        // These four views sit inside search_result_view and are reused for every result.
        avatarView = findChildView(findViewById(R.id.search_result_view), R.id.receiver_icon);
        titleView = findChildView(findViewById(R.id.search_result_view), R.id.receiver_title);
        mobileView = findChildView(findViewById(R.id.search_result_view), R.id.receiver_mobile);
        addFriendButton = findChildView(findViewById(R.id.search_result_view), R.id.add_friend);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears both the format tip and the previous result, so a shown result
                // always matches the text that was searched.
                inputEditText.dismissTip();
                hideResult();
                // The menu action stays disabled below 4 characters.
                findViewTyped(R.id.action_text_menu).setEnabled(s.length() >= 4);
            }
        });
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a plain enter key. Both actions search and then hide the
                // keyboard.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    KeyboardUtils.hideKeyboard(inputEditText);
                }
                // Returning true consumes every editor action, including those that did not start
                // a search.
                return true;
            }
        });
    }


    /**
     * Hides the whole result area; called on every input change.
     */
    private void hideResult() {
        findViewTyped(R.id.search_result_view).setVisibility(View.GONE);
        findViewTyped(R.id.search_result).setVisibility(View.GONE);
        findViewTyped(R.id.search_no_result).setVisibility(View.GONE);
    }

    private void showNoResult() {
        findViewTyped(R.id.search_result_view).setVisibility(View.VISIBLE);
        findViewTyped(R.id.search_result).setVisibility(View.GONE);
        findViewTyped(R.id.search_no_result).setVisibility(View.VISIBLE);
    }

    private void showResult(UserInfo userInfo) {
        findViewTyped(R.id.search_result_view).setVisibility(View.VISIBLE);
        findViewTyped(R.id.search_no_result).setVisibility(View.GONE);
        findViewTyped(R.id.search_result).setVisibility(View.VISIBLE);
        ImageLoadManager.getInstance().display(avatarView, ImageSize.SIZE_SSS, userInfo.photo, R.drawable.ic_default_icon);
        titleView.setVisibility(View.VISIBLE);
        // A locally stored contact's display name wins over the name sent by the server.
        User contacts = ContactsDbHelper.getInstance(this).toUser(userInfo.getUid());
        titleView.setText(contacts != null ? contacts.getShowName() : userInfo.getShowName());
        mobileView.setVisibility(View.VISIBLE);
        // The second line shows the field that matched: the ID for a ME code search, the mobile
        // number otherwise.
        if (searchType == SEARCH_TYPE_UNIQUE_CODE) {
            mobileView.setText(getString(R.string.id) + userInfo.uniqueCode);
        } else {
            mobileView.setText(getString(R.string.mobile) + userInfo.mobile);
        }
        addFriendButton.setVisibility(View.VISIBLE);
        // When the result is the user's own account, the button is disabled and tapping the row
        // goes to the home page instead.
        if (UserStore.getUserId().equals(userInfo.getUid())) {
            addFriendButton.setEnabled(false);
            addFriendButton.setText(R.string.already_add);
            addFriendButton.setOnClickListener(new HomePageJumpListener());
            findViewTyped(R.id.search_result).setOnClickListener(new HomePageJumpListener());
        } else {
            Contacts mContacts = ContactsDbHelper.getInstance(this).findByFriendUid(userInfo.getUid());
            if (mContacts != null) {
                WMContacts house = ModelConverter.toWMContacts(mContacts);
                // A contact counts as already added only while houseStatus is in 1..89. A status
                // of 0, a negative one, or 90 and above falls through to the add path, like a
                // stranger.
                if (house.houseStatus > 0 && house.houseStatus < 90) {
                    addFriendButton.setEnabled(false);
                    addFriendButton.setText(R.string.already_add);
                    findViewTyped(R.id.search_result).setOnClickListener(new HouseListener(userInfo.getUid()));
                } else {
                    addFriendButton.setEnabled(true);
                    addFriendButton.setText(R.string.add);
                    addFriendButton.setOnClickListener(new AddFriendListener(userInfo));
                    findViewTyped(R.id.search_result).setOnClickListener(new AddFriendListener(userInfo));
                }
            } else {
                addFriendButton.setEnabled(true);
                addFriendButton.setText(R.string.add);
                addFriendButton.setOnClickListener(new AddFriendListener(userInfo));
                findViewTyped(R.id.search_result).setOnClickListener(new AddFriendListener(userInfo));
            }
        }
        // The separator line of the shared row is hidden for this single result.
        findChildView(findViewById(R.id.search_result_view), R.id.receiver_line).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                KeyboardUtils.hideKeyboard(inputEditText);
                search();
                break;
        }
    }

    private void search() {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            ToastUtil.showRes(R.string.network_is_not_available);
            return;
        }
        // Both checks run on the same text; when it passes both, searchType takes the ME code
        // interpretation.
        boolean isUnquieCode = ValidateUtil.isValidUsername(inputEditText.getText().toString());
        boolean isMobile = (inputEditText.getText().toString().length() == 11) && ValidateUtil.isValidPhone(inputEditText.getText().toString());
        if (!isUnquieCode && !isMobile) {
            // The message depends on the first character: input starting with a digit gets the
            // phone-format tip, anything else gets the ME code tip.
            if (ValidateUtil.startsWithDigit(inputEditText.getText().toString())) {
                inputEditText.showTip("手机码格式不正确");
            } else {
                inputEditText.showTip("ME码格式不正确");
            }
            return;
        }
        searchType = isUnquieCode ? SEARCH_TYPE_UNIQUE_CODE : SEARCH_TYPE_MOBILE;
        // The loading dialog is closed in onError and in onFinish.
        LoadingDialog.showLoading(this, getString(R.string.searching));
        Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("keyword", inputEditText.getText().toString());
        HTTP_REQUEST.FRIEND_RETRIEVE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject jResponse) {
                // Only the first parsed user is shown; a null or empty list shows the no-result
                // state.
                List<UserInfo> userInfos = ResponseParser.parseFriends(jResponse.toString());
                if (userInfos != null && userInfos.size() > 0) {
                    showResult(userInfos.get(0));
                } else {
                    showNoResult();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                LoadingDialog.dismissLoading();
                ToastUtil.showText("搜索失败");
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(inputEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the cursor after any existing text before focusing.
        inputEditText.setSelection(inputEditText.length());
        inputEditText.requestFocus();
        // The keyboard is requested 100 ms after focus rather than in the same pass.
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(inputEditText);
            }
        }, 100);
    }

    /**
     * Result row views, looked up in initView and updated by showResult; they are package-private,
     * not private.
     */
    CircleImageView avatarView;
    WMTextView titleView;
    WMTextView mobileView;
    WMTextView addFriendButton;


    /**
     * Opens the given user's house and closes the search.
     */
    private class HouseListener implements View.OnClickListener {

        private String userId;

        public HouseListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            HouseActivity.openHouse(SearchFriendActivity.this, userId);
            SearchFriendActivity.this.finish();
        }
    }

    private class HomePageJumpListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Broadcasts ACTION_HOME_PAGE_JUMP, then starts HomePageActivity with
            // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing home instance in
            // the task.
            SearchFriendActivity.this.sendBroadcast(new Intent("ACTION_HOME_PAGE_JUMP"));
            Intent homeIntent = new Intent(SearchFriendActivity.this, HomePageActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SearchFriendActivity.this.startActivity(homeIntent);
            SearchFriendActivity.this.finish();
        }
    }

    /**
     * Holds the found user so that a tap can hand it, converted by toUser, to
     * NewBuildHouseActivity.
     */
    private class AddFriendListener implements View.OnClickListener {

        private UserInfo userInfo;

        public AddFriendListener(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        public void onClick(View v) {
            // The arguments 32 and 1 are passed to startWithFrom unchanged.
            NewBuildHouseActivity.startWithFrom(getBaseActivity(), userInfo.toUser(), 32, 1);
            SearchFriendActivity.this.finish();
        }
    }
}
