/*
 * Shows a profile card for the user whose uid arrives in the intent, loaded from the local
 * contacts database. The card chooses an avatar, a name, whether to show a masked phone number,
 * and one of several button layouts. The choice depends on whether the user is the signed-in
 * account, a stranger, or a contact with or without a confirmed shared house. Opening and closing
 * use custom slide transitions.
 */
package com.norvilia.withme.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.common.kit.CardButtonView;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

public class PersonCardActivity extends BaseBarActivity {

    private CardButtonView cardButtonView;

    /**
     * A blank uid starts nothing. CLEAR_TOP removes any activities above an existing instance in
     * the task. The opening transition uses translate_up_show for the card and empty_anim for the
     * screen it covers.
     */
    public static void start(Activity activity, String uid) {
        if (!StringUtil.isBlank(uid)) {
            Intent it = new Intent(activity, PersonCardActivity.class);
            it.putExtra("uid", uid);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(it);
            activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persion_card_view);
        String uid = getIntent().getStringExtra("uid");
        // A uid with no matching record yields null. showUser reports that with a toast and leaves
        // the card views unbound.
        User user = ContactsDbHelper.getInstance(this).toUser(uid);
        findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showUser(user);

    }

    private void showUser(User user) {
        if (user == null) {
            ToastUtil.showRes(R.string.account_not_exist);
        } else {
            CircleTextImageView cv = (CircleTextImageView) findViewTyped(R.id.card_avatar);
            TextView cn = (TextView) findViewTyped(R.id.card_name);
            cardButtonView = (CardButtonView) findViewTyped(R.id.card_button_container);
            cardButtonView.init(this, user);
            // For the signed-in user the avatar comes from the stored account, not the record. For
            // anyone else the order is the photo URL, then the name drawn as text in the circle,
            // then the default icon.
            if (user.getUid().equals(UserStore.getUserId())) {
                ImageLoadManager.getInstance().display(cv, ImageSize.SIZE_SSS, UserStore.getAvatar(), R.drawable.ic_default_icon);
            } else {
                if (!StringUtil.isBlank(user.getPhoto())) {
                    ImageLoadManager.getInstance().display(cv, ImageSize.SIZE_SSS, user.getPhoto(), R.drawable.ic_default_icon);
                } else if (!StringUtil.isBlank(user.getShowName())) {
                    cv.setText(user.getShowName());
                } else {
                    cv.setImageResource(R.drawable.ic_default_icon);
                }
            }
            if (user.getUid().equals(UserStore.getUserId())) {
                cn.setText(UserStore.getNickName());
                TextView mobile = (TextView) findViewTyped(R.id.card_mobile);
                mobile.setText(StringUtil.maskPhone(user.getMobile()));
                // Own card: the name is the nickname from the account store, the masked phone is
                // always shown, and the button layout is 2.
                cardButtonView.showLayout(2);
            } else {
                cn.setText(user.getShowName());
                //判断联系人的安装状态
                bindContactState(user);
            }
        }
    }

    private void bindContactState(User user) {
        Contacts contacts = ContactsDbHelper.getInstance(this).findByFriendUid(user.getUid());
        // Only a contact with install status 1 counts as known. A missing contact or any other
        // status falls to the stranger layout 0.
        if (contacts == null || contacts.getInstall_status() != 1) {
            //陌生人（未安装，或不在联系人中）
            showStrangerState(user);
        } else {
            showHouseState(user);
        }
    }

    private void showStrangerState(User user) {
        cardButtonView.showLayout(0);
    }

    /**
     * if house != null 是同居人
     * else 不是同居人（邀请同居关系）
     * @param user
     */
    private void showHouseState(User user) {
        // A confirmed house with this friend selects layout 3 and shows the phone unless the house
        // marks it hidden (status 1). With no such house, layout 4 shows the masked number from
        // the local contact entry, or hides the field if there is none.
        House house = HouseCache.getInstance(this).findConfirmedByFriend(user.getUid());
        if (house != null) {
            cardButtonView.showLayout(3);
            TextView mobile = (TextView) findViewTyped(R.id.card_mobile);
            if (house.getFriend_uid_mobile_hide_status() == 1) {
                mobile.setVisibility(View.GONE);
            } else {
                mobile.setVisibility(View.VISIBLE);
                mobile.setText(StringUtil.maskPhone(user.getMobile()));
            }
        } else {
            cardButtonView.showLayout(4);
            TextView mobile = (TextView) findViewTyped(R.id.card_mobile);
            Contacts contacts = ContactsDbHelper.getInstance(this).findLocalByFriendUid(user.getUid());
            if (contacts != null) {
                mobile.setVisibility(View.VISIBLE);
                mobile.setText(StringUtil.maskPhone(contacts.getMobile()));
            } else {
                mobile.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }
}
