/*
 * Lets the user pick up to 50 timeline nodes and share them either into a group (argument "type"
 * 1) or to a friend's house (type 2). onActivityCreated looks up the target named in the
 * arguments, sets up the list and the adapter's selection rule, then fills the list from
 * NodeHolder.nodes and, when needed, from NodeCache on a background task. The send action opens a
 * reused ShareLiveDialog. Its selected option becomes a send-side code for shareNodes, which
 * builds share targets from whichever of group or house is set and hands them to ShareSender. On
 * success it broadcasts an update action chosen by shareType and closes the host one second later.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.app.listener.MultiClickListener;
import com.norvilia.withme.module.home.NodeHolder;
import com.norvilia.withme.module.share.ShareSender;
import com.norvilia.withme.module.timeline.group.adapter.DayGroupAdapter;
import com.norvilia.withme.module.timeline.group.dialog.ShareLiveDialog;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.ui.view.ListDragView;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupShareNodesFragment extends BaseBarFragment implements View.OnClickListener {

    private DayGroupAdapter adapter;
    private RefreshLoadListView listView;
    private ListDragView dragView;
    private TextView sendButton;
    private ShareLiveDialog shareDialog;
    /**
     * The default of 1 is overwritten in onActivityCreated by the "type" argument, which falls
     * back to -1 when absent.
     */
    private int shareType = 1;
    /**
     * Only the field matching shareType is looked up, so the other stays null; shareNodes and
     * onClick branch on which one is non-null.
     */
    private House house;
    private Group group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_timeline_select_node);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftTitle(getString(R.string.select_share_my_node));
        setIconsVisible(R.id.action_close, R.id.action_send);
        // getArguments() is used here without a null check, so the fragment must be created with
        // arguments.
        shareType = getArguments().getInt("type", -1);
        if (shareType == 1) {
            String groupId = getArguments().getString("group_id");
            group = GroupDbHelper.getInstance(getActivity()).findByGroupId(groupId);
            if (group == null) {
                ToastUtil.showText("找不到空间");
                // Returning here skips all of the view and adapter setup below, so listView and
                // adapter stay null.
                this.finishHost();
                return;
            }
        }
        if (shareType == 2) {
            String houseId = getArguments().getString("house_id");
            house = HouseCache.getInstance(getActivity()).findById(houseId);
            if (house == null) {
                ToastUtil.showText("找不到好友");
                this.finishHost();
                return;
            }
        }

        sendButton = (TextView) bindClick(R.id.action_send, this);
        sendButton.setText(R.string.finish);
        sendButton.setCompoundDrawables(null, null, null, null);
        // Stays disabled until the selection rule reports at least one selected node.
        sendButton.setEnabled(false);

        getActionBarView().setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick() {
                if (isUnavailable() || adapter.isEmpty()) return;
                // When the list is far down, it jumps to row 10 first so the smooth scroll stays
                // short. For example, a first visible row of 200 is set to 10 and then scrolled to
                // 0, while a first visible row of 5 scrolls to 0 directly.
                if (listView.getFirstVisiblePosition() < 11) {
                    listView.smoothScrollToPosition(0);
                } else {
                    listView.setSelection(10);
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        listView = (RefreshLoadListView) findViewTyped(android.R.id.list);
        listView.setLoadCallBack(new PullListener() {
            @Override
            public void onRefresh() {
                // Passing the adapter's last timestamp instead of -1 makes loadNodes append its
                // results rather than replace the list.
                loadNodes(adapter.getLastTimestamp());
            }

            @Override
            public void onLoadMore() {
                // Load-more does not page locally; it refreshes upload status and asks the upload
                // service, if one is bound, to sync nodes.
                refreshUploadStatus();
                if (getUploadService() != null) getUploadService().syncNodes();
            }
        });
        adapter = new DayGroupAdapter(getActivity());
        adapter.setSelectionListener(new ClickRule() {
            @Override
            public int getMaxCount() {
                return 50;
            }

            @Override
            public boolean matches(int selectedCount, int change) {
                boolean can = true;
                // Checks the total after the change. For example, 50 selected plus 1 new is 51,
                // which is rejected with a toast and leaves the button text unchanged. A total of
                // 10 shows "finish(10/50)".
                selectedCount = selectedCount + change;
                if (selectedCount > getMaxCount()) {
                    can = false;
                    ToastUtil.showText(StringUtil.formatRes(getActivity(), R.string.max_share_records, getMaxCount()));
                } else {
                    StringBuilder text = new StringBuilder().append(ResourceUtils.getString(R.string.finish));
                    if (selectedCount > 0) {
                        text.append("(")
                                .append(selectedCount).append("/").append(getMaxCount())
                                .append(")");
                    }
                    sendButton.setText(text.toString());
                }
                // Runs in both branches, so the button reflects the computed total even when the
                // change was rejected.
                sendButton.setEnabled(selectedCount > 0);
                return can;
            }
        });
        adapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                // Any change in item count ends the pull-to-refresh indicator, which is how a
                // refresh stops once loadNodes delivers.
                listView.stopRefreshing();
            }
        });
        listView.setAdapter(adapter);
        initDragView();
        loadCachedNodes();
    }

    /**
     * Shows the shared NodeHolder.nodes list at once. If that list holds 500 or more entries, it
     * also reloads from NodeCache with -1, which replaces the items. Without arguments it goes
     * straight to NodeCache.
     */
    private void loadCachedNodes() {
        if (getArguments() != null) {
            List<Node> nodeList = NodeHolder.nodes;
            adapter.setItems(nodeList);
            if(nodeList != null && nodeList.size() >= 500) {
                loadNodes(-1);
                return;
            }
        }else {
            loadNodes(-1);
        }
    }

    private void initDragView() {
        dragView = (ListDragView) findViewTyped(R.id.list_drag_view);
        dragView.bindListView(listView);
    }

    private void loadNodes(final long timestamp) {
        // Guards against calls before views exist or after the fragment is gone, including the
        // early return in onActivityCreated.
        if (isUnavailable() || listView == null || adapter == null) return;
        new LifecycleTask<Void, List<Node>>(this) {
            @Override
            public List<Node> runInBackground(Void... voids) {
                // Checked again because the fragment can become unavailable between scheduling and
                // running the task.
                if (isUnavailable()) {
                    return null;
                }
                return NodeCache.getInstance(getActivity()).listTimeline(timestamp, -1);
            }

            @Override
            public void onResult(List<Node> list) {
                if (isUnavailable() || adapter == null) return;
                if (list == null || list.size() == 0) {
                    // An empty or null result still goes to the adapter below; it only marks the
                    // list as having no more items.
                    listView.showNoMore();
                }
                // -1 means a fresh load, any other timestamp appends older nodes
                if (timestamp == -1) {
                    adapter.setItems(list);
                } else adapter.appendItems(list);
            }
        }.execute();
    }


    /**
     * sendSide is the code chosen in the dialog's send listener; the targets come from whichever
     * of group or house was resolved.
     */
    public void shareNodes(int sendSide) {
        ArrayList<WMNode> nodes = adapter.getSelectedNodes();
        // Requires at least one selected node; otherwise it only shows a toast and shows no
        // loading dialog.
        if (nodes == null || nodes.size() <= 0) {
            ToastUtil.showText("请选择节点后分享");
            return;
        }
        LoadingDialog.showLoadingById(getActivity(), R.string.sharing);
        List<ShareSender.ShareTarget> shareTargets = new ArrayList<ShareSender.ShareTarget>();
        if (group != null) {
            // A group gives one target of kind 2 with the group id. A house gives two targets,
            // kind 0 with the friend's uid and kind 1 with the house id.
            shareTargets.add(new ShareSender.ShareTarget(2, group.getGroupId()));
        }
        if (house != null) {
            shareTargets.add(new ShareSender.ShareTarget(0, house.getFriend_uid()));
            shareTargets.add(new ShareSender.ShareTarget(1, house.getHouse_id()));
        }
        ShareSender.shareNodes(getActivity(), nodes, sendSide, shareTargets, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The broadcast action follows shareType, not which target was set; any other type
                // only logs nothing and shows the toast.
                switch (shareType) {
                    case 1:
                        EventAgent.logEvent("GROUP_IMPORT_NODE_SUCCESS");
                        Intent intent = new Intent("ACTION_UPDATE_GROUP_MSG");
                        sendBroadcastSafe(intent);
                        break;
                    case 2:
                        EventAgent.logEvent("HOUSE_IMPORT_NODE_SUCCESS");
                        Intent intent1 = new Intent("ACTION_UPDATE_NODE_MSG");
                        sendBroadcastSafe(intent1);
                        break;
                    default:
                        break;
                }
                ToastUtil.showRes(R.string.share_success);
                // Closes the host one second after success so the success toast is shown first.
                postDelayedIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        finishHost();
                    }
                }, 1000);
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showRes(R.string.share_fail);
            }

            @Override
            public void onFinish() {
                // Dismisses the loading dialog opened before ShareSender.shareNodes.
                LoadingDialog.dismissLoading();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_send:
                // The dialog and its title are built on the first tap and reused after that.
                if (shareDialog == null) {
                    SpannableString friendText = null;
                    if (group != null) {
                        String groupName = StringUtil.isBlank(group.getGroupName()) ? getString(R.string.default_group_name) : group.getGroupName();
                        friendText = new SpannableString(String.format(getString(R.string.share_live_title), groupName));
                        // Colours the characters from index 4 for the length of the name, which
                        // relies on the formatted share_live_title string placing the name at
                        // offset 4.
                        friendText.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.app_blue)), 4, groupName.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // For a house, the friend's name replaces any group title; if no contact is
                    // found, friendText stays null.
                    if (house != null) {
                        User user = ContactsDbHelper.getInstance(getActivity()).toUser(house.getFriend_uid());
                        if (user != null) {
                            friendText = new SpannableString(String.format(getString(R.string.share_live_title), user.getShowName()));
                            friendText.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.app_blue)), 4, user.getShowName().length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    }
                    shareDialog = new ShareLiveDialog(getActivity(), friendText);
                    // Index 1 is preselected, which maps to send side 0 in the listener below.
                    shareDialog.setSelectedIndex(1);
                }
                if (!shareDialog.isShowing()) {
                    shareDialog.setSendListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                                int sideType = 0;
                                // Maps the dialog option to a send-side code: index 0 gives 10,
                                // index 2 gives 3, and index 1 or any other gives 0.
                                switch (shareDialog.getSelectedIndex()) {
                                    case 0:
                                        sideType = 10;
                                        break;
                                    case 2:
                                        sideType = 3;
                                        break;
                                    default:
                                        break;
                                }
                                shareNodes(sideType);
                                // The dialog closes right after the share starts; without a
                                // network it stays open and only shows a toast.
                                shareDialog.dismiss();
                            } else ToastUtil.showRes(R.string.network_is_not_available);
                        }
                    }).showWithAnimation(R.style.TransAnimation);
                }
                break;
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The first back press hides a visible drag view and consumes the key; only the next press
        // goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && dragView != null && dragView.getVisibility() == View.VISIBLE) {
            dragView.setVisibility(View.GONE);
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter after the base teardown; the null check covers the early return in
        // onActivityCreated.
        if (adapter != null) adapter.release();
    }
}
