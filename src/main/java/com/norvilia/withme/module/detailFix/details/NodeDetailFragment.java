/*
 * Shows the detail screen for one timeline node: the node is looked up in the local cache from a
 * serialized argument, a list with a pinned-section feature and an adapter is built, and the
 * detail is fetched through a native request and handed to the adapter. Once the detail arrives,
 * the bottom action handlers are built, split by whether the node belongs to the current user.
 * Tapping a comment opens a reply or delete dialog; these call the comment HTTP endpoints and copy
 * the results into the local comment table. Deleting the node updates local rows, broadcasts the
 * removal and closes the host, while the adapter's map view gets the fragment's lifecycle calls.
 */
package com.norvilia.withme.module.detailFix.details;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.MapView;
import com.dalriria.uikit.log.Logger;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.CommentDbHelper;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupMsgDbHelper;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeMsgDbHelper2;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.TimeLineDetail;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.detailFix.DetailSnapshotActivity;
import com.norvilia.withme.module.detailFix.NewTagBuildActivity;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.detailFix.adapter.NodeDetailAdapter;
import com.norvilia.withme.module.detailFix.popup.CommentInputDialog;
import com.norvilia.withme.module.detailFix.popup.MoreFunctionDialog;
import com.norvilia.withme.module.detailFix.popup.SlideTipDialog;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.dialog.LollipopDialog;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.listview.WMFeatureListView;
import com.norvilia.withme.ui.listview.feature.PinnedSectionFeature;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NodeDetailFragment extends BaseDetailFragment {

    /**
     * List with the pinned-section feature; it stays null when the node is not found in the cache,
     * so later code that touches it assumes setup ran.
     */
    protected WMFeatureListView listView;

    /**
     * Adapter that holds the detail, comments and map view; also null when the node lookup failed,
     * which getMapView and onDestroy check for.
     */
    private NodeDetailAdapter adapter;

    /**
     * Last detail delivered by loadDetail; createEventCor and onActivityResult read it, so they
     * must only run after showDetail has set it.
     */
    private TimeLineDetail detail;
    /**
     * Becomes true in showDetail and never goes back; shouldShowEventCor returns it, so the bottom
     * actions stay hidden until a detail has loaded.
     */
    private boolean detailLoaded = false;
    /**
     * Cached node for this screen, replaced whenever an ACTION_MODIFY_NODE broadcast carries a
     * node with the same native id.
     */
    private WMNode node;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout resource is set right after the base onCreate, before any view lookups in
        // onActivityCreated.
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_node_detail_view);
        // The arguments must contain a NodeBao under "detail_bao"; without one, the native id
        // lookup below fails.
        NodeBao detailBao = (NodeBao) getArguments().getSerializable("detail_bao");
        // May return null if the cache has no such node, in which case onActivityCreated skips all
        // view setup.
        this.node = NodeCache.getInstance(getActivity()).findModelByNativeId(detailBao.native_node_id);

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WMNode node = (WMNode) intent.getParcelableExtra("node");
                // Only a broadcast for the same native id counts; other nodes' edits, or a missing
                // extra, are ignored.
                if (node != null && NodeDetailFragment.this.node != null && NodeDetailFragment.this.node.native_id.equals(node.native_id)) {
                    NodeDetailFragment.this.node = node;
                    // Reloads through the network path so the adapter shows the edited node's
                    // data.
                    loadDetail(NodeDetailFragment.this.node.native_id);
                }
            }
        }, new String[]{"ACTION_MODIFY_NODE"});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no cached node, the list, adapter and first load are all skipped and the fields
        // stay null.
        if (node != null) {
            listView = findViewTyped(android.R.id.list);
            PinnedSectionFeature pinnedSectionFeature = new PinnedSectionFeature<>(getContext());
            // Pull-to-refresh does nothing; load-more goes to onRefresh, which is empty here and
            // can be overridden by a subclass.
            pinnedSectionFeature.setPullListener(new PullListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    NodeDetailFragment.this.onRefresh();
                }
            });
            listView.addFeature(pinnedSectionFeature);
            // The status layout acts as the list's empty view, and loadDetail switches it between
            // loading and empty states.
            listView.setEmptyView(findViewOrNull(R.id.status_layout));
            adapter = new NodeDetailAdapter(getActivity());
            listView.setAdapter(adapter);
            adapter.setCommentListener(new NodeDetailAdapter.CommentClickListener() {
                @Override
                public void onCommentClick(final Comment comment) {
                    // Replying needs a known sender who is not the current user; the user's own
                    // comments, and comments with a blank sender id, go to the delete confirmation
                    // instead.
                    if (!UserStore.getUserId().equals(comment.getSender_id()) && !StringUtil.isBlank(comment.getSender_id())) {
                        CommentInputDialog dialog = new CommentInputDialog(getActivity());
                        // If the sender is not in the local contacts, a bare User with only the
                        // uid set is shown as the reply target.
                        User sendUser = ContactsDbHelper.getInstance(getActivity()).toUser(comment.getSender_id());
                        if (sendUser == null) {
                            sendUser = new User();
                            sendUser.setUid(comment.getSender_id());
                        }
                        dialog.showReplyUser(sendUser);
                        dialog.setCommentListener(new CommentInputDialog.OnCommentSubmitListener() {
                            @Override
                            public void onSubmit(String commentText) {
                                Params params = new Params();
                                // A fresh Params with no group or house id is passed, so the new
                                // comment's group id stays unset in submitComment.
                                submitComment(params, commentText, comment);
                            }
                        });
                        dialog.show();
                    } else {
                        final MessageDialog messageDialog = new MessageDialog(getActivity());
                        messageDialog.setContent("确定要删除吗?");
                        messageDialog.setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageDialog.dismiss();
                            }
                        }).setSureButtonRes(R.string.delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NodeDetailFragment.this.deleteComment(new Params(), comment);
                                messageDialog.dismiss();
                            }
                        }).show();
                    }
                }
            });
            // The first load starts only after the adapter exists, because showDetail writes into
            // it.
            loadDetail(node.native_id);
        }
    }

    /**
     * Empty hook that the load-more callback reaches; subclasses can fill it in.
     */
    public void onRefresh() {
        //Wait for Override
    }

    private void loadDetail(String nativeId) {
        RequestParams params = new RequestParams();
        params.put("native_node_id", nativeId);
        // The empty view is put in the loading state before the request starts; listView must be
        // non-null, which holds only when a node was found.
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        NATIVE_REQUEST.TIMELINE_DETAIL.execute(params, new ResultCallback() {
            @Override
            public void onResult(int status, Object... objects) {
                // Results that arrive after the fragment is no longer usable are dropped, so no
                // view or adapter is touched.
                if (!isUnavailable()) {
                    // Status 1 with a non-null array is treated as success, and the first element
                    // is the TimeLineDetail.
                    if (status == 1 && objects != null) {
                        TimeLineDetail detail = (TimeLineDetail) objects[0];
                        showDetail(detail);
                    }
                    // The empty state is set after every result, success or not, and ends the
                    // loading state set above.
                    ViewStateUtils.showEmptyState(listView.getEmptyView());
                }
            }
        });
    }

    /**
     * Stores the detail, fills the adapter and then sets detailLoaded before refreshEventCor, so
     * createEventCor sees a non-null detail and shouldShowEventCor returns true.
     */
    protected void showDetail(TimeLineDetail detail) {
        this.detail = detail;
        adapter.setTimeLineDetail(detail);
        detailLoaded = true;
        refreshEventCor();
        Logger.debug("INIT_DETAIL", "DD:" + detail);
    }

    /**
     * Reads comments for one group and node on a background task and hands them to the adapter; a
     * blank id on either side skips the load entirely.
     */
    protected void loadComments(final String groupId, final String nodeId) {
        if (!StringUtil.isBlank(groupId) && !StringUtil.isBlank(nodeId)) {
            new LifecycleTask<Void, List<Comment>>(getActivity()) {
                @Override
                public List<Comment> runInBackground(Void... voids) {
                    return CommentDbHelper.getInstance(NodeDetailFragment.this.getActivity()).listByGroupAndNode(groupId, nodeId);
                }

                @Override
                public void onResult(List<Comment> comments) {
                    NodeDetailFragment.this.adapter.setComments(comments);
                }
            }.execute();
        }
    }

    public TimeLineDetail getDetail() {
        return detail;
    }

    /**
     * Builds a local Comment and the request params, posts them to COMMENT_INSERT, and on success
     * saves the comment locally and appends it to the list; a null comment means a top-level
     * comment rather than a reply.
     */
    public void submitComment(final Params params, String commentText, final Comment comment) {
        // Checks run in order: usable fragment, then network, then an uploaded node id, each
        // stopping early with nothing sent.
        if (isUnavailable()) return;
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showRes(R.string.network_is_not_available);
            return;
        }
        // A node without a server nodeId has only a local copy, so the server has nothing to
        // attach the comment to.
        if (StringUtil.isBlank(node.nodeId)) {
            ToastUtil.showText("节点未上传，无法评论");
            return;
        } else {
            final Comment newComment = new Comment();
            newComment.setSender_id(UserStore.getUserId());
            // The parent id is "-1" when there is no comment or the target is the user's own;
            // otherwise it is the target comment's id.
            newComment.setTo_commented_id(comment == null || UserStore.getUserId().equals(comment.getSender_id()) ? "-1" : comment.getComment_id());
            newComment.setPost_date(System.currentTimeMillis());
            // Content is cut to the range 0 to 100 characters; a 150-character input keeps its
            // first 100.
            newComment.setContent(StringUtil.substringRange(commentText, 0, 100));
            newComment.setNode_id(node.nodeId);
            // The receiver follows the same rule as the parent id: empty for top-level or
            // self-targeted comments, otherwise the target's sender.
            String recvId = comment == null || UserStore.getUserId().equals(comment.getSender_id()) ? "" : comment.getSender_id();
            if (params.containsKey("group_id")) {
                newComment.setGroupId(params.get("group_id"));
            }
            // When both keys are present, house_id is applied second and so becomes the group id.
            if (params.containsKey("house_id")) {
                newComment.setGroupId(params.get("house_id"));
            }
            newComment.setRecv_id(recvId);
            params.put("node_id", newComment.getNode_id());
            params.put("recv_uid", recvId);
            params.put("comment_content", StringUtil.substringRange(newComment.getContent(), 0, 100));
            params.put("pre_comment_id", newComment.getTo_commented_id());
            params.put("pre_commet_id", newComment.getTo_commented_id());
            LoadingDialog.showLoading(getActivity(), "正在提交评论");
            HTTP_REQUEST.COMMENT_INSERT.execute(params, new EmptyHttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The server's commentId and preCommentId replace the local guesses; the
                    // comment is saved to the database only when a non-blank commentId comes back.
                    JsonObjectWrapper result = new JsonObjectWrapper(response).getData();
                    String commentId = result.getString("commentId");
                    String preCommentId = result.getString("preCommentId");
                    if (!StringUtil.isBlank(commentId)) {
                        newComment.setComment_id(commentId);
                        newComment.setTo_commented_id(preCommentId);
                        CommentDbHelper.getInstance(getActivity()).saveComment(newComment);
                    }
                    // Group message sync runs on the response data even if the fragment is no
                    // longer usable.
                    new IncrementHandler(getActivity()).syncGroupMsgs(result);
                    if (!isUnavailable()) {
                        adapter.addComment(newComment);
                        // The 200 ms delay lets the list lay out the added row before scrolling to
                        // the last position.
                        postDelayedIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                if (!isUnavailable()) {
                                    listView.setSelection(adapter.getCount() - 1);
                                }
                            }
                        }, 200);
                    }
                }

                @Override
                public void onFinish() {
                    // The loading dialog is dismissed here for success and failure alike.
                    LoadingDialog.dismissLoading();
                }
            });
        }

    }

    /**
     * Sends the delete for one comment; on success it marks the row deleted in the comment table,
     * removes it from the adapter when the fragment is still usable, and clears related message
     * rows; a null comment does nothing.
     */
    public void deleteComment(final Params params, final Comment comment) {
        if (comment != null) {
            final String commentId = comment.getComment_id();
            // The current user's id, the comment's node id and the comment id together make up the
            // delete request.
            params.put("uid", UserStore.getUserId());
            params.put("node_id", comment.getNode_id());
            params.put("comment_id", commentId);
            LoadingDialog.showLoading(getActivity(), getString(R.string.deleting));
            HTTP_REQUEST.COMMENT_DEL.execute(params, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    LoadingDialog.dismissLoading();
                    CommentDbHelper.getInstance(getActivity()).markDeleted(commentId);
                    if (!isUnavailable()) {
                        adapter.removeComment(comment);
                    }
                    deleteLocalComment(comment);
                }

                @Override
                public void onFinish() {
                    LoadingDialog.dismissLoading();
                }
            });
        }

    }

    /**
     * Passes the comment's id as the key to deleteByNodeId in both the node-message and
     * group-message helpers.
     */
    public void deleteLocalComment(final Comment comment) {
        NodeMsgDbHelper2.getInstance(getActivity()).deleteByNodeId(comment.getComment_id());
        GroupMsgDbHelper.getInstance(getActivity()).deleteByNodeId(comment.getComment_id());
    }

    @Override
    public boolean shouldShowEventCor() {
        return detailLoaded;
    }

    /**
     * Builds click handlers keyed by view id; back and tag are always bound, and the rest depend
     * on detail.isSelf, so detail must already be loaded.
     */
    @Override
    public EventCor createEventCor() {
        EventCor eventCor = new EventCor();
        eventCor.put(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TIMELINE_DETAIL_BACK");
                finishHost();
            }
        });
        eventCor.put(R.id.bottom_item_tag, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TIMELINE_DETAIL_TAG");
                // The result comes back to onActivityResult under REQUEST_ADD_TAG_CODE along with
                // the current tags.
                NewTagBuildActivity.start(NodeDetailFragment.this, REQUEST_ADD_TAG_CODE, node.native_id, detail.tags);
            }
        });
        // The owner gets share plus a more menu with edit, delete, long-image save and the slide
        // tip; others get delete plus a more menu with only save and the slide tip.
        if (detail.isSelf) {
            eventCor.put(R.id.bottom_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("TIMELINE_DETAIL_SHARE");
                    ArrayList<WMNode> nodes = new ArrayList<>();
                    nodes.add(node);
                    ShareHomeActivity.start(getActivity(), nodes, null);
                }
            });

            eventCor.put(R.id.bottom_item_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("TIMELINE_DETAIL_MORE");
                    final MoreFunctionDialog dialog = new MoreFunctionDialog(getActivity());
                    dialog.addItem(getString(R.string.edit), R.drawable.ic_detail_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventAgent.logEvent("TIMELINE_DETAIL_EDIT");
                            // When activeNode is 1 or 2 editing is refused with a toast; any other
                            // value goes on to openEditor.
                            if (detail.activeNode == 1 || detail.activeNode == 2) {
                                ToastUtil.showText("内容不允许编辑");
                            } else {
                                openEditor();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.addItem(getString(R.string.delete), R.drawable.ic_detail_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventAgent.logEvent("TIMELINE_DETAIL_DELETE");
                            confirmDeleteNode();
                            dialog.dismiss();
                        }
                    });
                    dialog.addItem(getString(R.string.long_pic_save), R.drawable.ic_detail_save, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventAgent.logEvent("TIMELINE_DETAIL_SAVE");
                            ArrayList<WMNode> nodes = new ArrayList<>();
                            nodes.add(node);
                            DetailSnapshotActivity.start(getActivity(), nodes);
                            dialog.dismiss();
                        }
                    });
                    dialog.addItem(getString(R.string.left_and_right_fan), R.drawable.ic_detail_left_right, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            new SlideTipDialog(getActivity()).show();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            eventCor.put(R.id.bottom_item_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("TIMELINE_DETAIL_DELETE");
                    confirmDeleteNode();
                }
            });
            eventCor.put(R.id.bottom_item_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("TIMELINE_DETAIL_MORE");
                    final MoreFunctionDialog dialog = new MoreFunctionDialog(getActivity());
                    dialog.addItem(getString(R.string.long_pic_save), R.drawable.ic_detail_save, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventAgent.logEvent("TIMELINE_DETAIL_SAVE");
                            dialog.dismiss();
                            ArrayList<WMNode> nodes = new ArrayList<>();
                            nodes.add(node);
                            DetailSnapshotActivity.start(getActivity(), nodes);
                        }
                    });
                    dialog.addItem(getString(R.string.left_and_right_fan), R.drawable.ic_detail_left_right, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventAgent.logEvent("TIMELINE_DETAIL_LEFT_RIGHT");
                            dialog.dismiss();
                            new SlideTipDialog(getActivity()).show();
                        }
                    });
                    dialog.show();
                }
            });
        }
        return eventCor;
    }


    /**
     * Request code 0x11 (17) that links the tag editor's result to this fragment.
     */
    public static final int REQUEST_ADD_TAG_CODE = 0x11;

    public void openEditor() {
        // A node with a granted privilege shows a dialog saying it cannot be edited; otherwise the
        // publish screen opens in edit mode for this native id.
        if (PrivilegeDbHelper.getInstance(getContext()).hasGrantedNode(node.nodeId)) {
            LollipopDialog dialog = new LollipopDialog(getActivity());
            dialog.setContent(getString(R.string.content_uneditable_detail));
            dialog.setTitle(getString(R.string.content_uneditable));
            dialog.show();
        } else {
            Intent intent = new Intent(getActivity(), PublishTimeLineActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("node_native_id", node.native_id);
            startActivity(intent);
        }
    }


    /**
     * Asks for confirmation, then deletes; a node with no server nodeId is only removed locally,
     * otherwise NODE_DEL must succeed before local removal.
     */
    protected void confirmDeleteNode() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setContent("确认删除？")
                .setCancelButton(getString(R.string.cancel), null)
                .setSureButton(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (StringUtil.isBlank(node.nodeId)) {
                            deleteNode();
                        } else {
                            Params params = new Params();
                            params.put("node_id", node.nodeId);
                            LoadingDialog.showLoading(getActivity(), getString(R.string.deleting), false);
                            HTTP_REQUEST.NODE_DEL.execute(params, new ToastResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // After a successful server delete, local cleanup runs only
                                    // while the fragment is still usable, although the loading
                                    // dialog is still dismissed in onFinish.
                                    if (!isUnavailable()) {
                                        deleteNode();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }

                    }
                }).show();
    }

    /**
     * Removes the user's privilege row for the node, sets its cached status to 98, broadcasts
     * ACTION_DELETE_TIMELINE_NODE with the native id, then closes the detail after 100 ms.
     */
    private void deleteNode() {
        PrivilegeDbHelper.getInstance(getActivity()).deleteByToUid(UserStore.getUserId(), node.nodeId);
        NodeCache.getInstance(getActivity()).updateStatus(node.native_id, 98);
        Intent intent = new Intent("ACTION_DELETE_TIMELINE_NODE");
        intent.putExtra("node_native_id", node.native_id);
        sendBroadcastSafe(intent);
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                finishDetail();
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results count; for the tag request the returned tags replace detail.tags
        // and the adapter redraws.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_TAG_CODE:
                    detail.tags = data.getParcelableArrayListExtra("tags");
                    adapter.notifyDataSetChanged();
                    onTagsUpdated();
                    break;
            }
        }
    }

    public void onTagsUpdated() {
        EventAgent.logEvent("TIMELINE_DETAIL_ADD_TAG_SUCCESS");
    }


    /**
     * The map view comes from the adapter, so it is null before setup or when no node was found.
     */
    public MapView getMapView() {
        return adapter == null ? null : adapter.getMapView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs the fragment's resume, pause, save and destroy calls forwarded to it
        // so its rendering and state follow the screen.
        if (getMapView() != null) {
            getMapView().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getMapView() != null) {
            getMapView().onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getMapView() != null) {
            getMapView().onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMapView() != null) {
            getMapView().onDestroy();
        }
        // The adapter is released after the map view is destroyed; it may be null if setup never
        // ran.
        if (adapter != null) {
            adapter.release();
        }
    }

}
