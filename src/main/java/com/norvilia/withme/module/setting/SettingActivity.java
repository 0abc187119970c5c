/*
 * Opens the settings screen. launch starts this activity from another activity, and onCreate sets
 * the layout, shows the back control and title bar, then places a new SettingFragment in the
 * layout's frame container.
 */
package com.norvilia.withme.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

public class SettingActivity extends BaseActivity {
    private SettingFragment fragment;

    /**
     * Uses an explicit Intent with no extras.
     */
    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_view);
        setBackVisible(true);
        initTitleBar();
        fragment = new SettingFragment();
        // Must follow setContentView, because frame_container only exists once that layout is
        // inflated.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,fragment).commit();
    }
}
