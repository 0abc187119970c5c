/*
 * Shows the about screen: sets the about layout, passes the back icon to setIconsVisible, then
 * calls initViews once the content view exists.
 */
package com.norvilia.withme.module.setting;

import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;

public class WithMeAboutActivity extends BaseBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_view);
        setIconsVisible(new Integer[]{R.id.action_back});
        initViews();
    }

    private void initViews(){

    }
}
