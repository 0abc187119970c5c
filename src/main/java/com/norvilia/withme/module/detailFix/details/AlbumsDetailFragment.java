/*
 * Shows the photos of one album day in a pull-to-refresh grid and lets the user share, delete or
 * import them through a bottom action bar. reloadNodes reads the day's nodes from NodeCache off
 * the main thread and hands them to PhotoGridAdapter. It then builds a ProgressGroup over every
 * photo, so progress callbacks drive the progress bar and the adapter's counts. The action bar is
 * an EventCor that BaseDetailFragment builds once dataLoaded is true. Share and delete put the
 * adapter into a selection mode and swap the bar for operationView until the user confirms, closes
 * or presses Back.
 */
package com.norvilia.withme.module.detailFix.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.impl.PullRefreshFeature;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.app.listener.ToggleListener;
import com.norvilia.withme.module.detailFix.adapter.AlbumBao;
import com.norvilia.withme.module.detailFix.adapter.PhotoGridAdapter;
import com.norvilia.withme.module.detailFix.popup.MoreFunctionDialog;
import com.norvilia.withme.module.detailFix.popup.SlideTipDialog;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.module.upload.progress.ProgressItem;
import com.norvilia.withme.module.upload.progress.ProgressGroup;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.ui.anim.visibility.VisibilityListener;
import com.norvilia.withme.ui.listview.WMFeatureListView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AlbumsDetailFragment extends BaseDetailFragment {
    private WMFeatureListView listView;
    private PhotoGridAdapter adapter;
    private AlbumBao albumBao;
    /**
     * Same object BaseDetailFragment caches after createEventCor; it is kept here so the click
     * handlers can toggle its visibility.
     */
    private EventCor eventCor;
    private View operationView;
    /**
     * Replaced on each uploadPhotos call, with the previous group reset first; it is reset again
     * in onDestroy.
     */
    private ProgressGroup uploadTask;
    private ProgressBar progressBar;
    /**
     * Stays false until the first node query returns, so refreshEventCor builds no action bar
     * before the grid has data.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_album_detail_view);
        // The day carried by this argument is used both as the node query key and as the adapter's
        // date.
        albumBao = (AlbumBao) getArguments().getSerializable("detail_bao");
        // Any ACTION_ALBUM_REFRESH broadcast re-runs the full query and rebuilds the upload
        // tracking.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadNodes();
            }
        }, new String[]{"ACTION_ALBUM_REFRESH"});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = findViewTyped(android.R.id.list);
        listView.addFeature(new PullRefreshFeature(getContext()));
        listView.setEmptyView(findViewOrNull(R.id.status_layout));
        operationView = findViewTyped(R.id.operationView);
        progressBar = findViewTyped(R.id.progressBar);
        adapter = new PhotoGridAdapter(getActivity());
        adapter.setDate(albumBao.albumDay);
        listView.setAdapter(adapter);
        // Must come after setAdapter, because reloadNodes writes into adapter and uses the empty
        // view set above.
        reloadNodes();
    }

    /**
     * Works in two stages. A LifecycleTask loads the day's nodes and updates the grid on the main
     * thread. A second task on the thread pool then rebuilds upload tracking, and only after that
     * switches the empty view from loading to empty.
     */
    public void reloadNodes() {
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        new LifecycleTask<Void, List<WMNode>>(this) {

            @Override
            public List<WMNode> runInBackground(Void... params) {
                // Checked again in the background because the fragment may have become unavailable
                // between scheduling and running.
                if (isUnavailable()) {
                    return null;
                }
                return NodeCache.getInstance(getContext()).listModelsOfDay(albumBao.albumDay);
            }

            @Override
            public void onResult(final List<WMNode> result) {
                if (isUnavailable() || adapter == null) {
                    return;
                }
                adapter.setNodes(result);
                // Setting the flag before refreshEventCor is what makes shouldShowEventCor return
                // true, so the action bar appears on the first load.
                dataLoaded = true;
                refreshEventCor();
                // A null result skips the second task, so the empty view keeps its loading state.
                if (result != null) {
                    // executeOnExecutor with THREAD_POOL_EXECUTOR runs this task in parallel
                    // instead of queuing it behind other serial AsyncTasks.
                    new LifecycleTask<Void, Void>(AlbumsDetailFragment.this) {
                        @Override
                        public Void runInBackground(Void... params) {
                            uploadPhotos(result);
                            return null;
                        }

                        @Override
                        public void onResult(Void result) {
                            ViewStateUtils.showEmptyState(listView.getEmptyView());
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }.execute();
    }

    /**
     * Called only from background threads in this class, since it may query PhotoDbHelper; its UI
     * updates are posted back through postSafe.
     */
    private void uploadPhotos(List<WMNode> nodes) {

        if (uploadTask != null) {
            uploadTask.reset();
        }
        List<WMPhoto> photos = new ArrayList<WMPhoto>();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).photos != null) {
                photos.addAll(nodes.get(i).photos);
            }
        }
        List<ProgressItem> items = new ArrayList<ProgressItem>();
        for (WMPhoto photo : photos) {
            // A photo without a server id may already have one stored locally under its native id;
            // copying it onto the model makes the item below be created as done.
            if (StringUtil.isBlank(photo.photoId)) {
                Photo oldPhoto = PhotoDbHelper.getInstance(getContext()).findByNativeId(photo.native_photo_id);
                if (oldPhoto != null) {
                    photo.photoId = oldPhoto.getPhoto_id();
                }
            }
            // Each item pairs the native id with whether a server id exists; for example, photos
            // with ids "a", blank and "b" give items true, false, true.
            if (!StringUtil.isBlank(photo.photoId)) {
                items.add(new ProgressItem(photo.native_photo_id, true));
            } else {
                items.add(new ProgressItem(photo.native_photo_id, false));
            }
        }
        uploadTask = new ProgressGroup() {
            @Override
            public void onProgress(final double progress) {
                postSafe(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is hidden at exactly 0 and at 100; any value between shows it
                        // with the fraction dropped, so 42.7 sets 42.
                        if (progress == 0 || progress == 100) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setProgress((int) progress);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onCounts(final int doneCount, final int remainingCount, final int totalCount) {
                postSafe(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.updateProgress(doneCount, totalCount);
                        }
                        // Hides the bar once every item is done, even if onProgress never reported
                        // 100.
                        if (doneCount == totalCount) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // Items are registered under this fragment's hashCode; onItemChanged is then called at
        // once, the same call onResume repeats.
        uploadTask.attachItems(hashCode(), items);
        uploadTask.onItemChanged();
    }

    /**
     * Builds one new node from the photos selected in the grid and submits it through
     * NATIVE_REQUEST.NODE_BUILD. A result of 1 opens ShareHomeActivity with a one-element list
     * holding that node; any other result shows a failure toast. The caller's callback gets the
     * result either way, unless the fragment is unavailable, in which case nothing is reported.
     */
    private void buildAndShare(final ResultCallback callback) {
        Node node = new Node();
        node.setPublish_uid(UserStore.getUserId());
        node.setDevice_token(Build.SERIAL);
        node.setTimestamp(System.currentTimeMillis());
        node.setNode_type(WMNode.TYPE_BUILD);
        node.setPost_type(1);
        node.setPublish_time(DateUtils.formatDateTime(System.currentTimeMillis()));
        node.setDevice_token(Build.SERIAL);
        node.setAddress(UserStore.getAddress());
        node.setNode_type(WMNode.TYPE_BUILD);
        node.setFrom_source(2);

        // The converted photos are attached to the node and also passed separately as the photos
        // parameter.
        List<WMPhoto> tepPhotos = adapter.getSelectedPhotos();
        final List<Photo> photos = new ArrayList<Photo>();
        for (int i = 0; i < tepPhotos.size(); i++) {
            photos.add(tepPhotos.get(i).toPhoto());
        }

        final WMNode wmNode = new WMNode(node);
        wmNode.setPhoto(photos);
        RequestParams params = new RequestParams();
        params.put("node", wmNode);
        params.put("photos", photos);
        final ArrayList<WMNode> nodeList = new ArrayList<WMNode>();
        nodeList.add(wmNode);
        NATIVE_REQUEST.NODE_BUILD.execute(params, new ResultCallback() {
            @Override
            public void onResult(int result, Object... params) {
                if (isUnavailable()) {
                    return;
                }
                if (result == 1) {
                    ShareHomeActivity.start(getActivity(), nodeList, null);
                } else {
                    ToastUtil.showText("分享失败");
                }
                if (callback != null) {
                    callback.onResult(result, params);
                }
            }
        });
    }

    @Override
    public boolean shouldShowEventCor() {
        return dataLoaded;
    }

    /**
     * Called through refreshEventCor, which caches the result. Share and delete both rebind the
     * close and confirm buttons of the shared operationView each time their mode is entered, so
     * those buttons act for whichever mode was entered last.
     */
    @Override
    public EventCor createEventCor() {
        eventCor = new EventCor();
        eventCor.put(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishHost();
            }
        });

        eventCor.put(R.id.bottom_item_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the bar fires the visibility listener set below, which slides
                // operationView into view.
                eventCor.setVisible(false); //隐藏bottom操作栏目
                showOperationTitle("选择分享的图片");
                // Installed before the display mode switches, so every tap in share mode is
                // checked against the nine-photo cap.
                adapter.setSelectionListener(new ClickRule() {
                    @Override
                    public boolean matches(int selectedCount, int change) {
                        // The sum is the count after this tap. With 9 selected, adding 1 gives 10,
                        // which exceeds 9, so the tap is refused with a toast.
                        if (selectedCount + change > getMaxCount()) {
                            ToastUtil.showText("一次最多分享" + getMaxCount() + "张图片");
                        } else {
                            showOperationTitle("选择分享的图片" + (selectedCount + change) + "/" + getMaxCount());
                        }
                        return selectedCount + change <= getMaxCount();
                    }

                    @Override
                    public int getMaxCount() {
                        return 9;
                    }
                });
                // Display mode 1 is used for share selection, 2 for delete selection, and 0
                // restores the plain grid.
                adapter.setDisplayMode(1);
                findChildAndBindClick(operationView, R.id.operation_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving selection mode brings the bar back, which makes the listener
                        // slide operationView away.
                        adapter.setDisplayMode(0);
                        eventCor.setVisible(true);
                        refreshEventCor();
                    }
                });
                findChildAndBindClick(operationView, R.id.operation_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.getSelectedCount() > 0) {
                            buildAndShare(new ResultCallback() {
                                @Override
                                public void onResult(int result, Object... params) {
                                    if (isUnavailable()) {
                                        return;
                                    }
                                    // Only a successful build leaves selection mode; on failure
                                    // the selection stays so the user can try again.
                                    if (result == 1) {
                                        adapter.setDisplayMode(0);
                                        eventCor.setVisible(true);
                                        refreshEventCor();
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showText("请选择分享图片");
                        }
                    }
                });
                refreshEventCor();
            }
        });

        eventCor.put(R.id.bottom_item_import, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImportPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // The album day string is parsed as yyyy-MM-dd into milliseconds and passed to the
                // import screen together with type 1.
                bundle.putLong("import_day", DateUtils.parseDateToMillis(albumBao.albumDay, "yyyy-MM-dd"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        eventCor.put(R.id.bottom_item_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventCor.setVisible(false);
                showOperationTitle("选择删除图片");
                adapter.setSelectionListener(new ClickRule() {
                    @Override
                    public boolean matches(int selectedCount, int change) {
                        // With a cap of Integer.MAX_VALUE - 1, any selection below the cap is
                        // accepted; the title shows the count after the tap, so 4 selected plus 1
                        // reads as 5.
                        if (selectedCount + change <= getMaxCount()) {
                            showOperationTitle("删除" + (selectedCount + change) + "张图片");
                        }
                        return selectedCount + change <= getMaxCount();
                    }

                    @Override
                    public int getMaxCount() {
                        return Integer.MAX_VALUE - 1;
                    }
                });
                adapter.setDisplayMode(2);
                findChildAndBindClick(operationView, R.id.operation_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.setDisplayMode(0);
                        eventCor.setVisible(true);
                        refreshEventCor();
                    }
                });
                findChildAndBindClick(operationView, R.id.operation_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.getSelectedCount() > 0) {
                            // Selection mode is left as soon as deleteNodes starts, without
                            // waiting for server replies.
                            deleteNodes(adapter.getSelectedNodes());
                            adapter.setDisplayMode(0);
                            eventCor.setVisible(true);
                            refreshEventCor();
                        } else {
                            ToastUtil.showText("请选择删除图片");
                        }
                    }
                });
                refreshEventCor();
            }
        });
        eventCor.put(R.id.bottom_item_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers one item, which closes it and opens SlideTipDialog.
                final MoreFunctionDialog dialog = new MoreFunctionDialog(getActivity());
                dialog.addItem(getString(R.string.left_and_right_fan), R.drawable.ic_detail_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new SlideTipDialog(getActivity()).show();
                    }
                });
                dialog.show();
            }
        });
        // Receives the bar's new visibility. When the bar hides, operationView slides up into
        // view; when the bar shows, operationView slides down with a VisibilityListener on it
        // passed to the animation.
        eventCor.setVisibilityListener(new ToggleListener() {
            @Override
            public void onToggle(boolean visible) {
                if (operationView != null) {
                    if (!visible) {
                        AnimationHelper.showWithAnimation(operationView, R.anim.translate_up_show);
                    } else {
                        AnimationHelper.showWithAnimation(operationView, R.anim.translate_down_hide,
                                new VisibilityListener(operationView));
                    }
                }
            }
        });
        return eventCor;
    }

    /**
     * Deduplicates the list through a HashSet, then splits the nodes by whether they have a server
     * nodeId. With no server nodes, the rest are removed from the cache and the adapter at once,
     * and the detail closes when no photos remain. Otherwise a loading dialog is shown and one
     * NODE_DEL request is sent per server node.
     */
    public void deleteNodes(List<WMNode> nodes) {
        Set<WMNode> nodeSet = new HashSet<WMNode>(nodes);
        final Set<WMNode> remote = new HashSet<WMNode>();
        final Set<WMNode> localOnly = new HashSet<WMNode>();
        Iterator<WMNode> it = nodeSet.iterator();
        while (it.hasNext()) {
            WMNode node = it.next();
            if (!StringUtil.isBlank(node.nodeId)) {
                remote.add(node);
            } else {
                localOnly.add(node);
            }
        }
        if (remote.isEmpty()) {
            removeNodesLocally(localOnly);
            adapter.removeNodes(localOnly);
            if (adapter.hasNoPhotos()) {
                finishDetail();
            }
            return;
        }
        LoadingDialog.showLoading(getActivity(), getString(R.string.deleting), false);
        // remote doubles as the set of outstanding requests: onFinish removes each node as its
        // request ends, and the loading dialog is dismissed once the set empties.
        for (final WMNode node : remote) {
            Params params = new Params();
            params.put("node_id", node.nodeId);
            HTTP_REQUEST.NODE_DEL.execute(params, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (isUnavailable()) {
                        return;
                    }
                    // A node deleted on the server joins localOnly, so the final local pass
                    // removes it along with the local-only nodes.
                    localOnly.add(node);
                    // The local removal runs only if remote is already empty at the moment this
                    // success arrives.
                    if (remote.isEmpty()) {
                        removeNodesLocally(localOnly);
                        adapter.removeNodes(localOnly);
                        if (adapter.hasNoPhotos()) {
                            finishDetail();
                        } else {
                            // Upload tracking for the remaining nodes is rebuilt on a background
                            // thread, because uploadPhotos may query the database.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhotos(adapter.getNodes());
                                }
                            });
                        }

                    }
                }

                @Override
                public void onFinish() {
                    remote.remove(node);
                    if (remote.isEmpty()) {
                        LoadingDialog.dismissLoading();
                    }
                }
            });
        }

    }

    /**
     * Nodes with a server id also lose their privilege rows for the current user. Every node gets
     * cache status 98, and a single ACTION_REFRESH_TIMELINE broadcast is sent after the whole set.
     */
    private void removeNodesLocally(Set<WMNode> nodes) {
        Iterator<WMNode> it = nodes.iterator();
        while (it.hasNext()) {
            WMNode node = it.next();
            if (!StringUtil.isBlank(node.nodeId)) {
                PrivilegeDbHelper.getInstance(getActivity()).deleteByToUid(UserStore.getUserId(), node.nodeId);
            }
            NodeCache.getInstance(getActivity()).updateStatus(node.native_id, 98);
        }
        sendBroadcastSafe(new Intent("ACTION_REFRESH_TIMELINE"));
    }

    public void showOperationTitle(String s) {
        if (operationView != null) {
            ((TextView) operationView.findViewById(R.id.operation_title)).setText(s);
        }
    }


    /**
     * Back while operationView is visible leaves selection mode and consumes the key. Any other
     * key, or Back with the bar hidden, switches the empty view to its empty state and defers to
     * the base class.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (operationView != null
                    && operationView.getVisibility() == View.VISIBLE) {
                adapter.setDisplayMode(0);
                eventCor.setVisible(true);
                refreshEventCor();
                return true;
            }
        }
        if (listView != null) {
            ViewStateUtils.showEmptyState(listView.getEmptyView());
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    @Deprecated
    public void onResume() {
        super.onResume();
        // The existing upload group is notified again through onItemChanged, the same call
        // uploadPhotos makes after attaching items.
        if (uploadTask != null) {
            uploadTask.onItemChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The upload group is reset before super.onDestroy, and the adapter layout after it.
        if (uploadTask != null) {
            uploadTask.reset();
        }
        super.onDestroy();
        if (adapter != null) {
            adapter.resetLayout();
        }
    }
}
