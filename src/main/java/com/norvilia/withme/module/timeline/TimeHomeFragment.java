package com.norvilia.withme.module.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.dblib.android.Node;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.app.listener.MultiClickListener;
import com.norvilia.withme.module.audio.AudioRecorder;
import com.norvilia.withme.module.audio.RecordDialog;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.home.NodeHolder;
import com.norvilia.withme.module.message.MsgCenterActivity;
import com.norvilia.withme.module.publish.AudioSendDialog;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.module.telchat.support.AudioChecks;
import com.norvilia.withme.module.timeline.adapter.TimeLineHomeAdapter;
import com.norvilia.withme.module.timeline.touch.LongPressTouchListener;
import com.norvilia.withme.module.travel.TimeTravelActivity;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.ui.view.ListDragView;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of the home pager: the user's own timeline over TimeLineHomeAdapter, newest day first,
 * eight days a page. The bar opens the message center, time travel and a share mode that picks up
 * to six nodes for ShareHomeActivity; the round button publishes on tap and records a voice note
 * while held.
 */
public class TimeHomeFragment extends BaseBarFragment {

    private static final int PAGE_DAYS = 8;

    private RefreshLoadListView listView;
    private TimeLineHomeAdapter adapter;
    private ListDragView dragView;
    private RecordDialog recordDialog;

