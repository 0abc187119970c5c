/*
 * Keeps the link rows that tie a group message to the nodes it covers, or to the comment it
 * carries, with every query filtered to the user id from UserStore. saveFromServer turns a server
 * UGroupMsg into a GroupMsg, stores it through GroupMsgCache, then deletes that message's old link
 * rows and writes new ones through saveGroupMsg. markRead and markExpiredRead clear a link row's
 * local read status, mark the message read in GroupMsgCache and cancel its push notifications.
 * getInstance must run first, because it is what sets the DAO field that every other method uses.
 */
package com.norvilia.withme.db;

import android.content.Context;
import android.content.Intent;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Node_GroupMsg;
import com.norvilia.dblib.android.Node_GroupMsgDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.handler.model.UGroupMsg;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.receiver.PushNotifier;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupMsgDbHelper extends BaseDbHelper {

  @Override
  public void save(BaseBean bean) {
    // Sends base-class saves to saveGroupMsg; any bean that is not a Node_GroupMsg fails the cast.
    saveGroupMsg((Node_GroupMsg) bean);
  }

  @Override
  public String getUniqueKey(BaseBean bean) {
    return buildUniqueKey((Node_GroupMsg) bean);
  }

  /**
   * Shared singleton, created lazily by getInstance.
   */
  private static GroupMsgDbHelper instance = null;
  /**
   * Taken from the session once, in getInstance; every query and write in this class goes through
   * it.
   */
  private Node_GroupMsgDao nodeGroupMsgDao = null;

  private GroupMsgDbHelper(Context context) {
    super(context);
  }

  public String buildUniqueKey(Node_GroupMsg nodeGroupMsg) {
    // The key is the group message id followed by the node id, with nothing between them.
    // findByGroupMsgAndNode builds its cache key the same way, so the two must keep this order.
    return nodeGroupMsg.getGroupMsgId() + nodeGroupMsg.getNode_id();
  }

  public static GroupMsgDbHelper getInstance(Context context) {
    // The instance is rebuilt when it or its DAO is missing. The context argument is used only at
    // creation; later calls ignore it.
    if (instance == null || instance.nodeGroupMsgDao == null) {
      synchronized (GroupMsgDbHelper.class) {
        if (instance == null || instance.nodeGroupMsgDao == null) {
          instance = new GroupMsgDbHelper(context);
          instance.nodeGroupMsgDao = instance.getSession().getNode_GroupMsgDao();
        }
      }
    }
    return instance;
  }

  public void saveGroupMsg(Node_GroupMsg nodeGroupMsg) {

    if (nodeGroupMsg != null) {
      // A null id means the row was never stored, so it is inserted. Otherwise the existing row is
      // updated by its primary key.
      if (nodeGroupMsg.getId() == null) {
        nodeGroupMsgDao.insertOrReplace(nodeGroupMsg);
      } else {
        nodeGroupMsgDao.update(nodeGroupMsg);
      }
      // After the DAO write, the row is also passed to BaseDbHelper.save.
      super.save(nodeGroupMsg);
    }
  }

  public void saveFromServer(UGroupMsg uGroupMsg) {

    // Returns with nothing stored when there are neither node ids nor comments.
    if (uGroupMsg == null || (uGroupMsg.getNodeIds() == null && uGroupMsg.getComments() == null)) {
      return;
    }

    GroupMsgCache groupMsgCache = GroupMsgCache.getInstance(getContext());

    // Type 1 links the message to a list of nodes. Any other type is handled as a comment message
    // built from the first comment.
    if (uGroupMsg.getType() == 1) {

      List<Node> nodeList = new ArrayList<Node>();
      GroupMsg groupMsg = uGroupMsg.toGroupMsg(getContext());
      NodeCache nodeCache = NodeCache.getInstance(getContext());
      for (int i = 0; i < uGroupMsg.getNodeIds().size(); i++) {
        // An unknown node id gets a placeholder Node that carries only that id. It is saved in
        // NodeCache so the link row below has a native id to point at.
        Node node = nodeCache.findByNodeId(uGroupMsg.getNodeIds().get(i));
        if (node == null) {
          node = new Node();
          node.setNode_id(uGroupMsg.getNodeIds().get(i));
          nodeCache.save(node);
        }
        nodeList.add(node);

        // This is overwritten on each pass, so the message ends up with the last node's timestamp.
        groupMsg.setNodeTimestamp(node.getTimestamp());
        // If any node fails WMNode.isActiveSupport, the message is stored as read with status 90.
        // Nothing later in the loop sets these back.
        if (!WMNode.isActiveSupport(node.getActiveNode())) {
          groupMsg.setLocal_read_status(0);
          groupMsg.setStatus(90);
        }
      }

      if (groupMsg.isUnRead()) {
        GroupMember self = GroupMemberDbHelper.getInstance(getContext()).findSelf(uGroupMsg.getGroupId());
        // An unread message is also stored as read when the user's own member record has a refresh
        // enter time equal to its enter-group time.
        if (self != null && self.getRefreshEnterTime().equals(self.getEnterGroupTime())) {
          groupMsg.setLocal_read_status(0);
        }
      }

      //保存消息，关联node
      groupMsgCache.save(groupMsg);
      // Old link rows are removed first, so a message received again gets one row per current node
      // instead of extra rows.
      deleteByGroupMsgId(groupMsg.getGroupMsgId());
      for (int i = 0; i < nodeList.size(); i++) {
        Node_GroupMsg nodeGroupMsg = new Node_GroupMsg();
        nodeGroupMsg.setNative_node_id(nodeList.get(i).getNative_id());
        nodeGroupMsg.setNode_id(nodeList.get(i).getNode_id());
        nodeGroupMsg.setGroupMsgId(groupMsg.getGroupMsgId());
        saveGroupMsg(nodeGroupMsg);
      }

    } else {

      // The comment branch needs at least one comment, and only the first one is used.
      if (uGroupMsg.getComments() == null || uGroupMsg.getComments().size() == 0) {
        return;
      }

      CommentDbHelper commentHelper = CommentDbHelper.getInstance(getContext());
      // An existing comment is reused as it is; a new one is built, filled in and saved only when
      // none is stored.
      Comment comment = commentHelper.findByCommentId(uGroupMsg.getComments().get(0).getCommentId());
      if (comment == null) {
        comment = uGroupMsg.getComments().get(0).toComment();
        if (uGroupMsg.getSender() != null) {
          comment.setSender_id(uGroupMsg.getSender().getUid());
        }
        // A blank sender or "-1" falls back to the current user's id.
        if (StringUtil.isBlank(comment.getSender_id()) || "-1".equals(comment.getSender_id())) {
          comment.setSender_id(UserStore.getUserId());
        }
        // For a reply, the receiver becomes the sender of the comment being answered, but only if
        // that comment is stored locally.
        if (!StringUtil.isBlank(comment.getTo_commented_id())) {
          Comment toComment = CommentDbHelper.getInstance(getContext()).findByCommentId(comment.getTo_commented_id());
          if (toComment != null) {
            comment.setRecv_id(toComment.getSender_id());
          }
        }
        comment.setGroupId(uGroupMsg.getGroupId());
        commentHelper.saveComment(comment);
      }

      GroupMsg groupMsg = uGroupMsg.toGroupMsg(getContext());
      groupMsgCache.save(groupMsg);
      deleteByGroupMsgId(groupMsg.getGroupMsgId());
      Node_GroupMsg nodeGroupMsg = new Node_GroupMsg();
      // In a comment message the link row's node id holds the comment id, and no native node id is
      // set.
      nodeGroupMsg.setNode_id(comment.getComment_id());
      nodeGroupMsg.setGroupMsgId(groupMsg.getGroupMsgId());
      saveGroupMsg(nodeGroupMsg);

    }


  }

  /**
   * A blank id makes listByGroupMsgId return null, so nothing is deleted.
   */
  public void deleteByGroupMsgId(String groupMsgId) {
    List<Node_GroupMsg> list = listByGroupMsgId(groupMsgId);
    if (list != null && list.size() > 0) {
      for (Node_GroupMsg nodeGroupMsg : list) {
        delete(nodeGroupMsgDao, nodeGroupMsg);
      }
    }
  }

  /**
   * Each matching row's group message id is broadcast as ACTION_DELETE_GROUP_MSG before that row
   * is deleted. Returns the number of rows deleted, which is 0 for a blank id or when there are no
   * matches.
   */
  public int deleteByNodeId(String nodeId) {
    int size = 0;
    if (!StringUtil.isBlank(nodeId)) {
      QueryBuilder builder = nodeGroupMsgDao.queryBuilder();
      builder.where(Node_GroupMsgDao.Properties.Node_id.eq(nodeId), Node_GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      List<Node_GroupMsg> list = builder.list();
      if (list != null && list.size() > 0) {
        for (Node_GroupMsg nodeGroupMsg : list) {

          //通知删除消息
          Intent intent = new Intent("ACTION_DELETE_GROUP_MSG");
          intent.putExtra("groupMsgId", nodeGroupMsg.getGroupMsgId());
          getContext().sendBroadcast(intent);

          delete(nodeGroupMsgDao, nodeGroupMsg);
        }
        size = list.size();
      }
    }
    return size;
  }

  /**
   * Returns null if either id is blank. Otherwise it checks the base cache under
   * groupMsgId+nodeId, the same key as buildUniqueKey, and queries the database only on a miss.
   */
  public Node_GroupMsg findByGroupMsgAndNode(String groupMsgId, String nodeId) {
    Node_GroupMsg result = null;
    if (!StringUtil.isBlank(groupMsgId) && !StringUtil.isBlank(nodeId)) {

      String uKey = groupMsgId + nodeId;
      if (getInCache(uKey) != null) {
        result = (Node_GroupMsg) getInCache(uKey);
      } else {
        QueryBuilder builder = nodeGroupMsgDao.queryBuilder();
        builder.where(Node_GroupMsgDao.Properties.GroupMsgId.eq(groupMsgId),
                Node_GroupMsgDao.Properties.Node_id.eq(nodeId),
                Node_GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()));
        result = (Node_GroupMsg) unique(builder);
      }

    }
    return result;
  }

  /**
   * Returns null rather than an empty list for a blank id, so callers must check for null.
   */
  public List<Node_GroupMsg> listByGroupMsgId(String groupMsgId) {
    List<Node_GroupMsg> list = null;
    if (StringUtil.isBlank(groupMsgId)) {
    } else {
      QueryBuilder builder = nodeGroupMsgDao.queryBuilder();
      builder.where(Node_GroupMsgDao.Properties.GroupMsgId.eq(groupMsgId), Node_GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      list = builder.list();
    }
    return list;
  }

  /**
   * Local read status 1 marks an unread link. markRead sets it to 0.
   */
  public List<Node_GroupMsg> listUnreadByGroupMsgId(String groupMsgId) {
    List<Node_GroupMsg> list = null;
    if (StringUtil.isBlank(groupMsgId)) {
    } else {
      QueryBuilder builder = nodeGroupMsgDao.queryBuilder();
      builder.where(Node_GroupMsgDao.Properties.GroupMsgId.eq(groupMsgId), Node_GroupMsgDao.Properties.Local_read_status.eq(1), Node_GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      list = builder.list();
    }
    return list;
  }

  public Node_GroupMsg findByNodeId(String nodeId) {
    Node_GroupMsg result = null;
    if (StringUtil.isBlank(nodeId)) {
    } else {
      QueryBuilder builder = nodeGroupMsgDao.queryBuilder();
      builder.where(Node_GroupMsgDao.Properties.Node_id.eq(nodeId), Node_GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      result = (Node_GroupMsg) unique(builder);
    }
    return result;
  }

  /**
   * The query is built here and run inside a session transaction. A row is marked read only when
   * its message is found in GroupMsgCache and that message's effect time is exactly 0.
   */
  public void markExpiredRead(String nodeId) {
    if (!StringUtil.isBlank(nodeId)) {
      final QueryBuilder builder = nodeGroupMsgDao.queryBuilder();
      builder.where(Node_GroupMsgDao.Properties.Node_id.eq(nodeId), Node_GroupMsgDao.Properties.Uid.eq(UserStore.getUserId()));
      getSession().runInTx(new Runnable() {
        @Override
        public void run() {
          List<Node_GroupMsg> list = builder.list();
          GroupMsgCache groupMsgCache = GroupMsgCache.getInstance(getContext());
          for (Node_GroupMsg nodeGroupMsg : list) {
            GroupMsg groupMsg = groupMsgCache.findByGroupMsgId(nodeGroupMsg.getGroupMsgId());
            if (groupMsg != null) {
              if (groupMsg.getEffectTime() == 0) {
                markRead(nodeGroupMsg);
              }
            }
          }

        }
      });
    }
  }

  public void markRead(Node_GroupMsg nodeGroupMsg) {
    // Rows that are already read are skipped, so calling this again does not re-save the row or
    // cancel notifications a second time.
    if (nodeGroupMsg != null && nodeGroupMsg.getLocal_read_status() != 0) {

      nodeGroupMsg.setLocal_read_status(0);
      saveGroupMsg(nodeGroupMsg);

      //标记已读
      GroupMsgCache groupMsgCache = GroupMsgCache.getInstance(getContext());
      // The link row is saved first, then the message is marked read in the cache and its
      // notifications are cancelled.
      groupMsgCache.markRead(nodeGroupMsg.getGroupMsgId());
      PushNotifier.cancelNotificationsByMessage(getContext(), nodeGroupMsg.getGroupMsgId());

    }
  }

}
