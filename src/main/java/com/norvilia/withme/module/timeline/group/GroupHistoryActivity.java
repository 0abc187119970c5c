/*
 * Hosts the group history screen. It sets a fragment container layout, binds the upload service
 * and places one GroupHistoryFragment in that container.
 */
package com.norvilia.withme.module.timeline.group;

import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

public class GroupHistoryActivity extends BaseActivity {

    GroupHistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        bindUploadService();

        historyFragment = new GroupHistoryFragment();
        // The intent extras become the fragment's arguments, and the fragment reads "group_id" and
        // an optional "time" from them.
        historyFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, historyFragment).commit();
        setCurrentFragment(historyFragment);
    }
}
