/*
 * Hosts the group invite screen. It sets a fragment container layout, binds the upload service and
 * shows one GroupInviteFragment there, passing the intent extras on as its arguments.
 */
package com.norvilia.withme.module.timeline.group;

import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

public class GroupInviteActivity extends BaseActivity {

    GroupInviteFragment inviteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        bindUploadService();

        inviteFragment = new GroupInviteFragment();
        // The fragment reads "group_id" and "max_count" from these extras.
        inviteFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, inviteFragment).commit();
        setCurrentFragment(inviteFragment);
    }
}
