/*
 * Shows one group message's node in detail. onCreate resolves the group message and the node from
 * their caches using the serialized NodeBao argument, then either marks the pairing read or marks
 * the node and its comments expired. createEventCor wires the bottom menu, and for someone else's
 * timed content it runs a countdown that closes the screen. Favorite toggling keeps a local
 * Privileges row in step with the server and animates the icon. Comment submit and delete add the
 * group id before delegating to NodeDetailFragment, and most methods dereference groupMsg and
 * node2, which are resolved once in onCreate.
 */
package com.norvilia.withme.module.detailFix.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Node_GroupMsg;
import com.norvilia.dblib.android.Privileges;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.db.CommentDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.db.GroupMsgDbHelper;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.TimeLineDetail;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.listener.ToggleListener;
import com.norvilia.withme.module.detailFix.DetailSnapshotActivity;
import com.norvilia.withme.module.detailFix.NewTagBuildActivity;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.detailFix.popup.CommentInputDialog;
import com.norvilia.withme.module.detailFix.popup.MoreFunctionDialog;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.ui.anim.FrameImageAnimator;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.menu.BottomMenuIcon;
import com.norvilia.withme.utils.PostJsonBuilder;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 检视看到内容
 */
public class GroupMsgDetailFragment extends NodeDetailFragment {

    /**
     * Cached group message for nodeBao.msg_id; its group id scopes every request this fragment
     * sends.
     */
    private GroupMsg groupMsg;

