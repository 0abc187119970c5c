/*
 * Lists the user's active groups and keeps the host's unread badge and the toolbar icons in step
 * with that list. loadGroups reads active groups from the local database in the background,
 * converts each to a GroupType and gives the result to the adapter. It runs on start, from the
 * refresh icon, on upload state changes and after an empty group is deleted. The adapter's count
 * listener then pushes the unread total to HomePageActivity and toggles the refresh icon. An
 * ACTION_CHECK_EMPTY_GROUP broadcast deletes the named group when GroupActions reports it
 * deletable.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.dblib.android.Group;
import com.norvilia.withme.R;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.listener.MultiClickListener;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.timeline.group.adapter.GroupListAdapter;
import com.norvilia.withme.module.timeline.group.adapter.model.GroupType;
import com.norvilia.withme.module.timeline.group.dialog.BuildGroupDialog;
import com.norvilia.withme.module.timeline.group.helper.GroupActions;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.ui.menu.MenuIcon;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;
import com.norvilia.withme.convert.ModelConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupHomeFragment extends BaseBarFragment {

    private static final String TAG = GroupHomeFragment.class.getSimpleName();

    private RefreshLoadListView listView;
    private GroupListAdapter adapter;

    private BuildGroupDialog groupMenu;
    private MenuIcon buildIcon;
    private MenuIcon refreshIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_group_v2);
        registerListeners();
    }

    private void registerListeners() {
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                if (dataChanged) {
                    loadGroups();
                }
            }
        });

        // Broadcasts are ignored while the fragment is unavailable. A successful delete shows a
        // toast and reloads, so the removed group leaves the list.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isUnavailable()) {
                    String grouId = intent.getStringExtra("group_id");
                    if (GroupActions.isDeletable(context, grouId)) {
                        GroupActions.deleteGroup(getActivity(), grouId, new EmptyHttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);
                                ToastUtil.showRes(R.string.auto_delete_empty_group);
                                loadGroups();
                            }
                        });
                    }
                }
            }
        }, new String[]{"ACTION_CHECK_EMPTY_GROUP"});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(R.id.action_build);

        listView = (RefreshLoadListView) findViewTyped(R.id.list_group);
        // Pull-down refresh is off and onRefresh is empty. A load-more gesture only refreshes
        // upload status; it does not page in more groups.
        listView.setDownPullToRefreshEnable(false);
        listView.setLoadCallBack(new PullListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                refreshUploadStatus();
            }
        });

        adapter = new GroupListAdapter(getActivity(), listView);
        listView.setEmptyView(findViewOrNull(R.id.status_layout));
        listView.setAdapter(adapter);
        // Casts the host to HomePageActivity to set its unread count, so this fragment only works
        // under that host. The icon update runs even when the fragment is unavailable.
        adapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                if (!isUnavailable()) {
                    ((HomePageActivity) getActivity()).setFriendUnreadCount(adapter.countUnread());
                }
                updateMenuVisibility(count > 0);
            }
        });

        // onMultiClick on the action bar scrolls back to the top. When the first visible row is 6
        // or more, it first jumps to row 5 so the animation covers at most five rows. For example,
        // from row 40 it jumps to row 5 and then glides to 0.
        getActionBarView().setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick() {
                if (!isUnavailable() && adapter.getCount() != 0) {
                    if (listView.getFirstVisiblePosition() < 6) {
                        listView.smoothScrollToPosition(0);
                    } else {
                        listView.setSelection(5);
                        listView.smoothScrollToPosition(0);
                    }
                }
            }
        });

        buildIcon = (MenuIcon) findViewTyped(R.id.action_build);
        refreshIcon = (MenuIcon) findViewTyped(R.id.action_refresh);
        // A tap while the dialog shows dismisses it and drops the reference. Any other tap creates
        // a fresh BuildGroupDialog.
        buildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupMenu != null && groupMenu.isShowing()) {
                    groupMenu.dismiss();
                    groupMenu = null;
                } else {
                    groupMenu = new BuildGroupDialog((BaseActivity) getActivity());
                    groupMenu.show();
                }
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroups();
            }
        });

        loadGroups();
    }

    /**
     * With groups, only the build icon shows. With none, the refresh icon also appears, offering a
     * manual reload.
     */
    private void updateMenuVisibility(boolean hasData) {
        if (hasData) {
            buildIcon.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.GONE);
        } else {
            buildIcon.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.VISIBLE);
        }
    }

    public void loadGroups() {
        // The status view shows loading until onResult switches it to the empty state.
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        new LifecycleTask<Void, List<GroupType>>(this) {
            @Override
            public List<GroupType> runInBackground(Void... params) {
                // Unavailability is checked before the query and before each conversion, so a
                // detached fragment stops partway and returns null. A null or empty database
                // result yields an empty list.
                if (isUnavailable()) {
                    return null;
                }
                List<Group> groups = GroupDbHelper.getInstance(getActivity()).listActiveGroups();
                List<GroupType> result = new ArrayList<>();
                if (groups != null && groups.size() > 0) {
                    for (Group group : groups) {
                        if (isUnavailable()) {
                            return null;
                        }
                        result.add(ModelConverter.toGroupType(getActivity(), group));
                    }
                }
                return result;
            }

            @Override
            public void onResult(List<GroupType> result) {
                // showNoMore and stopRefreshing end any pending load-more state, and the status
                // view switches from loading to empty.
                if (!isUnavailable() && adapter != null) {
                    adapter.setItems(result);
                    listView.showNoMore();
                    listView.stopRefreshing();
                    ViewStateUtils.showEmptyState(listView.getEmptyView());
                }
            }
        }.execute(new Void[0]);
    }


    /**
     * Only asks the adapter to scroll to the next unread group. No data is reloaded.
     */
    public void refreshGroups() {
        if (adapter != null) {
            adapter.scrollToNextUnread();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the adapter's current items without querying the database.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