    // Where to scroll once the next load is shown: a native node id or a yyyy-MM-dd day.
    private String jumpToNode;
    private String jumpToDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_time_home);
        registerReceivers();
        // New synced data may include nodes from other devices, so the first page is read again.
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                if (dataChanged) {
                    loadNodes(-1, PAGE_DAYS);
                }
            }
        });
    }

    private void registerReceivers() {
        // Publish, import and album edits: reload, then scroll to the node or day they name.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                jumpToNode = intent.getStringExtra("jumpToNode");
                jumpToDate = intent.getStringExtra("jumpToDate");
                // A jump target may lie past the first page, so everything is read then.
                boolean jump = !StringUtil.isBlank(jumpToNode) || !StringUtil.isBlank(jumpToDate);
                loadNodes(-1, jump ? -1 : PAGE_DAYS);
            }
        }, "ACTION_REFRESH_TIMELINE");

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null) {
                    adapter.removeNodeByNativeId(intent.getStringExtra("node_native_id"));
                }
            }
        }, "ACTION_DELETE_TIMELINE_NODE");

        // An edited node is read back from the cache, which holds what the editor saved.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WMNode node = intent.getParcelableExtra("node");
                if (adapter != null && node != null) {
                    adapter.updateOrInsertNode(NodeCache.getInstance(getActivity()).findByNativeId(node.native_id));
                }
            }
        }, "ACTION_MODIFY_NODE");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftTitle(R.string.time_home_title);
        setIconsVisible(R.id.action_share, R.id.action_travel, R.id.action_message);
        bindClick(R.id.action_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isEmpty()) {
                    ToastUtil.showRes(R.string.time_home_no_node);
                } else {
                    setShareMode(true);
                }
            }
        });
        bindClick(R.id.action_travel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TimeTravelActivity.class));
            }
        });
        bindClick(R.id.action_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkConnected(getActivity())) {
                    startActivity(new Intent(getActivity(), MsgCenterActivity.class));
                } else {
                    ToastUtil.showRes(R.string.network_is_not_available);
                }
            }
        });
        bindClick(R.id.action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareMode(false);
            }
        });
        setMenuText(getString(R.string.time_home_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<WMNode> nodes = new ArrayList<>(adapter.getSelectedNodes());
                if (nodes.isEmpty()) {
                    ToastUtil.showRes(R.string.time_home_select_node);
                } else {
                    ShareHomeActivity.start(getActivity(), nodes, null);
                    setShareMode(false);
                }
            }
        });
        setViewVisible(R.id.action_text_menu, false);

        // A double tap on the bar goes back to the newest node.
        getActionBarView().setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick() {
                if (!isUnavailable() && !adapter.isEmpty()) {
                    listView.setSelection(0);
                }
            }
        });

        listView = findViewTyped(android.R.id.list);
        listView.setLoadCallBack(new PullListener() {
            @Override
            public void onRefresh() {
                // The oldest loaded timestamp: the next page holds what is older.
                loadNodes(adapter.getLastTimestamp(), PAGE_DAYS);
            }

            @Override
            public void onLoadMore() {
                refreshUploadStatus();
            }
        });

        adapter = new TimeLineHomeAdapter(getActivity());
        adapter.setSelectionListener(new ClickRule() {
            @Override
            public int getMaxCount() {
                return 6;
            }

            @Override
            public boolean matches(int selectedCount, int change) {
                selectedCount = selectedCount + change;
                if (selectedCount > getMaxCount()) {
                    ToastUtil.showText(StringUtil.formatRes(getActivity(), R.string.time_home_max_share, getMaxCount()));
                    return false;
                }
                setMenuText(selectedCount > 0 ? getString(R.string.time_home_share) + "(" + selectedCount + "/" + getMaxCount() + ")"
                        : getString(R.string.time_home_share));
                return true;
            }
        });
        adapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                listView.stopRefreshing();
                scrollToJumpTarget();
            }
        });
        listView.setAdapter(adapter);

        dragView = findViewTyped(R.id.list_drag_view);
        dragView.bindListView(listView);
        // The banner of the home screen gives way while the date thumb is dragged.
        dragView.setOnVisibilityChangeListener(new ListDragView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (isUnavailable() || adapter.isEditMode()) return;
                if (visible) {
                    ((HomePageActivity) getActivity()).hideBanner(null);
                } else {
                    ((HomePageActivity) getActivity()).showBanner(null);
                }
            }
        });

        setupBuildButton();

        // The first page was read before home opened (ContactsImporter); it is shown at once and
        // read again only when missing.
        if (NodeHolder.nodes != null) {
            adapter.setItems(new ArrayList<>(NodeHolder.nodes));
        } else {
            loadNodes(-1, PAGE_DAYS);
        }
    }

    private void setupBuildButton() {
        findViewTyped(R.id.time_build).setOnTouchListener(new LongPressTouchListener() {

            @Override
            public void onLongPress(View view, MotionEvent me) {
                switch (me.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (recordDialog != null && recordDialog.isShowing()) {
                            recordDialog.setListener(null);
                            recordDialog.dismiss();
                        }
                        recordDialog = new RecordDialog((BaseActivity) getActivity());
                        recordDialog.setListener(recordListener);
                        recordDialog.setBorderLimit(true);
                        recordDialog.showCenter();
                        recordDialog.onTouch(view, me);
                        break;
                    default:
                        if (recordDialog != null) recordDialog.onTouch(view, me);
                        break;
                }
            }

            @Override
            public void onTap(View view, MotionEvent me) {
                EventAgent.logEvent("TIMELINE_BUILD_NODE_CLICK");
                startActivity(new Intent(getActivity(), PublishTimeLineActivity.class));
            }
        });
    }

    private final RecordDialog.RecordDialogListener recordListener = new RecordDialog.RecordDialogListener() {
        @Override
        public void onShown() {
            AudioRecorder.startRecord();
        }

        // Code 3 is a finished recording; it is offered for sending to the own timeline.
        @Override
        public void onDismissed(int status) {
            if (status == 3) {
                String path = AudioRecorder.stopRecord();
                if (AudioChecks.isAudioQualified(path)) {
                    new AudioSendDialog(getActivity()).loadAudio(path);
                } else {
                    ToastUtil.showText("语音内容少于3秒");
                }
            } else {
                AudioRecorder.stopRecord();
            }
        }

        @Override
        public void onStatusChanged(int status) {
        }
    };

    private void setShareMode(boolean share) {
        adapter.setEditMode(share);
        setViewVisible(R.id.action_share, !share);
        setViewVisible(R.id.action_travel, !share);
        setViewVisible(R.id.action_message, !share);
        setViewVisible(R.id.action_close, share);
        setViewVisible(R.id.action_text_menu, share);
        setViewVisible(R.id.time_build, !share);
        setLeftTitle(share ? R.string.time_home_select_node : R.string.time_home_title);
        setMenuText(getString(R.string.time_home_share));
        if (share) {
            ((HomePageActivity) getActivity()).hideBanner(null);
        } else {
            ((HomePageActivity) getActivity()).showBanner(null);
        }
    }

    /**
     * timestamp -1 replaces the list with the newest days, any other value appends what is older;
     * days -1 reads all of it.
     */
    private void loadNodes(final long timestamp, final int days) {
        if (isUnavailable() || adapter == null) return;
        new LifecycleTask<Void, List<Node>>(this) {
            @Override
            public List<Node> runInBackground(Void... voids) {
                if (isUnavailable()) {
                    return null;
                }
                return NodeCache.getInstance(getActivity()).listTimeline(timestamp, days);
            }

            @Override
            public void onResult(List<Node> list) {
                if (isUnavailable() || adapter == null) return;
                if (list == null || list.size() == 0) {
                    listView.showNoMore();
                }
                if (timestamp == -1) {
                    adapter.setItems(list == null ? null : new ArrayList<>(list), true);
                } else {
                    adapter.appendItems(list);
                }
                listView.stopRefreshing();
            }
        }.execute();
    }

    private void scrollToJumpTarget() {
        int position = -1;
        if (!StringUtil.isBlank(jumpToNode)) {
            position = adapter.findPositionByNativeId(jumpToNode);
        } else if (!StringUtil.isBlank(jumpToDate)) {
            position = adapter.findPositionByDate(jumpToDate);
        }
        // Kept until the rows hold the target: the first rebuilds may still be of the old list.
        if (position >= 0) {
            jumpToNode = null;
            jumpToDate = null;
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    /**
     * The unread badge of the message icon comes from INDEX (data.msgUnRead).
     */
    private void refreshUnread() {
        HTTP_REQUEST.INDEX.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isUnavailable()) {
                    int unread = new JsonObjectWrapper(response.toString()).getData().getInt("msgUnRead");
                    WMImageView icon = (WMImageView) getMenuIcon(R.id.action_message).getImageView();
                    icon.setCircleMargins(0, 0, 3.0F);
                    icon.setShowRedCircle(unread > 0);
                }
            }
        });
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
                dragView.setVisibility(View.GONE);
                return true;
            }
            if (adapter != null && adapter.isEditMode()) {
                setShareMode(false);
                return true;
            }
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeUploads();
            refreshUnread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.release();
    }
}
