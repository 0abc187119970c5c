/*
 * Shows the user's timeline of nodes in a pull-to-refresh list with a collapsing header, and lets
 * the user pick up to six nodes to share. Nodes are loaded from the local NodeStore through
 * loadNodes, either as a full reload or appended for load-more, and local broadcasts registered in
 * onCreate trigger reloads, jumps, deletions and inserts. Share mode is split between the
 * adapter's own flag and the state field, and enterShareMode and exitShareMode keep the header,
 * bars, padding, bottom bar and UploadManager in step. The header and the fixed bar are two copies
 * of the same bar, so avatar, buttons and unread badge are always bound on both.
 */
package com.norvilia.withme.module.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallBack;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.account.UserSession;
import com.norvilia.withme.analytics.ActionTracker;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.callback.SelectLimitListener;
import com.norvilia.withme.db.NodeStore;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.HomePageActivity;
import com.norvilia.withme.module.message.MsgCenterActivity;
import com.norvilia.withme.module.setting.SettingActivity;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.module.timeline.adapter.TimeLineAdapter;
import com.norvilia.withme.module.upload.UploadManager;
import com.norvilia.withme.request.DataProvider;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestCallback;
import com.norvilia.withme.ui.anim.LoadingIconController;
import com.norvilia.withme.ui.anim.ViewAnimator;
import com.norvilia.withme.ui.anim.listener.ViewHideListener;
import com.norvilia.withme.ui.dialog.ConfirmDialog;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.listview.TimeLineListView;
import com.norvilia.withme.ui.view.ListDragView;
import com.norvilia.withme.ui.view.VisibilityChangeListener;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TimeLineFragment extends BaseBarFragment {

    private final String TAG = "TimeLineFragment";

    /**
     * header is the list's scrolling header view; timeLineBar is the fixed bar in the layout that
     * replaces the header's own bar once the header has scrolled away.
     */
    View header, timeLineBar;
    private View actionBar;
    TimeLineListView listView;
    View emptyImage, emptyArrow;
    TimeLineAdapter adapter;
    private ListDragView listDragView;
    /**
     * Height of the collapsed bar, read in setupViews; updateBarVisibility measures how far the
     * header has scrolled against it.
     */
    private int headerBarHeight;

    LoadingIconController loadingIcon;

    /**
     * state mirrors share mode for the drag-view listener, which only reacts in STATE_NORMAL;
     * other code asks adapter.isShareMode() instead.
     */
    private int STATE_NORMAL = 0, STATE_SHARING = 1;

    /**
     * Node id to scroll to once the next loadNodes result arrives; it is cleared after use and by
     * any refresh or load-more.
     */
    String jumpToNodeId = null;
    int state = STATE_NORMAL;

    @Override
    public void onFragmentResume2() {
        super.onFragmentResume2();
        Logger.info(TAG, "onFragmentResume()");
        if (getUploadView() != null) {
            UploadManager.getInstance().setPaused(false);
            getUploadView().refresh();
        }
        HTTP_REQUEST.INDEX.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonRoot) {
                // The response can arrive after the fragment is detached, so the badge is only
                // updated while an activity is attached.
                if (getActivity() != null) {
                    JsonObjectWrapper reader = new JsonObjectWrapper(jsonRoot);
                    JsonObjectWrapper data = reader.getData();
                    int unread = data.getInt("msgUnRead");
                    updateUnreadBadge(header, unread);
                    updateUnreadBadge(timeLineBar, unread);
                }
            }
        });
        if (adapter != null) {
            adapter.refresh();
        }
    }


    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (listDragView != null && listDragView.getVisibility() == View.VISIBLE) {
            listDragView.setVisibility(View.GONE);
        }
    }


    /**
     * Frames for the loading animation in the header, played by LoadingIconController in list
     * order.
     */
    private int[] loadingFrames = new int[]{R.drawable.loading1, R.drawable.loading2, R.drawable.loading3,
            R.drawable.loading4, R.drawable.loading5, R.drawable.loading6, R.drawable.loading7,
            R.drawable.loading8, R.drawable.loading9, R.drawable.loading10, R.drawable.loading11,
            R.drawable.loading12};

    private void setContentPadding(int left, int top, int right, int bottom) {
        if (getView() != null) {
            getView().setPadding(left, top, right, bottom);
        }
    }

    /**
     * Must run after listView is found and before setAdapter, because the header is inflated
     * against the list and added with addHeaderView, which ListView needs before an adapter is
     * set.
     */
    private void setupViews() {

        setCenterTitle("选择分享内容");
        setIconsVisible(R.id.action_back);

        timeLineBar = findViewTyped(R.id.time_line_bar);
        actionBar = findViewTyped(R.id.action_bar);
        TextView actionTextMenu = (TextView) actionBar.findViewById(R.id.action_text_menu);
        actionTextMenu.setVisibility(View.VISIBLE);
        actionTextMenu.setText("下一步");
        // The share action bar starts hidden and is only faded in by enterShareMode.
        actionBar.setVisibility(View.GONE);

        headerBarHeight = (int) getResources().getDimension(R.dimen.timeline_bar_height);

        header = getActivity().getLayoutInflater().inflate(R.layout.actionbar_time_line_header, listView, false);
        View headerBar = header.findViewById(R.id.time_line_bar);
        // The header's embedded bar gets a fully transparent background so header_background,
        // faded by updateBarVisibility, shows through it.
        headerBar.findViewById(R.id.hover_layout).setBackgroundColor(Color.argb(0, 0, 0, 0));

        listView.addHeaderView(header);

        loadingIcon = LoadingIconController.create((ImageView) header.findViewById(R.id.loading_icon), loadingFrames);
        // The header doubles as the pull view, so the loading icon inside it is what animates
        // during pull-to-refresh.
        listView.setPullView(header);
        listView.enableRefresh();

        bindHeaderViews(header);
        bindHeaderViews(timeLineBar);

        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Bars are swapped on scroll only outside share mode; in share mode the header is
                // hidden and the action bar is shown instead.
                if (!adapter.isShareMode()) {
                    updateBarVisibility();
                }
            }
        });

        setActionClickListener(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving with nodes selected asks for confirmation first; with nothing selected
                // it leaves at once. onKeyDown applies the same rule to the back key.
                if (adapter.getSelectedCount() > 0) {
                    final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setMessage("退出分享吗？").setNegativeButton("取消", null)
                            .setPositiveButton("退出", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    exitShareMode();
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    exitShareMode();
                }
            }
        });

        setActionClickListener(R.id.action_text_menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected nodes go to ShareHomeActivity under "nodes" and the selection is
                // cleared, but share mode stays on until the ACTION_SHARE_RESULT broadcast calls
                // exitShareMode.
                if (adapter.getSelectedNodes().size() > 0) {
                    Intent intent = new Intent(getActivity(), ShareHomeActivity.class);
                    intent.putParcelableArrayListExtra("nodes", adapter.getSelectedNodes());
                    startActivity(intent);
                    adapter.clearSelection();
                } else {
                    ToastUtil.showText("请选择要分享的节点");
                }
            }
        });
    }

    /**
     * Binds avatar, share and message buttons inside one bar; it is called for both the header and
     * the fixed bar, and again on avatar updates, so a null root is skipped.
     */
    private void bindHeaderViews(View viewRoot) {
        if (viewRoot != null) {
            final UrlImageView avatarImage = (UrlImageView) viewRoot.findViewById(R.id.user_avatar);
            avatarImage.setImageUrl(UserSession.getAvatar(), R.drawable.ic_default_icon);
            viewRoot.findViewById(R.id.user_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity.launch(getActivity());
                    ActionTracker.track("BUTTON_TIMELINE_PERSON");
                }
            });
            viewRoot.findViewById(R.id.timeline_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share mode is only entered when the adapter has at least one node; otherwise
                    // a toast is shown. The click is tracked in both cases.
                    if (adapter.getCount() > 0) {
                        adapter.setShareMode(true);
                        enterShareMode();
                    } else {
                        ToastUtil.showText("您还没有时光哦");
                    }
                    ActionTracker.track("BUTTON_TIMELINE_SHARE");
                }
            });
            viewRoot.findViewById(R.id.timeline_btn_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionTracker.track("BUTTON_TIMELINE_MESSAGE");
                    // The message centre opens only with a network connection, checked at click
                    // time.
                    if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                        ToastUtil.showText("网络未连接，请检查");
                    } else {
                        startActivity(new Intent(getActivity(), MsgCenterActivity.class));

                    }
                }
            });
        }
    }

    /**
     * Shows the unread count on the badge of one bar, capping it as text: 5 shows "5", 99 shows
     * "99", 100 or more shows "99+"; zero or a negative count hides the badge and clears its text.
     */
    final void updateUnreadBadge(View viewRoot, int count) {
        if (viewRoot != null) {
            TextView tvUnread = (TextView) viewRoot.findViewById(R.id.unread_msg);
            if (count > 0) {
                tvUnread.setVisibility(View.VISIBLE);
                String unreadMsg = count < 100 ? String.valueOf(count) : "99+";
                tvUnread.setText(unreadMsg);
            } else {
                tvUnread.setVisibility(View.GONE);
                tvUnread.setText("");
            }
        }
    }

    /**
     * Chooses between the header's embedded bar and the fixed bar from the header's scroll offset.
     * The guard skips the case where the header is already collapsed to bar height, which would
     * make the divisor zero.
     */
    final void updateBarVisibility() {
        if (headerBarHeight != header.getHeight()) {
            // Fraction of the header's scrollable height already scrolled. With headerBarHeight
            // 100 and header height 300, top 0 gives 0, top -100 gives -100 / -200 = 0.5 and top
            // -200 gives 1.0; scrolling further pushes it above 1.
            float alpha = (header.getTop() * 1.0f) / (headerBarHeight - header.getHeight());
            // While the fraction is at most 1 and the header is still among the first two list
            // positions, the embedded bar stays with its background faded in by the fraction,
            // clamped to 0 when the header is pulled down and top is positive.
            if (alpha <= 1.0f && listView.getFirstVisiblePosition() < 2) {
                timeLineBar.setVisibility(View.GONE);
                header.findViewById(R.id.header_background).setAlpha(alpha < 0 ? 0.0f : alpha);
                header.findViewById(R.id.time_line_bar).setVisibility(View.VISIBLE);
            } else {
                // While the drag view is showing it controls the bars itself, so nothing is
                // changed here.
                if (listDragView != null && listDragView.getVisibility() == View.VISIBLE) {
                } else {
                    header.findViewById(R.id.time_line_bar).setVisibility(View.GONE);
                    timeLineBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Switches to share mode: refresh is turned off, the header is hidden and shrunk to the action
     * bar height, bottom padding is dropped because the bottom bar is hidden, and uploads are told
     * about share mode. The fixed bar fades out only if it was showing, then the action bar fades
     * in.
     */
    final void enterShareMode() {
        state = STATE_SHARING;
        adapter.setShareMode(true);
        listView.disableRefresh();
        header.setVisibility(View.GONE);
        header.getLayoutParams().height = (int) getResources().getDimension(R.dimen.action_bar_height);
        header.requestLayout();
        setContentPadding(0, 0, 0, 0);
        UploadManager.getInstance().setShareMode(true);
        ((HomePageActivity) getActivity()).hideBottomBar(this);

        if (timeLineBar.getVisibility() == View.VISIBLE) {
            ViewAnimator.start(timeLineBar, R.anim.fast_fade_out, new ViewHideListener(timeLineBar));
        }
        ViewAnimator.start(actionBar, R.anim.fast_fade_in);
    }

    /**
     * Reverses enterShareMode, restoring the full header height and padding equal to the bottom
     * bar height; updateBarVisibility then picks the right bar for the current scroll position.
     */
    final void exitShareMode() {
        state = STATE_NORMAL;
        adapter.setShareMode(false);
        listView.enableRefresh();
        header.setVisibility(View.VISIBLE);
        header.getLayoutParams().height = (int) getResources().getDimension(R.dimen.timeline_header_height);
        header.requestLayout();
        setContentPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_bar_height));
        UploadManager.getInstance().setShareMode(false);
        ((HomePageActivity) getActivity()).showBottomBar(this);

        updateBarVisibility();

        actionBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only handled in share mode; returning true consumes the back key, and false lets the
        // host handle it normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isShareMode()) {
            if (adapter.getSelectedCount() > 0) {
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setMessage("退出分享吗？").setNegativeButton("取消", null)
                        .setPositiveButton("退出", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitShareMode();
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                exitShareMode();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views and adapter are created here, after the layout exists; the broadcast receivers
        // from onCreate guard on getActivity() because they can fire before this runs.
        listView = (TimeLineListView) findViewTyped(android.R.id.list);
        emptyImage = findViewTyped(R.id.empty_image);
        emptyArrow = findViewTyped(R.id.empty_arrow);

        adapter = new TimeLineAdapter(getActivity());
        adapter.setSelectLimitListener(new SelectLimitListener() {
            @Override
            public int getMaxCount() {
                // The limit is six nodes in total, images and videos counted together.
                return 6;
            }

            @Override
            public boolean onSelectChanged(int currentPosImageCount, int currentPosVideoCount) {
                int selectCount = currentPosImageCount + currentPosVideoCount;
                if (selectCount > getMaxCount()) {
                    ToastUtil.showText("一次最多只能分享" + getMaxCount() + "个节点");
                    return false;
                } else {
                    if (selectCount > 0) {
                        setCenterTitle("选择分享内容(" + selectCount + ")");
                    } else {
                        setCenterTitle("选择分享内容");
                    }
                    return true;
                }

            }
        });

        setupViews();
        listView.setAdapter(adapter);
        listView.setLoadCallBack(new LoadCallBack() {
            @Override
            public void onLoadMore() {
                // The oldest loaded time is captured now and compared after the one-second delay,
                // so the page is loaded only if no other load has changed the list in between.
                final long loadedTime = adapter.getLastTime();
                if (loadingIcon != null && !loadingIcon.isStarted()) {
                    loadingIcon.setStarted(true);
                    loadingIcon.setAnimating(true);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpToNodeId = null;
                        if (loadedTime == adapter.getLastTime()) {
                            loadNodes(loadedTime);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onRefresh() {
                jumpToNodeId = null;
                if (loadingIcon != null && !loadingIcon.isStarted()) {
                    loadingIcon.setStarted(true);
                    loadingIcon.setAnimating(true);
                }
                new Handler().postDelayed(new Runnable() {
                    // A pull-to-refresh reloads the whole list from the newest node after two
                    // seconds and also unpauses and refreshes the upload view.
                    @Override
                    public void run() {
                        loadNodes(-1);
                        if (getUploadView() != null) {
                            UploadManager.getInstance().setPaused(false);
                            getUploadView().refresh();
                        }
                    }
                }, 2000);
            }
        });

        // Nodes passed in the "data" argument are shown at once; an empty list turns refresh off
        // until a load finds nodes.
        if (getArguments() != null) {
            ArrayList<WMNode> nodes = (ArrayList<WMNode>) getArguments().getSerializable("data");
            adapter.setNodes(nodes);
            if (adapter.getCount() > 0) {
                emptyImage.setVisibility(View.GONE);
                emptyArrow.setVisibility(View.GONE);
                listView.completeLoad();
            } else {
                listView.disableRefresh();
            }
        }
        // Without nodes from the arguments, or when they were empty, a full load from the store
        // starts at once.
        if (adapter.getCount() == 0) {
            loadNodes(-1);
        }
        listDragView = (ListDragView) findViewTyped(R.id.list_drag_view);
        listDragView.attachListView(listView);
        // The drag view only changes bars and bottom bar in normal mode. Hiding it brings the
        // bottom bar and padding back with adapter animation suppressed, and turns animation on
        // again after 10 ms.
        listDragView.setOnVisibilityChangeListener(new VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean dragDragViewShow) {
                if (getActivity() != null && state == STATE_NORMAL) {
                    if (dragDragViewShow) {
                        setContentPadding(0, 0, 0, 0);
                        ((HomePageActivity) getActivity()).hideBottomBar(TimeLineFragment.this);
                        timeLineBar.setVisibility(View.GONE);
                    } else {
                        adapter.setSuppressAnimation(true);
                        ((HomePageActivity) getActivity()).showBottomBar(TimeLineFragment.this);
                        setContentPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_bar_height));
                        updateBarVisibility();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setSuppressAnimation(false);
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    /**
     * Queries the store off the calling flow through NATIVE_REQUEST. A nodeId of -1 replaces the
     * adapter's nodes; any other value appends the result, as load-more passes the last loaded
     * time.
     */
    private void loadNodes(final long nodeId) {
        NATIVE_REQUEST.execute(new DataProvider() {
            @Override
            public Object provide() {
                return NodeStore.getInstance(getActivity()).queryNodes(nodeId, -1, -1);
            }
        }, new RequestCallback() {
            @Override
            public void onResult(int code, Object... result) {
                // Only code 1 with a non-empty result is used; an empty or null node list also
                // marks the list as having no more data.
                if (code == 1 && result != null && result.length > 0) {
                    List<WMNode> nodes = (List<WMNode>) result[0];
                    if (nodes == null || nodes.size() == 0) {
                        listView.setNoMoreData();
                    }
                    if (nodeId == -1) {
                        adapter.setNodes(nodes);
                    } else {
                        adapter.appendNodes(nodes);
                    }
                    if (jumpToNodeId != null) {
                        // The header count minus one is added to the adapter index, and only a
                        // non-negative position is selected; the pending jump is cleared either
                        // way.
                        int pos = adapter.indexOf(jumpToNodeId) + listView.getHeaderViewsCount() - 1;
                        if (pos >= 0) {
                            listView.setSelection(pos);
                        }
                        jumpToNodeId = null;
                    }
                    // The empty-state image and arrow follow the node count, and refresh stays off
                    // while empty or in share mode; the broadcast receivers below repeat the same
                    // rule.
                    if (adapter.getCount() > 0) {
                        emptyImage.setVisibility(View.GONE);
                        emptyArrow.setVisibility(View.GONE);
                        if (!adapter.isShareMode()) {
                            listView.enableRefresh();
                        }
                    } else {
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyArrow.setVisibility(View.VISIBLE);
                        listView.disableRefresh();
                    }
                }
                // The loading icon is stopped and the load completed on every result, including
                // failures, so the list never stays in its loading state.
                if (loadingIcon != null) {
                    loadingIcon.stop();
                    loadingIcon.setAnimating(false);
                }
                listView.completeLoad();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered here, before views exist; each one that touches views checks
        // for an attached activity first.
        setLayoutRes(R.layout.fragment_time_line_home);

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() != null) {
                    // jumpToTop scrolls to the top and drops any pending jump; otherwise the
                    // "jumpTo" id is stored and applied when the full reload below finishes.
                    boolean jumpToTop = intent.getBooleanExtra("jumpToTop", false);
                    if (jumpToTop) {
                        jumpToNodeId = null;
                        listView.setSelection(0);
                    } else {
                        jumpToNodeId = intent.getStringExtra("jumpTo");
                    }
                    if (getActivity() != null) {
                        loadNodes(-1);
                    }
                }
            }


        }, "ACTION_REFRESH_TIMELINE");

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() != null) {
                    String native_id = intent.getStringExtra("native_node_id");
                    // Removes the node named by "native_node_id" and updates the empty state and
                    // refresh flag from the new count.
                    adapter.removeNode(native_id);
                    if (adapter.getCount() > 0) {
                        emptyImage.setVisibility(View.GONE);
                        emptyArrow.setVisibility(View.GONE);
                        if (!adapter.isShareMode()) {
                            listView.enableRefresh();
                        }
                    } else {
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyArrow.setVisibility(View.VISIBLE);
                        listView.disableRefresh();
                    }
                }
            }
        }, "ACTION_DELETE_TIMELINE_NODE");

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebinding both bars reloads the avatar from UserSession and sets the click
                // listeners again.
                bindHeaderViews(header);
                bindHeaderViews(timeLineBar);
            }
        }, "ACTION_AVATAR_UPDATE");

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() != null && adapter != null) {
                    // A finished share ends share mode and refreshes the adapter.
                    exitShareMode();
                    adapter.refresh();
                }
            }
        }, "ACTION_SHARE_RESULT");

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() != null) {
                    jumpToNodeId = intent.getStringExtra("jumpTo");
                    // Unlike loadNodes, the header count is added without subtracting one. The
                    // list scrolls only when the target lies outside the visible positions.
                    int pos = adapter.indexOf(jumpToNodeId) + listView.getHeaderViewsCount();
                    if (pos >= 0 && (listView.getFirstVisiblePosition() > pos || listView.getLastVisiblePosition() < pos)) {
                        listView.setSelection(pos);
                    }
                    jumpToNodeId = null;
                }
            }
        }, "ACTION_TIME_LINE_JUMP");

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() != null) {
                    WMNode node = intent.getParcelableExtra("node");
                    if (adapter != null) {
                        // A newly built node from the "node" extra is added and the list scrolls
                        // to the top to show it.
                        adapter.addNode(node);
                        listView.setSelection(0);
                        if (adapter.getCount() > 0) {
                            emptyImage.setVisibility(View.GONE);
                            emptyArrow.setVisibility(View.GONE);
                            if (!adapter.isShareMode()) {
                                listView.enableRefresh();
                            }
                        } else {
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyArrow.setVisibility(View.VISIBLE);
                            listView.disableRefresh();
                        }
                    }
                }
            }
        }, "ACTION_BUILD_NODE");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Coming back from hidden shows the bottom bar again, since share mode or the drag view
        // may have hidden it.
        if (!hidden) {
            ((HomePageActivity) getActivity()).showBottomBar(this);
        }
    }
}
