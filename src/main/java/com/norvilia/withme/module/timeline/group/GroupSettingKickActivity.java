/*
 * Lists the group's members through KickMemberAdapter, with buttons to bind a mobile number or
 * verify a password. The data comes in a "data" bundle; if that bundle has no group, the group is
 * looked up by group_id, and the screen closes when that also fails. The bind_mobile flag decides
 * which single button is shown (verify password when true, bind mobile when false), and a
 * "THIRD_BIND_MOBILE" broadcast can change it. A successful password verification calls
 * setAllEnabled(true) on the adapter and hides the buttons.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.module.login.BindMobileActivity;
import com.norvilia.withme.module.timeline.group.adapter.KickMemberAdapter;
import com.norvilia.withme.module.timeline.group.adapter.model.GroupKickType;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;

public class GroupSettingKickActivity extends BaseBarActivity implements View.OnClickListener {

    private String groupId;
    private Group group;
    private GroupMember groupOwner;
    private ArrayList<GroupMember> groupMembers;

    private ListView memberListView;

    private KickMemberAdapter memberAdapter;

    private boolean bindMobile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_kick_member);
        setIconsVisible(R.id.action_back, R.id.action_left_title);
        setLeftTitleRes(R.string.group_special_right);

        Bundle bundle = getIntent().getBundleExtra("data");
        // bindMobile stays false when the key is absent.
        bindMobile = bundle.getBoolean("bind_mobile", false);
        groupId = bundle.getString("group_id");
        group = (Group) bundle.getSerializable("group");
        groupOwner = bundle.getParcelable("group_owner");
        groupMembers = bundle.getParcelableArrayList("group_members");

        // Only the group has a database fallback. groupOwner and groupMembers are used exactly as
        // passed.
        if (group == null) {
            if (!StringUtil.isBlank(groupId)) {
                group = GroupDbHelper.getInstance(this).findByGroupId(groupId);
            }

            if (group == null) {
                ToastUtil.showRes(R.string.cannot_find_this_group);
                finish();
                return ;
            }
        }

        setupMemberList();
    }

    /**
     * 初始化成员列表
     */
    private void setupMemberList() {
        memberListView = (ListView) findViewTyped(R.id.group_member_list);

        memberAdapter = new KickMemberAdapter(this, memberListView);
        memberListView.setAdapter(memberAdapter);

        memberAdapter.setItems(GroupKickType.toGroupKickType(groupMembers, false));

        updateBindButtons(bindMobile);

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast is only applied while the base activity is still available. Its
                // boolean "data" extra replaces bindMobile and redraws the buttons.
                if (getBaseActivity() != null) {
                    bindMobile = intent.getBooleanExtra("data", false);
                    updateBindButtons(bindMobile);
                }
            }
        }, "THIRD_BIND_MOBILE");
    }

    /**
     * 更新Bind按钮状态
     * @param bind 是否已经绑定手机号
     */
    private void updateBindButtons(boolean bind) {
        if (bind) {
            // bindClick both wires the click and returns the view, so exactly one of the two
            // buttons is visible at a time.
            bindClick(R.id.btn_bind_mobile, this).setVisibility(View.GONE);
            bindClick(R.id.btn_verify_password, this).setVisibility(View.VISIBLE);
        }else {
            bindClick(R.id.btn_verify_password, this).setVisibility(View.GONE);
            bindClick(R.id.btn_bind_mobile, this).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_mobile:
                startActivity(new Intent(this, BindMobileActivity.class));
                break;
            case R.id.btn_verify_password:
                // 0x20 is the request code that onActivityResult checks for.
                startActivityForResult(new Intent(this, GroupSettingVerifyPwdActivity.class), 0x20);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose "result" extra is true unlocks the list. A false or missing
        // extra leaves everything as it was.
        if (resultCode == RESULT_OK && requestCode == 0x20) {
            boolean result = data.getBooleanExtra("result", false);
            if(result) {
                memberAdapter.setAllEnabled(true);
                findViewTyped(R.id.button_layout).setVisibility(View.GONE);
            }
        }
    }
}
