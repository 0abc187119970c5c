/*
 * Keeps the link rows that tie a node message to the nodes it covers, or to the comment it
 * carries, with every query filtered to the user id from UserStore. saveFromServer converts a
 * UNodeMsg to a NodeMsg, which NodeMsgDbHelper stores, then replaces that message's link rows
 * through saveNodeMsg. Each link row copies the message's unread state, and listUnreadByNodeMsgId
 * and markRead rely on that copy. markRead clears a link, marks the message read through
 * NodeMsgDbHelper and cancels its notifications. getInstance must run first, because it is what
 * sets the DAO field.
 */
package com.norvilia.withme.db;

import android.content.Context;
import android.content.Intent;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.dblib.android.Node_NodeMsg;
import com.norvilia.dblib.android.Node_NodeMsgDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.handler.model.UNodeMsg;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.receiver.PushNotifier;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class NodeMsgDbHelper2 extends BaseDbHelper {

  @Override
  public void save(BaseBean bean) {
    // Sends base-class saves to saveNodeMsg; any bean that is not a Node_NodeMsg fails the cast.
    saveNodeMsg((Node_NodeMsg) bean);
  }

  @Override
  public String getUniqueKey(BaseBean bean) {
    return buildUniqueKey((Node_NodeMsg) bean);
  }

  private static NodeMsgDbHelper2 instance = null;
  /**
   * Taken from the session once, in getInstance; every query and write goes through it.
   */
  private Node_NodeMsgDao nodeNodeMsgDao = null;

  private NodeMsgDbHelper2(Context context) {
    super(context);
  }

  public String buildUniqueKey(Node_NodeMsg nodeNodeMsg) {
    // The key is the node message id followed by the node id. findByNodeMsgAndNode builds its
    // cache key in the same order.
    return nodeNodeMsg.getNodemsg_id() + nodeNodeMsg.getNode_id();
  }

  public static NodeMsgDbHelper2 getInstance(Context context) {
    // The instance is rebuilt when it or its DAO is missing. The context argument only matters on
    // creation.
    if (instance == null || instance.nodeNodeMsgDao == null) {
      synchronized (NodeMsgDbHelper2.class) {
        if (instance == null || instance.nodeNodeMsgDao == null) {
          instance = new NodeMsgDbHelper2(context);
          instance.nodeNodeMsgDao = instance.getSession().getNode_NodeMsgDao();
        }
      }
    }
    return instance;
  }

  public void saveNodeMsg(Node_NodeMsg nodeNodeMsg) {
    if (nodeNodeMsg != null) {
      // A null id means the row is new and is inserted; otherwise the stored row is updated by
      // primary key. The row is then passed to BaseDbHelper.save.
      if (nodeNodeMsg.getId() == null) {
        nodeNodeMsgDao.insertOrReplace(nodeNodeMsg);
      } else {
        nodeNodeMsgDao.update(nodeNodeMsg);
      }
      super.save(nodeNodeMsg);
    }
  }

  public void saveFromServer(UNodeMsg uNodeMsg) {

    // Returns with nothing stored when there are neither node ids nor comments.
    if (uNodeMsg == null || (uNodeMsg.getNodeIds() == null && uNodeMsg.getComments() == null)) {
      return;
    }

    if (uNodeMsg.getType() == 1) {
      List<Node> nodeList = new ArrayList<Node>();
      NodeCache nodeCache = NodeCache.getInstance(getContext());
      NodeMsg nodeMsg = uNodeMsg.toNodeMsg();
      // Unknown node ids get a placeholder Node, holding only that id, saved in NodeCache. If any
      // node fails WMNode.isActiveSupport, the new message is set to read with status 90.
      for (int i = 0; i < uNodeMsg.getNodeIds().size(); i++) {
        Node node = nodeCache.findByNodeId(uNodeMsg.getNodeIds().get(i));
        if (node == null) {
          node = new Node();
          node.setNode_id(uNodeMsg.getNodeIds().get(i));
          nodeCache.save(node);
        }
        nodeList.add(node);

        if (!WMNode.isActiveSupport(node.getActiveNode())) {
          nodeMsg.setLocal_read_status(0);
          nodeMsg.setStatus(90);
        }
      }

      NodeMsgDbHelper nodeMsgHelper = NodeMsgDbHelper.getInstance(getContext());
      // When the message is already stored, the stored copy is kept and the one built above is
      // dropped, including any read or status change from the loop. The link rows then take their
      // unread flag from the stored copy.
      NodeMsg find = nodeMsgHelper.findByNodeMsgId(nodeMsg.getNodemsg_id());
      if (find == null) {
        nodeMsgHelper.saveMsg(nodeMsg);
      } else {
        nodeMsg = find;
      }

      // Old link rows are deleted first, so the message ends up with exactly one row per node in
      // this update.
      deleteByNodeMsgId(nodeMsg.getNodemsg_id());
      for (int i = 0; i < nodeList.size(); i++) {
        Node_NodeMsg nodeNodeMsg = new Node_NodeMsg();
        nodeNodeMsg.setNative_node_id(nodeList.get(i).getNative_id());
        nodeNodeMsg.setNode_id(nodeList.get(i).getNode_id());
        nodeNodeMsg.setNodemsg_id(nodeMsg.getNodemsg_id());
        // 1 means unread and 0 means read; listUnreadByNodeMsgId filters on this value.
        nodeNodeMsg.setLocal_read_status(nodeMsg.isUnRead() ? 1 : 0);
        saveNodeMsg(nodeNodeMsg);
      }
    } else {
      // Only the first comment is used; a missing or empty list stores nothing.
      if (uNodeMsg.getComments() == null || uNodeMsg.getComments().size() == 0) {
        return;
      }
      CommentDbHelper commentHelper = CommentDbHelper.getInstance(getContext());
      Comment comment = commentHelper.findByCommentId(uNodeMsg.getComments().get(0).getCommentId());
      if (comment == null) {
        comment = uNodeMsg.getComments().get(0).toComment();
        if (uNodeMsg.getSender() != null) {
          comment.setSender_id(uNodeMsg.getSender().getUid());
        }
        // A blank sender or "-1" falls back to the current user's id. For a reply, the receiver is
        // the sender of the answered comment if it is stored locally.
        if (StringUtil.isBlank(comment.getSender_id()) || "-1".equals(comment.getSender_id())) {
          comment.setSender_id(UserStore.getUserId());
        }
        if (!StringUtil.isBlank(comment.getTo_commented_id())) {
          Comment toComment = CommentDbHelper.getInstance(getContext()).findByCommentId(comment.getTo_commented_id());
          if (toComment != null) {
            comment.setRecv_id(toComment.getSender_id());
          }
        }
        // The comment's group id is taken from the message's house id.
        comment.setGroupId(uNodeMsg.getHouseId());
        commentHelper.saveComment(comment);
      }
      NodeMsg nodeMsg = uNodeMsg.toNodeMsg();
      // Unlike the type 1 branch, this saves the newly built message even when one with the same
      // id already exists.
      NodeMsgDbHelper.getInstance(getContext()).saveMsg(nodeMsg);
      deleteByNodeMsgId(nodeMsg.getNodemsg_id());
      Node_NodeMsg nodeNodeMsg = new Node_NodeMsg();
      // The link row's node id holds the comment id, and no native node id is set.
      nodeNodeMsg.setNode_id(comment.getComment_id());
      nodeNodeMsg.setNodemsg_id(nodeMsg.getNodemsg_id());
      nodeNodeMsg.setLocal_read_status(nodeMsg.isUnRead() ? 1 : 0);
      saveNodeMsg(nodeNodeMsg);
    }


  }

  /**
   * Each matching row's node message id is broadcast as ACTION_DELETE_NODE_MSG before the row is
   * deleted. Returns the number deleted, which is 0 for a blank id or when there are no matches.
   */
  public int deleteByNodeId(String nodeId) {
    int size=0;
    if (!StringUtil.isBlank(nodeId)) {
      QueryBuilder builder = nodeNodeMsgDao.queryBuilder();
      builder.where(Node_NodeMsgDao.Properties.Node_id.eq(nodeId), Node_NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      List<Node_NodeMsg> list = builder.list();
      if (list != null && list.size() > 0) {
        for (Node_NodeMsg nodeNodeMsg : list) {

          //通知删除消息
          Intent intent = new Intent("ACTION_DELETE_NODE_MSG");
          intent.putExtra("nodeMsgId", nodeNodeMsg.getNodemsg_id());
          getContext().sendBroadcast(intent);

          delete(nodeNodeMsgDao, nodeNodeMsg);
        }
        size = list.size();
      }
    }
    return size;
  }

  /**
   * A blank id gives a null list, so nothing is deleted.
   */
  public void deleteByNodeMsgId(String nodeMsgId) {
    List<Node_NodeMsg> list = listByNodeMsgId(nodeMsgId);
    if (list != null && list.size() > 0) {
      for (Node_NodeMsg nodeNodeMsg : list) {
        delete(nodeNodeMsgDao, nodeNodeMsg);
      }
    }
  }

  /**
   * Returns null, not an empty list, for a blank id.
   */
  public List<Node_NodeMsg> listByNodeMsgId(String nodeMsgId) {
    List<Node_NodeMsg> list = null;
    if (StringUtil.isBlank(nodeMsgId)) {
    } else {
      QueryBuilder builder = nodeNodeMsgDao.queryBuilder();
      builder.where(Node_NodeMsgDao.Properties.Nodemsg_id.eq(nodeMsgId), Node_NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      list = builder.list();
    }
    return list;
  }

  public List<Node_NodeMsg> listUnreadByNodeMsgId(String nodeMsgId) {
    List<Node_NodeMsg> list = null;
    if (StringUtil.isBlank(nodeMsgId)) {
    } else {
      QueryBuilder builder = nodeNodeMsgDao.queryBuilder();
      builder.where(Node_NodeMsgDao.Properties.Nodemsg_id.eq(nodeMsgId), Node_NodeMsgDao.Properties.Local_read_status.eq(1), Node_NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      list = builder.list();
    }
    return list;
  }


  /**
   * The arguments come node id first, but the cache key is nodeMsgId+nodeId, matching
   * buildUniqueKey. Returns null if either id is blank; otherwise it queries the database only on
   * a cache miss.
   */
  public Node_NodeMsg findByNodeMsgAndNode(String nodeId, String nodeMsgId) {
    Node_NodeMsg result = null;
    if (StringUtil.isBlank(nodeMsgId) || StringUtil.isBlank(nodeId)) {
    } else {
      String uKey = nodeMsgId + nodeId;
      if (getInCache(uKey) != null) {
        result = (Node_NodeMsg) getInCache(uKey);
      } else {
        QueryBuilder builder = nodeNodeMsgDao.queryBuilder();
        builder.where(Node_NodeMsgDao.Properties.Nodemsg_id.eq(nodeMsgId), Node_NodeMsgDao.Properties.Node_id.eq(nodeId), Node_NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()));
        result = (Node_NodeMsg) unique(builder);
      }
    }
    return result;
  }

  public Node_NodeMsg findByNodeId(String nodeId) {
    Node_NodeMsg result = null;
    if (StringUtil.isBlank(nodeId)) {
    } else {
      QueryBuilder builder = nodeNodeMsgDao.queryBuilder();
      builder.where(Node_NodeMsgDao.Properties.Node_id.eq(nodeId), Node_NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      result = (Node_NodeMsg) unique(builder);
    }
    return result;
  }

  /**
   * Runs in a session transaction. A link is marked read when its message exists and has an effect
   * time of 0 or less, so a message with effect time -1 also qualifies.
   */
  public void markExpiredRead(String nodeId) {
    if (!StringUtil.isBlank(nodeId)) {
      final QueryBuilder builder = nodeNodeMsgDao.queryBuilder();
      builder.where(Node_NodeMsgDao.Properties.Node_id.eq(nodeId), Node_NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      getSession().runInTx(new Runnable() {
        @Override
        public void run() {
          List<Node_NodeMsg> list = builder.list();
          NodeMsgDbHelper nodeMsgHelper = NodeMsgDbHelper.getInstance(getContext());
          for (Node_NodeMsg nodeNodeMsg : list) {
            NodeMsg nodeMsg = nodeMsgHelper.findByNodeMsgId(nodeNodeMsg.getNodemsg_id());
            if (nodeMsg != null) {
              if (nodeMsg.getEffectTime() <= 0) {
                markRead(nodeNodeMsg);
              }
            }
          }
        }
      });
    }
  }

  public void markRead(Node_NodeMsg nodeNodeMsg) {
    // Already-read rows are skipped, so repeated calls do not re-save or re-cancel.
    if (nodeNodeMsg != null && nodeNodeMsg.getLocal_read_status() != 0) {

      nodeNodeMsg.setLocal_read_status(0);
      saveNodeMsg(nodeNodeMsg);
      // The message itself is marked read through NodeMsgDbHelper after the link row is saved.
      // Notifications are cancelled last.
      NodeMsgDbHelper.getInstance(getContext()).markRead(nodeNodeMsg.getNodemsg_id());
      PushNotifier.cancelNotificationsByMessage(getContext(), nodeNodeMsg.getNodemsg_id());
    }
  }

}
