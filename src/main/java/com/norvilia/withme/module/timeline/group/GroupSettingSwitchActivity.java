/*
 * Shows one on/off setting of the current member in a group, either locking the group background
 * or muting its notifications, chosen by the "type" extra. loadGroupSettings reads the group and
 * the member from the intent, draws both switches from the member's status fields, shows only the
 * rows for the chosen type, then attaches listeners. Each toggle sends an updated member through
 * GroupActions.updateGroup. On success the member is reloaded from the local database and the
 * switches are redrawn. Leaving returns the chosen setting's state to the caller as the "status"
 * boolean.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.module.timeline.group.helper.GroupActions;
import com.norvilia.withme.ui.view.SwitchView;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class GroupSettingSwitchActivity extends BaseBarActivity {

    private Group group;
    private GroupMember groupOwner;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group_setting_switch);
        this.setIconsVisible(R.id.action_close, R.id.action_left_title);
        loadGroupSettings();
    }


    private void loadGroupSettings() {
        group = (Group) getIntent().getSerializableExtra("group");
        groupOwner = (GroupMember) getIntent().getSerializableExtra("group_owner");
        // Later steps read both objects, so a missing extra ends the screen before any view is
        // touched.
        if (group == null || groupOwner == null) {
            ToastUtil.showRes(R.string.cannot_find_this_group);
            finish();
            return;
        }
        // Both switches are set before type is read, so the hidden row's switch also reflects its
        // stored status.
        refreshSwitches();
        // 32: lock background setting, 34: do-not-disturb setting
        type = getIntent().getIntExtra("type", 32);
        // A type other than 32 or 34 changes neither the title nor any row visibility here.
        switch (type){
            case 32:
                this.setLeftTitleRes(R.string.lock_house_bg);
                findViewTyped(R.id.quiet_group_notify).setVisibility(View.GONE);
                findViewTyped(R.id.quiet_notify_layout).setVisibility(View.GONE);

                findViewTyped(R.id.lock_group_bg).setVisibility(View.VISIBLE);
                findViewTyped(R.id.lock_bg_layout).setVisibility(View.VISIBLE);
                break;
            case 34:
                this.setLeftTitleRes(R.string.group_quiet);
                findViewTyped(R.id.lock_group_bg).setVisibility(View.GONE);
                findViewTyped(R.id.lock_bg_layout).setVisibility(View.GONE);

                findViewTyped(R.id.quiet_group_notify).setVisibility(View.VISIBLE);
                findViewTyped(R.id.quiet_notify_layout).setVisibility(View.VISIBLE);
                break;
        }
        bindSwitchListeners();
    }


    /**
     * A status of 1 means on; any other value shows the switch off.
     */
    private void refreshSwitches(){
        if(group != null){
            setSwitchItem(R.id.lock_group_bg, getString(R.string.lock_house_bg), groupOwner.getScreenLockStatus() == 1);
            setSwitchItem(R.id.quiet_group_notify, getString(R.string.group_quiet), groupOwner.getDisturbStatus() == 1);
        }
    }

    private void bindSwitchListeners() {
        SwitchView view = (SwitchView) findChildView(findViewById(R.id.lock_group_bg), R.id.item_switch);
        view.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // This copy is made once, when the listener is built, so every toggle sends this same
            // copy with only its screen-lock status changed.
            GroupMember groupMember = new GroupMember(groupOwner);
            @Override
            public void onOpened(View v) {
                groupMember.setScreenLockStatus(1);
                updateGroupMember(groupMember);
            }

            @Override
            public void onClosed(View v) {
                groupMember.setScreenLockStatus(0);
                updateGroupMember(groupMember);
            }
        });

        view = (SwitchView) findChildView(findViewById(R.id.quiet_group_notify), R.id.item_switch);
        view.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Same pattern for the do-not-disturb status, kept in a separate copy.
            GroupMember groupMember = new GroupMember(groupOwner);

            @Override
            public void onOpened(View v) {
                groupMember.setDisturbStatus(1);
                updateGroupMember(groupMember);
            }

            @Override
            public void onClosed(View v) {
                groupMember.setDisturbStatus(0);
                updateGroupMember(groupMember);
            }
        });

    }

    /**
     * Sends the unchanged group together with the edited member. groupOwner is replaced only on
     * success, by the record findSelf returns for this group id; after a failed request groupOwner
     * keeps its earlier values.
     */
    private void updateGroupMember(GroupMember groupMember){
        GroupActions.updateGroup(this, group, groupMember, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject success) {
                groupOwner = GroupMemberDbHelper.getInstance(GroupSettingSwitchActivity.this).findSelf(group.getGroupId());
                refreshSwitches();
            }

        });
    }

    /**
     * Each setting row holds an item_name label and an item_switch; this fills both inside the row
     * found by itemResId.
     */
    private void setSwitchItem(int itemResId, String name, boolean open) {
        ((TextView)findChildView(findViewById(itemResId), R.id.item_name)).setText(name);
        ((SwitchView)findChildView(findViewById(itemResId),R.id.item_switch)).setOpened(open);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The returned status is read from groupOwner, so it reflects the last successful update
        // rather than the switch position; for any other type no "status" extra is added.
        switch (type){
            case 32:
                data.putExtra("status", groupOwner.getScreenLockStatus() == 1);
                break;
            case 34:
                data.putExtra("status", groupOwner.getDisturbStatus() == 1);
                break;
        }
        this.setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
