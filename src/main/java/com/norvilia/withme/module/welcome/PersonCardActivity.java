/*
 * Shows a contact card for a user id, slid up from the bottom and slid down again when closed.
 * start refuses a blank uid and passes the uid as an extra, and onCreate looks the user up in the
 * local contact database and binds name, mobile and avatar. The single action button opens the
 * profile settings for the signed-in user, or a shared space with anyone else. It then closes the
 * card.
 */
package com.norvilia.withme.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.android.CachedFriend;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.ContactDao;
import com.norvilia.withme.module.setting.PersonSettingActivity;
import com.norvilia.withme.module.timeline.TogetherActivity;
import com.norvilia.withme.session.UserSession;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

public class PersonCardActivity extends BaseBarActivity {

    public static void start(Activity activity, String uid) {
        // A blank uid launches nothing.
        if (StringUtil.isBlank(uid)) {
            return;
        }
        Intent it = new Intent(activity,PersonCardActivity.class);
        it.putExtra("uid", uid);
        // If a card is already in the task, CLEAR_TOP finishes the activities above it instead of
        // stacking a second card.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);

        // The card slides up while the previous screen stays still, which onBackPressed mirrors
        // when closing.
        activity.overridePendingTransition(R.anim.translate_up_show,
                R.anim.empty_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persion_card_view);
        String uid = getIntent().getStringExtra("uid");
        CachedFriend person = ContactDao.getInstance(this).queryByUid(uid);
        findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bindPerson(person);
    }

    private void bindPerson(final CachedFriend person) {
        // An unknown uid only produces a toast; the card stays open with its views unbound.
        if (person == null) {
            ToastUtil.showText("用户不存在");
            return;
        }
        CircleTextImageView avatar = (CircleTextImageView) findViewTyped(R.id.card_avatar);
        TextView name = (TextView) findViewTyped(R.id.card_name);
        TextView mobile = (TextView) findViewTyped(R.id.card_mobile);
        TextView button = (TextView) findViewTyped(R.id.card_button);

        // Initials text is used only for another user without an avatar URL; the signed-in user
        // always gets the image path, falling back to the default icon.
        if (!person.getUid().equals(UserSession.getUid()) && StringUtil.isBlank(person.getAvatar()) ) {
            avatar.setText(person.getName());
        } else {
            avatar.setImageUrl(person.getAvatar(), R.drawable.ic_default_icon);
        }
        name.setText(person.getName());
        mobile.setText(person.getMobile());
        // The button's label and target depend on whether the card belongs to the signed-in user;
        // either way the card closes right after launching the next screen.
        if (person.getUid().equals(UserSession.getUid())) {
            button.setText("个人资料");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PersonCardActivity.this, PersonSettingActivity.class));
                    onBackPressed();
                }
            });
        } else {
            button.setText("两人空间");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TogetherActivity.start(PersonCardActivity.this, person.getUid());
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after finishing so that closing slides the card down.
        super.onBackPressed();
        overridePendingTransition(R.anim.empty_anim,
                R.anim.translate_down_hide);
    }
}
