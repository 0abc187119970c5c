/*
 * Hosts a GroupTimelineFragment for one group, passing the launching intent's extras on as its
 * arguments. On back it broadcasts ACTION_CHECK_EMPTY_GROUP with the group id before the activity
 * closes.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.StringUtil;

public class GroupTimelineActivity extends BaseBarActivity {

    GroupTimelineFragment timelineFragment;

    public static void start(Context context, String groupId) {
        // Does nothing for a null context or a blank group id, so the activity is never started
        // without a "group_id" extra.
        if(context == null || StringUtil.isBlank(groupId)) return;
        Intent intent = new Intent(context, GroupTimelineActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // Binds the upload service before the fragment is created.
        bindUploadService();
        timelineFragment = new GroupTimelineFragment();
        timelineFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, timelineFragment).commit();
        setCurrentFragment(timelineFragment);
    }

    @Override
    public void onBackPressed() {
        String groupId = getIntent().getStringExtra("group_id");
        Intent intent =  new Intent("ACTION_CHECK_EMPTY_GROUP");
        intent.putExtra("group_id",groupId);
        // Sent before super.onBackPressed() so the group id is announced while the activity is
        // still finishing.
        sendBroadcast(intent);
        super.onBackPressed();

    }
}
