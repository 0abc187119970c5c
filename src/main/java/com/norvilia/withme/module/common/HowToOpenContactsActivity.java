/*
 * Shows a screen explaining how to grant this app access to contacts. Its menu button opens this
 * app's page in the system settings.
 */
package com.norvilia.withme.module.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.ToastUtil;

public class HowToOpenContactsActivity extends BaseBarActivity {

    /**
     * Starts the screen with a plain explicit intent that carries no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HowToOpenContactsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setMenuText(ResourceUtils.getString(R.string.setup), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details-settings action with a package URI for this app opens its own
                // settings page, where permissions can be changed. The intent is checked for a
                // handler first, so a device without that screen gets a toast instead of an
                // exception from startActivity.
                Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                it.setData(uri);
                if (AppUtils.canResolveIntent(it, getPackageManager())) {
                    startActivity(it);
                    // Finishes after a successful jump, so returning from settings does not land
                    // back on this explanation.
                    finish();
                } else {
                    ToastUtil.showRes(R.string.jump_fail);
                }
            }
        });
        setIconsVisible(R.id.action_back);
        setTitle(getResources().getString(R.string.share_open_contacts));
        TextView tips_text = (TextView) findViewById(R.id.explain_text);
        tips_text.setText(getResources().getString(R.string.share_how_to_open_contacts));
    }
}
