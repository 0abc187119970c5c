/*
 * Lets a first-time QQ or WeChat user confirm a nickname before the account is registered, or
 * switch to linking an existing account. The sign-in Bundle from the intent is kept in dataBundle.
 * Its photo and nick_name fill the screen, its nick_name is overwritten with the confirmed name,
 * and it is passed on whole to either path. Like the login screen, this screen closes on
 * ACTION_LOGIN_SUCCESS.
 */
package com.norvilia.withme.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;

/**
 * First QQ / WeChat sign-in of an account the server does not know (LoginHelper
 * checkThirdPartyAccount, existStatus 0): the extra "data" is the sign-in Bundle (open_id,
 * login_type, photo, nick_name, union_id). Confirming the nickname registers the account through
 * LoginHelper.thirdPartyLogin; an existing mobile account is linked through OldConfirmActivity.
 */
public class PersonSetActivity extends BaseBarActivity {

    private Bundle dataBundle;
    private WMEditText nickInput;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_set_view);
        setIconsVisible(R.id.action_back);
        setLeftTitleRes(R.string.person_set_title);
        registerFinishReceiver(new String[]{"ACTION_LOGIN_SUCCESS"});

        dataBundle = getIntent().getBundleExtra("data");
        // Without the extra, an empty Bundle is used, so the reads and writes below never meet
        // null. The nickname then starts empty.
        if (dataBundle == null) {
            dataBundle = new Bundle();
        }

        WMImageView avatarView = (WMImageView) findViewTyped(R.id.avatar);
        ImageLoadManager.getInstance().display(avatarView, ImageSize.SIZE_SSS, dataBundle.getString("photo"), R.drawable.ic_default_icon);

        nickInput = (WMEditText) findViewTyped(R.id.nick_name);
        nickInput.setText(StringUtil.nullToEmpty(dataBundle.getString("nick_name")));
        nextButton = (TextView) findViewTyped(R.id.next);
        // Sets the initial state for the prefilled nickname, because the watcher only reacts to
        // later edits. A blank nickname keeps Next disabled.
        nextButton.setEnabled(!StringUtil.isBlank(nickInput.getText().toString()));
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(!StringUtil.isBlank(s.toString()));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(nickInput);
                // The nickname is trimmed before it goes into the Bundle, so "  Ann " is sent as
                // "Ann". This overwrites the nick_name that came from the sign-in.
                dataBundle.putString("nick_name", nickInput.getText().toString().trim());
                LoadingDialog.showLoading(PersonSetActivity.this, getString(R.string.loading), false);
                new LoginHelper(getBaseActivity()).thirdPartyLogin(dataBundle);
            }
        });

        bindClick(R.id.old_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), OldConfirmActivity.class);
                // Passes the same Bundle. If Next was pressed before, it already holds the trimmed
                // nickname.
                intent.putExtra("data", dataBundle);
                startActivity(intent);
            }
        });
    }
}
