/*
 * Pops up a prompt about an item shared by another user, laid out by UserInfo.type. Types 1 and 2
 * offer a read button for a ten- or three-second view. Type 3 shows a timeout notice with contact
 * and delete buttons and closes itself after four seconds. start2 packs the user info and ids into
 * extras that initViews reads back; the read, contact and delete handlers each finish the screen,
 * and onPause finishes it too, so leaving it by any route closes it.
 */
package com.norvilia.withme.module.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMButton;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.timeline.TimeDetailActivity;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.io.Serializable;

public class MsgPromptActivity extends BaseBarActivity {

    UrlImageView avatarView;
    WMTextView nameView;
    WMTextView mobileView;
    WMTextView contentView;
    WMTextView tipView;
    WMButton readButton;
    WMButton contactButton;
    WMButton deleteButton;
    /**
     * These ids come straight from the start2 extras. They are passed on to TimeDetailActivity,
     * and sharerUid also becomes the contact's friendUid.
     */
    private String nodeId;
    private String authorId;
    private String sharerUid;
    private UserInfo userInfo;

    /**
     * The extra keys here must match those read in initViews.
     */
    public static void start2(Activity activity, UserInfo userInfo, String nodeId, String authorId,String sharerUid) {
        Intent intent = new Intent(activity, MsgPromptActivity.class);
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("node_id", nodeId);
        intent.putExtra("author_id", authorId);
        intent.putExtra("sharer_uid", sharerUid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
    }

    /**
     * Both read layouts hide contact and delete with INVISIBLE, so they keep their space. A
     * missing name or mobile shows the "unknown" string.
     */
    private void bindTenSecInfo(UserInfo userInfo) {
        avatarView.loadImage(userInfo.avatarUrl, R.drawable.ic_default_icon);
        nameView.setText(StringUtil.defaultIfEmpty(userInfo.userName, StringUtil.getStringRes(this, R.string.unknown)));
        mobileView.setText(StringUtil.defaultIfEmpty(userInfo.userMobile, StringUtil.getStringRes(this, R.string.unknown)));
        contentView.setText(StringUtil.getStringRes(this, R.string.tip_content));
        tipView.setText(StringUtil.getStringRes(this, R.string.tip_limit_ten_sec));
        readButton.setVisibility(View.VISIBLE);
        readButton.setText(StringUtil.getStringRes(this, R.string.open_ten_sec));
        contactButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    private void bindThreeSecInfo(UserInfo userInfo) {
        avatarView.loadImage(userInfo.avatarUrl, R.drawable.ic_default_icon);
        nameView.setText(StringUtil.defaultIfEmpty(userInfo.userName, StringUtil.getStringRes(this, R.string.unknown)));
        mobileView.setText(StringUtil.defaultIfEmpty(userInfo.userMobile, StringUtil.getStringRes(this, R.string.unknown)));
        contentView.setText(StringUtil.getStringRes(this, R.string.tip_content));
        tipView.setText(StringUtil.getStringRes(this, R.string.tip_limit_three_sec));
        readButton.setVisibility(View.VISIBLE);
        readButton.setText(getResources().getText(R.string.open_three_sec));
        contactButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the read layouts, the content line is removed with GONE and only contact and delete
     * are shown.
     */
    private void bindTimeoutInfo(UserInfo userInfo) {
        avatarView.loadImage(userInfo.avatarUrl, R.drawable.ic_default_icon);
        nameView.setText(StringUtil.defaultIfEmpty(userInfo.userName, StringUtil.getStringRes(this, R.string.unknown)));
        mobileView.setText(StringUtil.defaultIfEmpty(userInfo.userMobile, StringUtil.getStringRes(this, R.string.unknown)));
        contentView.setVisibility(View.GONE);
        tipView.setTextColor(getResources().getColor(R.color.app_blue));
        tipView.setText(StringUtil.getStringRes(this, R.string.tip_timeout));
        readButton.setVisibility(View.INVISIBLE);
        contactButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        // Counts down 4 s with a tick each second. onTick gets the milliseconds left, so 2950 ms
        // shows 2 on the delete button by integer division. When the time runs out the screen
        // finishes even if nothing was tapped.
        new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long count) {
                deleteButton.setText("删除(" + count / 1000 + ")");
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();
    }

    /**
     * Needs a network connection to open PublishTimeLineActivity with a contact built from
     * userInfo and sharerUid; without one it only shows a toast. Either way, and also when
     * userInfo is null, the prompt closes.
     */
    public void clickContact(View v) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(this, PublishTimeLineActivity.class);
            intent.putExtra("isOffLine", false);
            if (userInfo != null) {
                WMContacts friend = new WMContacts();
                friend.mobile = userInfo.userMobile;
                friend.nickName = userInfo.userName;
                friend.photo = userInfo.avatarUrl;
                friend.friendUid = sharerUid;
                // The cast selects the Parcelable overload of putExtra for the contact.
                intent.putExtra("friend", (Parcelable) friend);
                startActivity(intent);
            }
        } else {
            ToastUtil.showRes(R.string.net_status_disconnect);
        }
        finish();
    }

    public void clickDelete(View v) {
        finish();
    }

    public void clickRead(View v) {
        // Type 1 opens the detail with 10 and type 2 with 3, matching the ten- and three-second
        // layouts. Any other type opens nothing but still closes the prompt.
        switch (userInfo.type) {
            case 1:
                TimeDetailActivity.start(this, nodeId, 10, authorId,sharerUid);
                break;
            case 2:
                TimeDetailActivity.start(this, nodeId, 3, authorId,sharerUid);
                break;
            default:
                break;
        }
        finish();
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    public void initViews() {
        avatarView = (UrlImageView) findViewTyped(R.id.image_avatar);
        nameView = (WMTextView) findViewTyped(R.id.text_tip_name);
        mobileView = (WMTextView) findViewTyped(R.id.text_tip_mobile);
        contentView = (WMTextView) findViewTyped(R.id.text_tip_content);
        tipView = (WMTextView) findViewTyped(R.id.text_tip_tip);
        readButton = (WMButton) findViewTyped(R.id.btn_tip_read);
        contactButton = (WMButton) findViewTyped(R.id.btn_tip_contact);
        deleteButton = (WMButton) findViewTyped(R.id.btn_tip_del);

        nodeId = getIntent().getStringExtra("node_id");
        authorId = getIntent().getStringExtra("author_id");
        sharerUid = getIntent().getStringExtra("sharer_uid");
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        // A null userInfo or a type outside 1 to 3 binds nothing, which leaves the layout's
        // defaults.
        if(userInfo != null){
            if (userInfo.type == 1) {
                bindTenSecInfo(userInfo);
            } else if (userInfo.type == 2) {
                bindThreeSecInfo(userInfo);
            } else if (userInfo.type == 3) {
                bindTimeoutInfo(userInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_prompt);
        setIconsVisible(R.id.action_back);
        setTitle(getResources().getString(R.string.msg_center));

        initViews();
    }

    /**
     * Finishing here closes the prompt whenever it loses the foreground, including when it opens
     * another screen. The slide-down exit pairs with the slide-up enter set in start2.
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }

    /**
     * Serializable so start2 can place it in an extra and initViews can read it back with
     * getSerializableExtra.
     */
    public static class UserInfo implements Serializable {
        public String avatarUrl;
        public int type;
        public String userMobile;
        public String userName;
    }
}