    /**
     * Cached node found by native id, with its effect time overwritten from the arguments; used by
     * the countdown, sharing, tagging and favoriting.
     */
    private Node node2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a serializable NodeBao under "detail_bao"; it supplies the message
        // id, the native node id and the remaining effect time.
        NodeBao nodeBao = (NodeBao) getArguments().getSerializable("detail_bao");
        groupMsg = GroupMsgCache.getInstance(getActivity()).findByGroupMsgId(nodeBao.msg_id);
        node2 = NodeCache.getInstance(getActivity()).findByNativeId(nodeBao.native_node_id);
        // The effect time passed in the arguments replaces the cached value, so createEventCor's
        // countdown starts from the caller's remaining seconds.
        if (node2 != null) {
            node2.setEffectTime(nodeBao.effectTime);
        }
        // Without a cached group message or node the host is closed; reloadComments below then does
        // nothing because it checks both first.
        if (groupMsg != null && node2 != null) {
            // A positive effect time means the content can still be viewed, so only the
            // node/message pairing is marked read; zero or less sends the node through
            // deleteNode's expiry marking instead.
            if (nodeBao.effectTime > 0) {
                GroupMsgDbHelper groupMsgDbHelper = GroupMsgDbHelper.getInstance(getActivity());
                Node_GroupMsg node_groupMsg = groupMsgDbHelper.findByGroupMsgAndNode(groupMsg.getGroupMsgId(), node2.getNode_id());
                groupMsgDbHelper.markRead(node_groupMsg);
            } else {
                deleteNode();
            }
        } else {
            ToastUtil.showText("找不到内容");
            finishHost();
        }
        reloadComments();
    }

    @Override
    public void onRefresh() {
        reloadComments();
    }

    /**
     * Comments are loaded per group and node, so nothing is loaded until groupMsg and node2 are found.
     */
    private void reloadComments() {
        if (groupMsg != null && node2 != null) {
            loadComments(groupMsg.getGroupId(), node2.getNode_id());
        }
    }

    /**
     * Does the expiry marking on AsyncTask's shared executor so the database writes stay off the
     * main thread; it returns before they finish.
     */
    public void deleteNode() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GroupMsgDbHelper groupMsgDbHelper = GroupMsgDbHelper.getInstance(getActivity());
                List<Comment> commentList = CommentDbHelper.getInstance(getActivity()).listByNodeId(node2.getNode_id());
                // A null comment list is skipped, and the node itself is still marked.
                if (commentList != null) {
                    for (Comment comment : commentList) {
                        groupMsgDbHelper.markExpiredRead(comment.getComment_id());
                    }
                }
                groupMsgDbHelper.markExpiredRead(node2.getNode_id());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the map from bottom-bar view ids to click handlers. The detail is read once here, so
     * isSelf decides the delete text and whether the more menu exists for the life of this map.
     */
    @Override
    public EventCor createEventCor() {
        final EventCor cor = new EventCor();
        final TimeLineDetail detail = getDetail();
        cor.put(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("GROUP_DETAIL_BACK");
                finishHost();
            }
        });

        cor.put(R.id.bottom_item_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("GROUP_DETAIL_COMMENT");
                CommentInputDialog dialog = new CommentInputDialog(getActivity());
                dialog.setCommentListener(new CommentInputDialog.OnCommentSubmitListener() {
                    @Override
                    public void onSubmit(String content) {
                        submitComment(new Params(), content, null);
                    }
                });
                dialog.show();
            }
        });

        // Content that came from a share gets a favorite button and no bottom share button; the
        // more menu below checks for that missing key and offers share there instead.
        if (node2.isFromShare()) {
            cor.put(R.id.bottom_item_favorite, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("GROUP_DETAIL_FAVORITE");
                    toggleFavorite();
                }
            });
        } else {
            cor.put(R.id.bottom_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("GROUP_DETAIL_SHARE");
                    ArrayList<WMNode> list = new ArrayList<>();
                    list.add(ModelConverter.toWMNode(getActivity(), node2));
                    ShareHomeActivity.start(getActivity(), list, null);
                }
            });
        }

        cor.put(R.id.bottom_item_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("GROUP_DETAIL_DELETE");
                final MessageDialog dialog = new MessageDialog(getActivity());
                // The confirmation text depends on whether the content is the user's own;
                // deleteGroupMsg runs only after the sure button is pressed, and the dialog is
                // dismissed first.
                dialog.setContent(detail.isSelf ? "删除后，此条信息好友也不可见" : "删除后，此条信息仅自己不可见")
                        .setCancelButton(getString(R.string.cancel), null)
                        .setSureButton(getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                deleteGroupMsg();
                            }
                        }).show();
            }
        });

        // While the bar is shown, the list gets 48dp of bottom padding so its last rows are not
        // covered by the bar; the padding returns to 0 when the bar hides.
        cor.setVisibilityListener(new ToggleListener() {
            @Override
            public void onToggle(boolean show) {
                if (show) {
                    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), ScreenUtils.dpToPx(48.0F));
                } else {
                    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), 0);
                }
            }
        });
        // Only the user's own content gets the more menu; other content with time left gets the
        // countdown instead, and other content with no time left gets neither.
        if (detail.isSelf) {
            cor.put(R.id.bottom_item_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("GROUP_DETAIL_MORE");
                    final MoreFunctionDialog dialog = new MoreFunctionDialog(getActivity());
                    // Adds share here only when the bottom bar has no share button, that is, when
                    // the node came from a share.
                    if (!cor.containsKey(R.id.bottom_item_share)) {
                        dialog.addItem(getString(R.string.share), R.drawable.ic_detail_share, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventAgent.logEvent("GROUP_DETAIL_SHARE");
                                ArrayList<WMNode> list = new ArrayList<>();
                                list.add(ModelConverter.toWMNode(getActivity(), node2));
                                ShareHomeActivity.start(getActivity(), list, null);
                                dialog.dismiss();
                            }
                        });
                    }
                    dialog.addItem(getString(R.string.tag), R.drawable.ic_detail_tag, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventAgent.logEvent("GROUP_DETAIL_TAG");
                            // Opens tag editing for this node's native id with the current tags,
                            // using request code 17.
                            NewTagBuildActivity.start(GroupMsgDetailFragment.this, 17,
                                    node2.getNative_id(), getDetail().tags
                            );
                            dialog.dismiss();
                        }
                    });

                    dialog.addItem(getString(R.string.long_pic_save), R.drawable.ic_detail_save, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventAgent.logEvent("GROUP_DETAIL_SAVE");
                            ArrayList<WMNode> nodes = new ArrayList<>();
                            nodes.add(ModelConverter.toWMNode(getActivity(), node2));
                            DetailSnapshotActivity.start(getActivity(), nodes);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        } else if (node2.getEffectTime() > 0) {
            // Someone else's timed content hides the bottom bar and shows a countdown label
            // instead.
            cor.setVisible(false);
            final TextView countDownView = (TextView) findViewTyped(R.id.count_down_button);
            countDownView.setText("还剩" + node2.getEffectTime() + "秒");
            countDownView.setVisibility(View.VISIBLE);
            countDownView.setOnClickListener(null);
            // The count lives in the anonymous Runnable, so reposting this same object carries it
            // forward. With an effect time of 3, the label reads 2, 1 and 0 at 1s, 2s and 3s, and
            // at 3.3s the finish broadcast is sent and the activity closes.
            postDelayedIfAlive(new Runnable() {
                int remainingSeconds = node2.getEffectTime();

                @Override
                public void run() {
                    if (!isUnavailable()) {
                        // The zero check comes before the decrement, so the screen closes on the
                        // run after the label first shows 0.
                        if (remainingSeconds == 0) {
                            sendBroadcastSafe(new Intent("ACTION_LIMIT_NODE_FINISH"));
                            getActivity().finish();
                        } else {
                            countDownView.setText("还剩" + (--remainingSeconds) + "秒");
                            // The last wait is shortened to 300ms, so 0 is shown only briefly
                            // before closing.
                            postDelayedIfAlive(this, remainingSeconds == 0 ? 300L : 1000L);
                        }
                    }
                }
            }, 1000L);
        }
        // The icon and the 12-frame animator (40ms per frame, about 480ms in all) are set up
        // whichever bottom button was registered; onDestroy releases the animator.
        favoriteIcon = ((BottomMenuIcon) getActivity().findViewById(R.id.bottom_item_favorite)).getImageView();
        favoriteAnimator = FrameImageAnimator.create(favoriteIcon, favoriteIcons).setFrameInterval(40);
        // Starts on the last animation frame when already favorited, so a later reverse animation
        // begins from the frame that is on screen.
        if (isFavorited()) {
            favoriteIcon.setImageResource(R.drawable.favorite_12);
        } else {
            favoriteIcon.setImageResource(R.drawable.favorite);
        }
        return cor;
    }

    @Override
    public void submitComment(Params params, String content, Comment toComment) {
        // A null params gets a fresh instance so group_id can always be added before the parent
        // builds the request.
        if (params == null) {
            params = new Params();
        }
        // Ties the comment to the group, and a reply is logged only when it targets an existing
        // comment.
        params.put("group_id", groupMsg.getGroupId());
        if (toComment != null) {
            EventAgent.logEvent("GROUP_DETAIL_REPLY");
        }
        super.submitComment(params, content, toComment);
    }

    @Override
    public void deleteComment(Params params, Comment comment) {
        if (params == null) {
            params = new Params();
        }
        params.put("group_id", groupMsg.getGroupId());
        GroupMsgDbHelper dbHelper = GroupMsgDbHelper.getInstance(getActivity());
        // Comments are looked up in the node/group-message table by comment id; when no pairing
        // exists, only group_id is sent and group_msg_id is left out.
        Node_GroupMsg node_groupMsg = dbHelper.findByNodeId(comment.getComment_id());
        if (node_groupMsg != null) {
            params.put("group_msg_id", node_groupMsg.getGroupMsgId());
        }
        super.deleteComment(params, comment);
    }

    private void deleteGroupMsg() {
        // Shows a loading dialog for the whole removal request.
        LoadingDialog.showLoading(getActivity(), getString(R.string.deleting), false);
        Params params = new Params();
        params.put("group_msg_id", groupMsg.getGroupMsgId());
        params.put("group_id", groupMsg.getGroupId());
        HTTP_REQUEST.GROUP_MSG_REMOVE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Sets the cached message status to 99 and broadcasts its id before closing, so
                // other screens can drop it.
                GroupMsgCache.getInstance(getActivity()).updateStatus(groupMsg.getGroupMsgId(), 99);
                Intent intent = new Intent("ACTION_DELETE_GROUP_MSG");
                intent.putExtra("groupMsgId", groupMsg.getGroupMsgId());
                sendBroadcastSafe(intent);
                // Closing waits 100ms and runs only if the fragment is still alive.
                postDelayedIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        finishHost();
                    }
                }, 100L);
            }

            @Override
            public void onFinish() {
                // The loading dialog is closed from onFinish rather than onSuccess.
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * Frames for the favorite animation in order; the last one, favorite_12, is also the static
     * favorited image.
     */
    private static int[] favoriteIcons = new int[]{
            R.drawable.favorite_1, R.drawable.favorite_2, R.drawable.favorite_3,
            R.drawable.favorite_4, R.drawable.favorite_5, R.drawable.favorite_6,
            R.drawable.favorite_7, R.drawable.favorite_8, R.drawable.favorite_9,
            R.drawable.favorite_10, R.drawable.favorite_11, R.drawable.favorite_12
    };

    private FrameImageAnimator favoriteAnimator;

    private ImageView favoriteIcon;

    /**
     * Set before the favorite request and cleared in its onFinish, so a second tap while
     * SHARE_EMBODY is pending only shows a toast. The unfavorite path clears it at once.
     */
    private boolean favoriteRequesting = false;

    /**
     * Favorited means a local Privileges row for this publisher and node whose status is 1;
     * deleteTimelineNode removes that row.
     */
    private boolean isFavorited() {
        Privileges privileges = PrivilegeDbHelper.getInstance(getActivity())
                .findFromNode(node2.getPublish_uid(), node2.getNode_id());
        return privileges != null && privileges.getStatus() == 1;
    }

    public void toggleFavorite() {
        if (favoriteRequesting) {
            ToastUtil.showText("正在请求收录中");
        } else {
            favoriteRequesting = true;
            if (!isFavorited()) { //未收录
                // Only the node id and publisher uid are copied into the node that goes into
                // node_json.
                Node node = new Node();
                node.setNode_id(node2.getNode_id());
                node.setPublish_uid(node2.getPublish_uid());
                Params params = new Params();
                params.put("node_json", PostJsonBuilder.buildSingleNodeJson(node));
                params.put("group_id", groupMsg.getGroupId());
                HTTP_REQUEST.SHARE_EMBODY.execute(params, new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!isUnavailable()) {
                            // Records the favorite locally from the publisher to the current user
                            // with effect time 0, so isFavorited returns true without another
                            // request.
                            Privileges privileges = new Privileges();
                            privileges.setStatus(1);
                            privileges.setFrom_uid(node2.getPublish_uid());
                            privileges.setTo_uid(UserStore.getUserId());
                            privileges.setNode_id(node2.getNode_id());
                            privileges.setUid(UserStore.getUserId());
                            privileges.setEffectTime(0);
                            PrivilegeDbHelper.getInstance(getActivity()).savePrivileges(privileges);
                            refreshUploadStatus();
                            setFavoriteState(true);
                            // The toast appends the first ten characters of the node's publish
                            // time.
                            ToastUtil.showText(getActivity().getString(R.string.already_favorite_in_homepage)
                                    + StringUtil.substringRange(node2.getPublish_time(), 0, 10) + getActivity().getString(R.string.that_day));
                        }
                    }

                    @Override
                    public void onFinish() {
                        favoriteRequesting = false;
                    }
                });
            } else {
                // Unfavoriting flips the icon at once, before or without any server answer.
                favoriteRequesting = false;
                setFavoriteState(false);
                // A node with no server id has nothing to delete remotely, so only the local
                // cleanup runs; otherwise that cleanup waits for NODE_DEL to succeed.
                if (!StringUtil.isBlank(node2.getNode_id())) {
                    Params params = new Params();
                    params.put("node_id", node2.getNode_id());
                    HTTP_REQUEST.NODE_DEL.execute(params, new ToastResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (!isUnavailable()) {
                                deleteTimelineNode();
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } else {
                    deleteTimelineNode();
                }
            }
        }
    }

    private void deleteTimelineNode() {
        // Deleting the Privileges row makes isFavorited false. The cached node's status is then
        // set to 98, and its native id is broadcast.
        PrivilegeDbHelper.getInstance(getActivity()).deleteByFromUid(node2.getPublish_uid(), node2.getNode_id());
        NodeCache.getInstance(getActivity()).updateStatus(node2.getNative_id(), 98);
        Intent intent = new Intent("ACTION_DELETE_TIMELINE_NODE");
        intent.putExtra("node_native_id", node2.getNative_id());
        sendBroadcastSafe(intent);
    }

    public void setFavoriteState(final boolean favorited) {
        // A call made while the animator is running is ignored, so rapid toggles can leave the
        // icon out of step with the stored state.
        if (!favoriteAnimator.isRunning()) {
            // Forward plays favorite_1 to favorite_12 for favoriting and backward for
            // unfavoriting; the final static image is set only if the fragment is still available.
            favoriteAnimator.setForward(favorited);
            favoriteAnimator.start(true, false, new FrameImageAnimator.FrameListener() {
                @Override
                public void onFinished() {
                    if (!isUnavailable()) {
                        if (favorited) {
                            favoriteIcon.setImageResource(R.drawable.favorite_12);
                        } else {
                            favoriteIcon.setImageResource(R.drawable.favorite);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onTagsUpdated() {
        // Tag changes are only logged here.
        EventAgent.logEvent("GROUP_DETAIL_ADD_TAG_SUCCESS");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animator exists only if createEventCor ran, so the check avoids releasing a null;
        // the icon reference is dropped along with it.
        if (favoriteAnimator != null) {
            favoriteAnimator.release();
            favoriteIcon = null;
        }
    }
}
