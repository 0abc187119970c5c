/*
 * Shows the stored messages of one group, read from the local message cache up to a start time,
 * and offers a menu action that marks them all read. onActivityCreated resolves the group from the
 * "group_id" argument. Only if the group exists does it build the menu, list and adapter and then
 * run the first load. loadMessages queries the cache on a pooled background thread and hands the
 * result to the adapter when it returns. It runs again when the upload state reports changed data
 * and after mark-all-read, and its guard turns calls made before the list exists into no-ops.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norvilia.dblib.android.Group;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.common.MoreMenuPopup;
import com.norvilia.withme.module.timeline.group.adapter.GroupMsgAdapter;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.ui.listview.WMFeatureListView;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;

import java.util.List;

public class GroupHistoryFragment extends BaseBarFragment {

    WMFeatureListView listView;
    GroupMsgAdapter adapter;
    MoreMenuPopup popupMenu;

    private String groupId;
    private Group group;
    private long startTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_group_history_view);
        initViews();
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                if (dataChanged) {
                    loadMessages();
                }
            }
        });
    }

    private void initViews() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(R.id.action_back, R.id.action_more);
        setLeftTitle(R.string.history_message);

        groupId = getArguments().getString("group_id");
        group = GroupDbHelper.getInstance(getContext()).findByGroupId(groupId);
        // When the "time" argument is absent, the start time defaults to the current clock time in
        // milliseconds.
        startTime = getArguments().getLong("time", System.currentTimeMillis());
        // A missing group shows a toast and closes the host. listView then stays null, so later
        // loadMessages calls return at once.
        if (group == null) {
            ToastUtil.showRes(R.string.cannot_find_group);
            finishHost();
        } else {
            bindClick(R.id.action_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is built on the first tap and reused afterwards. A tap while it is
                    // already showing does nothing.
                    if (popupMenu == null) {
                        popupMenu = new MoreMenuPopup((BaseActivity) getActivity());
                        popupMenu.addItemRes(0, R.string.all_readed, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupMenu.dismiss();
                                markAllRead();
                            }
                        });
                        popupMenu.applyItems();
                    }
                    if (!popupMenu.isShowing()) {
                        popupMenu.showAsDropDown(findViewTyped(R.id.action_more), 0, 0);
                    }
                }
            });
            listView = (WMFeatureListView) findViewTyped(android.R.id.list);
            listView.addFeature(new SmoothPullBuilder(getActivity()));
            listView.setEmptyView(findViewOrNull(R.id.empty_layout));

            adapter = new GroupMsgAdapter(getActivity());
            // Any change in item count sets the empty view to its empty state, replacing the
            // loading state set by loadMessages. This is skipped once the fragment is unavailable.
            adapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
                @Override
                public void onCountChanged(int count) {
                    if (!isUnavailable()) {
                        ViewStateUtils.showEmptyState(listView.getEmptyView());
                    }
                }
            });
            adapter.setBottomTimestamp(startTime);
            listView.setAdapter(adapter);
            loadMessages();
        }
    }

    private void markAllRead() {
        EventAgent.logEvent("HISTORY_GROUP_ALL_READ");
        LoadingDialog.showLoading(getActivity(), "", true);
        // The cache write runs off the main thread, and postSafe brings the follow-up back. The
        // reload and the ACTION_UPDATE_GROUP_MSG broadcast happen only after the write completes,
        // so receivers see the new read state; the loading dialog closes last.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GroupMsgCache.getInstance(getActivity()).markAllRead(groupId);
                postSafe(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages();
                        sendBroadcastSafe(new Intent("ACTION_UPDATE_GROUP_MSG"));
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Returns without work until onActivityCreated has built the list, or once the fragment has no
     * activity.
     */
    public void loadMessages() {
        if (getActivity() == null || listView == null) {
            return;
        }
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        new LifecycleTask<Void, List<WMGroupMsg>>(this) {
            @Override
            public List<WMGroupMsg> runInBackground(Void... params) {
                // The cache is asked for a time 3000 ms before startTime, so a start of 1,000,000
                // ms queries from 997,000. A fragment that is already unavailable yields null
                // instead.
                return isUnavailable() ? null : GroupMsgCache.getInstance(getActivity()).listRecentModels(groupId, startTime - 3000);
            }

            @Override
            public void onResult(List<WMGroupMsg> result) {
                // The result is dropped if the fragment became unavailable while the query ran.
                if (!isUnavailable() && adapter != null) {
                    adapter.loadMessages(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen refreshes upload status and lets the adapter recheck the read
        // state of the rows it already holds, without reloading them.
        refreshUploadStatus();
        if (adapter != null) {
            adapter.refreshReadState();
        }
    }

}
