/*
 * Shows the detail page for a node that arrived through a house message, on top of
 * NodeDetailFragment. onCreate resolves the message and the cached node from the launch NodeBao.
 * If the node still has effect time, it marks their link read; otherwise it marks the node and its
 * comments expired-read off the main thread. createEventCor wires the bottom bar: comment,
 * favorite or share, delete, a "more" menu for the user's own items, and, for others' timed items,
 * a per-second countdown that closes the activity. Favoriting either calls the embody request and
 * stores a privilege row, or removes the node from the timeline, animating the icon both ways.
 */
package com.norvilia.withme.module.detailFix.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.dblib.android.Node_NodeMsg;
import com.norvilia.dblib.android.Privileges;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.db.CommentDbHelper;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.db.NodeMsgDbHelper2;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.TimeLineDetail;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.listener.ToggleListener;
import com.norvilia.withme.module.detailFix.DetailSnapshotActivity;
import com.norvilia.withme.module.detailFix.NewTagBuildActivity;
import com.norvilia.withme.module.detailFix.popup.CommentInputDialog;
import com.norvilia.withme.module.detailFix.popup.MoreFunctionDialog;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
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

public class NodeMsgDetailFragment extends NodeDetailFragment {

  /**
   * Frames played in order by favoriteAnimator; the last frame doubles as the resting "favorited"
   * icon, while the unfavorited state uses the separate R.drawable.favorite.
   */
  private static int favoriteIcons[] = {
    R.drawable.favorite_1,
    R.drawable.favorite_2,
    R.drawable.favorite_3,
    R.drawable.favorite_4,
    R.drawable.favorite_5,
    R.drawable.favorite_6,
    R.drawable.favorite_7,
    R.drawable.favorite_8,
    R.drawable.favorite_9,
    R.drawable.favorite_10,
    R.drawable.favorite_11,
    R.drawable.favorite_12,
  };

  /**
   * Both are looked up once in onCreate and may be null when the stores have no match;
   * loadComments runs only when both are present.
   */
  private NodeMsg nodeMsg;
  private Node detailNode;
  private FrameImageAnimator favoriteAnimator;
  private ImageView favoriteIcon;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fragment must be launched with a NodeBao under "detail_bao", or the cast and the field
    // reads fail.
    NodeBao bao = (NodeBao) getArguments().getSerializable("detail_bao");
    nodeMsg = NodeMsgDbHelper.getInstance(getActivity()).findByNodeMsgId(bao.msg_id);
    detailNode = NodeCache.getInstance(getActivity()).findByNativeId(bao.native_node_id);
    // effectTime comes from the launch arguments and overrides the cached node's value.
    if (detailNode != null) {
      detailNode.setEffectTime(bao.effectTime);
    }

    // A positive effectTime means a timed item that is still viewable, so the link row is just
    // marked read; zero or less means its time is used up, so deleteNode marks everything expired.
    if (nodeMsg != null && detailNode != null) {
      if (bao.effectTime > 0) {
        NodeMsgDbHelper2 helper = NodeMsgDbHelper2.getInstance(getActivity());
        helper.markRead(helper.findByNodeMsgAndNode(detailNode.getNode_id(), nodeMsg.getNodemsg_id()));
      } else {
        deleteNode();
      }
    }

