/*
 * Shown when an unbind is requested but no mobile is stored, and offers either binding a mobile or
 * forcing the unbind. The screen closes itself on resume once a mobile is stored, and it registers
 * for ACTION_REMOVE_BIND like the other bind screens.
 */
package com.norvilia.withme.module.setting.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.login.BindMobileActivity;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ViewUtil;

public class NoMobileBindActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_mobile_activity);

        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});

        setIconsVisible(R.id.action_back);
        setLeftTitleRes(R.string.no_mobile_tip_title);

        ViewUtil.underlineText((TextView) findViewTyped(R.id.force_remove_bind));


        bindClick(R.id.bind_mobile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseActivity(), BindMobileActivity.class));
            }
        });

        bindClick(R.id.force_remove_bind, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), ForceUnBindActivity.class);
                // Copies every extra from this screen's intent, including the "type" that
                // ForceUnBindActivity reads.
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // a mobile has been bound meanwhile
        if (!StringUtil.isBlank(UserStore.getMobile())) {
            finish();
        }
    }
}
