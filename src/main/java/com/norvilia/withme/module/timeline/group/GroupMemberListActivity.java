/*
 * Hosts the group member list. It sets a fragment container layout, binds the upload service and
 * shows one GroupMemberListFragment, whose arguments are the intent extras.
 */
package com.norvilia.withme.module.timeline.group;

import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

public class GroupMemberListActivity extends BaseActivity {

    GroupMemberListFragment memberListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        bindUploadService();

        memberListFragment = new GroupMemberListFragment();
        // The fragment reads "group_id" from these extras to choose whose members to list.
        memberListFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, memberListFragment).commit();
        setCurrentFragment(memberListFragment);
    }
}
