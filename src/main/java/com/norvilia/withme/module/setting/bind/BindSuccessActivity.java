/*
 * Shows which third-party account type is currently bound and offers an unbind link. start()
 * passes the type as the "type" extra, and onCreate picks the icon, text and title from it. The
 * unbind click goes to RemoveBindActivity for password confirmation when a mobile is stored, and
 * otherwise to NoMobileBindActivity with the same type.
 */
package com.norvilia.withme.module.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewUtil;

public class BindSuccessActivity extends BaseBarActivity {

    TextView unbindButton;
    ImageView thirdIcon;
    TextView bindContent;

    /**
     * Account type read from the "type" extra; only 2 and 3 are handled, and any other value
     * closes the screen.
     */
    int bindType = 0;

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, BindSuccessActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_success);

        setIconsVisible(R.id.action_back);

        unbindButton = (TextView) findViewTyped(R.id.unbind_button);
        ViewUtil.underlineText(unbindButton);
        // Registers for ACTION_REMOVE_BIND, which the unbind screens broadcast after the server
        // accepts an unbind.
        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});

        bindType = getIntent().getIntExtra("type", 0);
        bindContent = (TextView) findViewTyped(R.id.bind_content);
        thirdIcon = (ImageView) findViewTyped(R.id.third_icon);
        switch (bindType) {
            case 2:
                bindContent.setText(R.string.setting_weixin_already_bind);
                thirdIcon.setImageResource(R.drawable.ic_logo_weixin);
                setLeftTitleRes(R.string.setting_bind_weixin);
                break;
            case 3:
                bindContent.setText(R.string.setting_qq_already_bind);
                thirdIcon.setImageResource(R.drawable.ic_logo_qq);
                setLeftTitleRes(R.string.setting_bind_qq);
                break;
            // A missing extra gives 0 and lands here. A toast is shown and the activity finishes,
            // and the early return skips wiring the unbind click.
            default:
                ToastUtil.showText("error");
                finish();
                return;
        }

        bindClick(R.id.unbind_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // without a bound mobile the password cannot be confirmed
                if (!StringUtil.isBlank(UserStore.getMobile())) {
                    RemoveBindActivity.start(getBaseActivity(), bindType);
                } else {
                    Intent intent = new Intent(getBaseActivity(), NoMobileBindActivity.class);
                    // The type is forwarded so that a later force unbind knows which stored
                    // account to remove.
                    intent.putExtra("type", bindType);
                    BindSuccessActivity.this.startActivity(intent);
                }
            }
        });

    }


}