    loadComments();

  }

  @Override
  public void onRefresh() {
    loadComments();
  }

  /**
   * Without a message there is no house id, so nothing is loaded; nor without the cached node.
   */
  private void loadComments() {
    if (nodeMsg != null && detailNode != null) {
      loadComments(nodeMsg.getHouse_id(), detailNode.getNode_id());
    }
  }

  /**
   * Runs the database writes on AsyncTask's serial executor. Each comment id goes through the same
   * markExpiredRead as the node id, so comment links are expired along with their node; the node
   * itself is marked last.
   */
  public void deleteNode() {
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {

        NodeMsgDbHelper2 nodeNodeMsgDbHelper = NodeMsgDbHelper2.getInstance(getActivity());
        List<Comment> comments = CommentDbHelper.getInstance(getActivity()).listByNodeId(detailNode.getNode_id());
        if (comments != null) {
          for (Comment comment : comments) {
            nodeNodeMsgDbHelper.markExpiredRead(comment.getComment_id());
          }
        }
        nodeNodeMsgDbHelper.markExpiredRead(detailNode.getNode_id());

      }
    });
  }

  @Override
  public EventCor createEventCor() {
    final EventCor cor = new EventCor();
    // Fetched once here; the delete and "more" handlers keep reading this captured object's
    // isSelf.
    final TimeLineDetail detail = getDetail();

    cor.put(R.id.action_back, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventAgent.logEvent("HOUSE_DETAIL_BACK");
        finishHost();
      }
    });

    cor.put(R.id.bottom_item_comment, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventAgent.logEvent("HOUSE_DETAIL_COMMENT");
        CommentInputDialog dialog = new CommentInputDialog(getActivity());
        dialog.setCommentListener(new CommentInputDialog.OnCommentSubmitListener() {
          @Override
          public void onSubmit(String comment) {
            submitComment(new Params(), comment, null);
          }
        });
        dialog.show();
      }
    });

    // Favorite and share are exclusive on the bar: nodes from a share get favorite, all others get
    // share.
    if (detailNode.isFromShare()) {
      cor.put(R.id.bottom_item_favorite, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventAgent.logEvent("HOUSE_DETAIL_FAVORITE");
          favorite();
        }
      });
    } else {
      cor.put(R.id.bottom_item_share, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventAgent.logEvent("HOUSE_DETAIL_SHARE");
          ArrayList<WMNode> nodes = new ArrayList<>();
          nodes.add(ModelConverter.toWMNode(getActivity(), detailNode));
          ShareHomeActivity.start(getActivity(), nodes, null);
        }
      });
    }

    cor.put(R.id.bottom_item_delete, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventAgent.logEvent("HOUSE_DETAIL_DELETE");
        final MessageDialog deleteDialog = new MessageDialog(getActivity());
        // The confirmation text depends on ownership: deleting one's own item also hides it from
        // friends, while deleting another's hides it only for oneself.
        String content = detail.isSelf ? "删除后，此条信息好友也不可见" : "删除后，此条信息仅自己不可见";
        deleteDialog.setContent(content)
                .setCancelButton(getString(R.string.cancel), null)
                .setSureButton(getString(R.string.sure), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    deleteDialog.dismiss();
                    deleteNodeMsg();
                  }
                }).show();
      }
    });

    // While the bar is visible, 48dp of bottom padding keeps the last list rows from sitting under
    // it; hiding the bar resets the padding to 0.
    cor.setVisibilityListener(new ToggleListener() {
      @Override
      public void onToggle(boolean v) {
        if (v) {
          listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), ScreenUtils.dpToPx(48.0F));
        } else {
          listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), 0);
        }
      }
    });

    if (detail.isSelf) {
      cor.put(R.id.bottom_item_more, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventAgent.logEvent("HOUSE_DETAIL_MORE");
          final MoreFunctionDialog dialog = new MoreFunctionDialog(getActivity());
          // Share is offered in the menu only when the bar has no share button, i.e. for nodes
          // that came from a share.
          if (!cor.containsKey(R.id.bottom_item_share)) {
            dialog.addItem(getString(R.string.share), R.drawable.ic_detail_share, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                EventAgent.logEvent("HOUSE_DETAIL_SHARE");
                ArrayList<WMNode> nodes = new ArrayList<>();
                nodes.add(ModelConverter.toWMNode(getActivity(), detailNode));
                ShareHomeActivity.start(getActivity(), nodes, null);
                dialog.dismiss();
              }
            });
          }

          dialog.addItem(getString(R.string.tag), R.drawable.ic_detail_tag, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              EventAgent.logEvent("HOUSE_DETAIL_TAG");
              NewTagBuildActivity.start(NodeMsgDetailFragment.this, 17, detailNode.getNative_id(), getDetail().tags);
              dialog.dismiss();
            }
          });

          dialog.addItem(getString(R.string.long_pic_save), R.drawable.ic_detail_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              EventAgent.logEvent("HOUSE_DETAIL_SAVE");
              ArrayList<WMNode> nodes = new ArrayList<>();
              nodes.add(ModelConverter.toWMNode(getActivity(), detailNode));
              DetailSnapshotActivity.start(getActivity(), nodes);
              dialog.dismiss();
            }
          });

          dialog.show();
        }
      });
    } else if (detailNode.getEffectTime() > 0) {
      // Reached only for others' items with remaining effect time; the bar is hidden and replaced
      // by the countdown label.
      cor.setVisible(false);
      final TextView countDownButton = (TextView) findViewTyped(R.id.count_down_button);
      countDownButton.setText("还剩" + detailNode.getEffectTime() + "秒");
      countDownButton.setVisibility(View.VISIBLE);
      countDownButton.setOnClickListener(null);

      // Worked example with effectTime 3: the label shows 3, then 2 and 1 a second apart, then 0
      // and a 300 ms wait. The next tick sees 0, broadcasts ACTION_LIMIT_NODE_FINISH and finishes
      // the activity, about 3.3 s in all.
      postDelayedIfAlive(new Runnable() {

        // Kept as a field of this Runnable because the same instance is reposted through this, so
        // the count carries across ticks.
        int remainingSeconds = detailNode.getEffectTime();

        @Override
        public void run() {
          // Stops the chain once the fragment is gone, so no further ticks touch the label or the
          // activity.
          if (isUnavailable()) return;
          if (remainingSeconds == 0) {
            Intent intent = new Intent("ACTION_LIMIT_NODE_FINISH");
            sendBroadcastSafe(intent);
            getActivity().finish();
          } else {
            countDownButton.setText("还剩" + (--remainingSeconds) + "秒");
            postDelayedIfAlive(this, remainingSeconds == 0 ? 300L : 1000L);
          }
        }
      }, 1000L);
    }

    // The icon is taken from the activity's view tree and set up on every call, even when the bar
    // shows share instead of favorite. Its starting image reflects the stored privilege.
    favoriteIcon = ((BottomMenuIcon) getActivity().findViewById(R.id.bottom_item_favorite)).getImageView();
    favoriteAnimator = FrameImageAnimator.create(favoriteIcon, favoriteIcons)
                                         .setFrameInterval(40);
    if (hasFavoritePrivilege()) {
      favoriteIcon.setImageResource(favoriteIcons[favoriteIcons.length - 1]);
    } else {
      favoriteIcon.setImageResource(R.drawable.favorite);
    }

    return cor;
  }

  /**
   * On success the local message status is set to 99 and ACTION_DELETE_NODE_MSG is broadcast with
   * the message id. The host is finished 100 ms later; onFinish dismisses the loading dialog.
   */
  private void deleteNodeMsg() {
    LoadingDialog.showLoading(getActivity(), getString(R.string.deleting), false);
    Params params = new Params();
    params.put("node_msg_id", nodeMsg.getNodemsg_id());
    params.put("house_id", nodeMsg.getHouse_id());
    HTTP_REQUEST.NODE_MSG_REMOVE.execute(params, new ToastResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        NodeMsgDbHelper.getInstance(getActivity()).updateStatus(nodeMsg.getNodemsg_id(), 99);
        Intent intent = new Intent("ACTION_DELETE_NODE_MSG");
        intent.putExtra("nodeMsgId", nodeMsg.getNodemsg_id());
        sendBroadcastSafe(intent);
        postDelayedIfAlive(new Runnable() {
          @Override
          public void run() {
            finishHost();
          }
        }, 100L);
      }

      @Override
      public void onFinish() {
        LoadingDialog.dismissLoading();
      }
    });
  }

  /**
   * A node counts as favorited only when a privilege row exists for its publisher and id with
   * status 1.
   */
  private boolean hasFavoritePrivilege() {
    Privileges privilege = PrivilegeDbHelper.getInstance(getActivity()).findFromNode(detailNode.getPublish_uid(), detailNode.getNode_id());
    return privilege != null && privilege.getStatus() == 1;
  }

  /**
   * Blocks a second embody request while one is in flight; it is cleared in that request's
   * onFinish, or at once on the unfavorite path.
   */
  private boolean isFavoriting = false;

  public void favorite() {

    if (isFavoriting) {
      ToastUtil.showText("正在请求收录中");
      return;
    }
    isFavoriting = true;

    // Not yet favorited: the request carries a minimal Node holding only the id and the publisher
    // uid.
    if (!hasFavoritePrivilege()) {
      Node node = new Node();
      node.setNode_id(detailNode.getNode_id());
      node.setPublish_uid(detailNode.getPublish_uid());

      Params params = new Params();
      params.put("node_json", PostJsonBuilder.buildSingleNodeJson(node));
      params.put("house_id", nodeMsg.getHouse_id());

      HTTP_REQUEST.SHARE_EMBODY.execute(params, new ToastResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {

          if (isUnavailable()) return;

          // Mirrors the server result locally, from the publisher to the current user with status
          // 1, so hasFavoritePrivilege returns true on the next call.
          Privileges privileges = new Privileges();
          privileges.setStatus(1);
          privileges.setFrom_uid(detailNode.getPublish_uid());
          privileges.setTo_uid(UserStore.getUserId());
          privileges.setNode_id(detailNode.getNode_id());
          privileges.setUid(UserStore.getUserId());
          privileges.setEffectTime(0);
          PrivilegeDbHelper.getInstance(getActivity()).savePrivileges(privileges);
          refreshUploadStatus();

          updateFavoriteState(true);

          // The toast shows the first ten characters of the node's publish time between two string
          // resources.
          ToastUtil.showText(getActivity().getString(R.string.already_favorite_in_homepage) + StringUtil.substringRange(detailNode.getPublish_time(), 0, 10) + getActivity().getString(R.string.that_day));
        }

        @Override
        public void onFinish() {
          isFavoriting = false;
        }
      });

    } else {

      //当前时间轴取消收录状态的逻辑
      isFavoriting = false;

      // The icon animates back at once, before any server reply.
      updateFavoriteState(false);

      // A blank node id means there is nothing to delete on the server, so only the local removal
      // runs; otherwise NODE_DEL must succeed first.
      if (StringUtil.isBlank(detailNode.getNode_id())) {
        removeFromTimeline();
      } else {
        Params params = new Params();
        params.put("node_id", detailNode.getNode_id());
        HTTP_REQUEST.NODE_DEL.execute(params, new ToastResponseCallback() {
          @Override
          public void onSuccess(JSONObject response) {
            if (isUnavailable()) return;
            removeFromTimeline();
          }

          @Override
          public void onFinish() {}
        });
      }

    }
  }

  @Override
  public void submitComment(Params params, String content, Comment replyComment) {
    // Callers may pass null params; the house id is always added, and a reply is logged separately
    // from a top-level comment.
    if (params == null) {
      params = new Params();
    }
    params.put("house_id", nodeMsg.getHouse_id());
    if (replyComment != null) {
      EventAgent.logEvent("HOUSE_DETAIL_REPLY");
    }
    super.submitComment(params, content, replyComment);
  }

  @Override
  public void deleteComment(Params params, Comment comment) {
    if (params == null) {
      params = new Params();
    }
    params.put("house_id", nodeMsg.getHouse_id());
    // node_msg_id is added only when a link row exists for the comment's id.
    Node_NodeMsg msg = NodeMsgDbHelper2.getInstance(getActivity()).findByNodeId(comment.getComment_id());
    if (msg != null) {
      params.put("node_msg_id", msg.getNodemsg_id());
    }
    super.deleteComment(params, comment);
  }

  /**
   * Drops the privilege row, sets the cached node's status to 98 and broadcasts its native id
   * under ACTION_DELETE_TIMELINE_NODE.
   */
  private void removeFromTimeline() {
    PrivilegeDbHelper.getInstance(getActivity()).deleteByFromUid(detailNode.getPublish_uid(), detailNode.getNode_id());
    NodeCache.getInstance(getActivity()).updateStatus(detailNode.getNative_id(), 98);
    Intent broadcastIntent = new Intent("ACTION_DELETE_TIMELINE_NODE");
    broadcastIntent.putExtra("node_native_id", detailNode.getNative_id());
    sendBroadcastSafe(broadcastIntent);
  }

  /**
   * A call made while the animator is running is dropped, not queued. On finish the icon is set to
   * its resting image for the requested state.
   */
  public void updateFavoriteState(final boolean favorite) {

    if (!favoriteAnimator.isRunning()) {
      favoriteAnimator.setForward(favorite);
      favoriteAnimator.start(true, false, new FrameImageAnimator.FrameListener() {
        @Override
        public void onFinished() {
          if (isUnavailable()) return;
          if (favorite) {
            favoriteIcon.setImageResource(favoriteIcons[favoriteIcons.length - 1]);
          } else {
            favoriteIcon.setImageResource(R.drawable.favorite);
          }
        }
      });
    }
  }

  @Override
  public void onTagsUpdated() {
    EventAgent.logEvent("HOUSE_DETAIL_ADD_TAG_SUCCESS");
  }

  /**
   * Releases the animator and drops the icon reference; the null check covers a fragment destroyed
   * before createEventCor ran.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (favoriteAnimator != null) {
      favoriteAnimator.release();
      favoriteIcon = null;
    }
  }
}
