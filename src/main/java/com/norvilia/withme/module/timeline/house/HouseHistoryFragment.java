/*
 * Lists a house's node message history and offers a mark-all-read action. onActivityCreated
 * requires the "house_id" argument and finishes the host when HouseCache has no such house.
 * Otherwise it sets up the menu, the list with its empty view, and the adapter, then calls
 * reloadHistory. reloadHistory loads messages in a background LifecycleTask and also runs when an
 * upload state change reports new data. markAllRead writes read state on a worker thread, reloads
 * the list and broadcasts ACTION_UPDATE_NODE_MSG so HouseFragment rebuilds its timeline.
 */
package com.norvilia.withme.module.timeline.house;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.norvilia.dblib.android.House;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.common.MoreMenuPopup;
import com.norvilia.withme.module.timeline.house.adapter.NodeMsgAdapter;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.ui.listview.WMFeatureListView;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

public class HouseHistoryFragment extends BaseBarFragment {

    WMFeatureListView listView;
    NodeMsgAdapter adapter;

    MoreMenuPopup moreMenu;

    private String houseId;
    private House house;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_group_history_view);
        initViews();
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                if (dataChanged) {
                    reloadHistory();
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
        houseId = getArguments().getString("house_id");
        house = HouseCache.getInstance(getContext()).findById(houseId);
        // Without a cached house no views are wired, and the host closes after the toast.
        if (house == null) {
            ToastUtil.showRes(R.string.cannot_find_group);
            finishHost();
        } else {

            bindClick(R.id.action_more, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The menu is built once with a single all-read item that has no icon
                    // (resource 0).
                    if (moreMenu == null) {
                        moreMenu = new MoreMenuPopup((BaseActivity) getActivity());
                        moreMenu.addItemRes(0, R.string.all_readed, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moreMenu.dismiss();
                                markAllRead();
                            }
                        });

                        moreMenu.applyItems();
                    }
                    if (!moreMenu.isShowing()) {
                        moreMenu.showAsDropDown(findViewTyped(R.id.action_more), 0, 0);
                    }
                }
            });

            listView = (WMFeatureListView) findViewTyped(android.R.id.list);
            listView.addFeature(new SmoothPullBuilder(getActivity()));
            // The empty view doubles as a loading indicator. reloadHistory switches it to the
            // loading state, and every item count change switches it to the empty state.
            listView.setEmptyView(findViewOrNull(R.id.empty_layout));
            adapter = new NodeMsgAdapter(getActivity());
            adapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
                @Override
                public void onCountChanged(int i) {
                    if (!isUnavailable()) {
                        ViewStateUtils.showEmptyState(listView.getEmptyView());
                    }
                }
            });
            // The house's creation timestamp is given to the adapter as its bottom timestamp. The
            // unboxing with longValue needs that timestamp to be present.
            adapter.setBottomTimestamp(house.getCreatedTimestamp().longValue());
            listView.setAdapter(adapter);
            reloadHistory();

        }
    }

    private void markAllRead() {
        EventAgent.logEvent("HISTORY_HOUSE_ALL_READ");
        // The loading dialog covers the database write and is dismissed in the follow-up runnable,
        // after the reload has been started and the broadcast sent.
        LoadingDialog.showLoading(getActivity(), "", true);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. postSafe then carries the UI follow-up once
                // markHouseRead has returned.
                NodeMsgDbHelper.getInstance(getActivity()).markHouseRead(houseId);

                postSafe(new Runnable() {
                    @Override
                    public void run() {
                        reloadHistory();
                        sendBroadcastSafe(new Intent("ACTION_UPDATE_NODE_MSG"));
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });

    }


    /**
     * Skipped until the activity is attached and the list exists. It loads the house's messages
     * with listSince and a since value of 0L, then hands them to the adapter only if the fragment
     * is still usable.
     */
    public void reloadHistory() {
        if (getActivity() != null && listView != null) {
            ViewStateUtils.showLoadingState(listView.getEmptyView());
            new LifecycleTask<Void, List<WMNodeMsg>>(this) {
                @Override
                public List<WMNodeMsg> runInBackground(Void... data) {
                    return isUnavailable() ? null : NodeMsgDbHelper.getInstance(getActivity()).
                            listSince(houseId, 0L);
                }

                @Override
                public void onResult(List<WMNodeMsg> history) {
                    if (!isUnavailable() && adapter != null) {
                        adapter.loadMessages(history);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshUploadStatus();
        if (adapter != null) {
            // Read state is refreshed on each resume, because messages may have been opened on
            // other screens meanwhile.
            adapter.refreshReadState();
        }
    }
}
