/*
 * Hosts a GroupShareNodesFragment for either a group or a house. The two static starters put the
 * id and a "type" of 1 or 2 into the intent. onCreate hands all intent extras to the fragment as
 * its arguments, and the screen slides up on entry and down on exit.
 */
package com.norvilia.withme.module.timeline.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;

public class GroupShareNodesActivity extends BaseBarActivity {

    private GroupShareNodesFragment nodesFragment;

    public static void startForGroup(Activity activity, String groupId){
        Intent in = new Intent(activity, GroupShareNodesActivity.class);
        in.putExtra("group_id", groupId);
        // Type 1 goes with "group_id" and type 2 with "house_id"; the fragment receives these keys
        // unchanged through its arguments.
        in.putExtra("type", 1);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
    }

    public static void startForHouse(Activity activity, String houseId){
        Intent in = new Intent(activity, GroupShareNodesActivity.class);
        in.putExtra("house_id", houseId);
        in.putExtra("type", 2);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_timeline_select_node);
        nodesFragment = new GroupShareNodesFragment();
        nodesFragment.setArguments(getIntent().getExtras());
        // replace leaves this fragment as the only one in fragment_container, and the next line
        // passes it to the base class as the current fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, nodesFragment).commit();
        this.setCurrentFragment(nodesFragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling so the exit uses the slide-down animation matching the
        // starters' slide-up entry.
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }

}
