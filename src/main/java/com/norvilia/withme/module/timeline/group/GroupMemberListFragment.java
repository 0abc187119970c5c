/*
 * Lists the members of the group named by the "group_id" argument under a header that gives the
 * member count and the remaining places. loadMembers reads the members from the local database on
 * the calling thread and orders them by refreshEnterTime, then fills the header and adapter. It
 * runs once the list is built and again whenever upload state reports changed data.
 */
package com.norvilia.withme.module.timeline.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.module.timeline.group.adapter.GroupMemberAdapter;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.ui.listview.WMFeatureListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupMemberListFragment extends BaseBarFragment {

    private WMFeatureListView listView;
    private GroupMemberAdapter adapter;

    private TextView headerText;

    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_member_list_view);
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                if (dataChanged) {
                    loadMembers();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(R.id.action_close);
        setLeftTitle(getString(R.string.title_group_member));

        groupId = getArguments().getString("group_id");

        listView = (WMFeatureListView) findViewTyped(android.R.id.list);
        listView.addFeature(new SmoothPullBuilder(getActivity()));

        // The header is inflated against the list for its layout params without being attached,
        // and it is added before setAdapter, as older ListView versions require.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_group_member_header, listView, false);
        headerText = (TextView) headerView.findViewById(R.id.text);
        listView.addHeaderView(headerView);

        adapter = new GroupMemberAdapter(getActivity());
        listView.setAdapter(adapter);

        loadMembers();
    }

    private void loadMembers() {
        List<GroupMember> members = GroupMemberDbHelper.getInstance(getActivity()).listMembersByGroup(groupId);
        // newest members first
        Collections.sort(members, new Comparator<GroupMember>() {
            @Override
            public int compare(GroupMember o1, GroupMember o2) {
                return o2.getRefreshEnterTime().compareTo(o1.getRefreshEnterTime());
            }
        });

        if (!isUnavailable()) {
            // Remaining places are 50 minus the member count, floored at zero: 48 members give 2
            // and 55 give 0. Views are only touched while the fragment is usable.
            headerText.setText(String.format(getString(R.string.group_member_header), members.size(), Math.max(50 - members.size(), 0)));
            adapter.setItems(members);
        }
    }
}
