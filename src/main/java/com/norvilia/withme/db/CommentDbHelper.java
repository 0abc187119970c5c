/*
 * Stores comments keyed by comment_id, pairing CommentDao with the inherited cache, and every
 * query also requires the current user's Uid from UserStore. saveComment fills in a missing id
 * from the stored row with the same comment_id, then updates or inserts and caches. Deletion is
 * soft: markDeleted sets status 99, and both list queries keep only status up to 90, so marked
 * comments drop out of lists but can still be found by id.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.CommentDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CommentDbHelper extends BaseDbHelper<Comment> {
    private static String TAG = "CommentDbHelper";
    private static CommentDbHelper instance;
    private CommentDao commentDao;


    @Override
    public void save(Comment bean) {
        saveComment(bean);
    }

    @Override
    public String getUniqueKey(Comment bean) {
        return commentKey(bean);
    }

    private CommentDbHelper(Context context) {
        super(context);
    }

    public String commentKey(Comment bean) {
        return bean.getComment_id();
    }

    /**
     * Same lazy double-checked singleton as the other helpers; the context matters only when the
     * instance is built or rebuilt.
     */
    public static CommentDbHelper getInstance(Context context) {

        if (instance == null || instance.commentDao == null) {
            synchronized (CommentDbHelper.class) {
                if (instance == null || instance.commentDao == null) {
                    instance = new CommentDbHelper(context);

                    instance.commentDao = instance.getSession().getCommentDao();
                }
            }
        }
        return instance;
    }



    public void saveComment(Comment comment) {
        // Comments with no sender are ignored entirely and are neither written nor cached.
        if (comment == null || StringUtil.isBlank(comment.getSender_id())) {
            return;
        }

        if (comment.getId() == null) {
            Comment temp = findByCommentId(comment.getComment_id());
            if (temp != null) {
                comment.setId(temp.getId());
            }
        }

        if (comment.getId() == null) {
            commentDao.insertOrReplace(comment);
        } else {
            commentDao.update(comment);
        }
        super.save(comment);
    }

    /**
     * 标为删除
     */
    public void markDeleted(String comment_id) {
        // Goes through the singleton, which is this same instance once it exists.
        Comment comment = CommentDbHelper.getInstance(getContext()).findByCommentId(comment_id);
        if (comment != null) {
            comment.setStatus(99);
            saveComment(comment);
        }
    }


    public Comment findByCommentId(String comment_id) {
        if (StringUtil.isBlank(comment_id)) {
            return null;
        }

        if (getInCache(comment_id) != null) {
            return getInCache(comment_id);
        }

        QueryBuilder<Comment> qb = commentDao.queryBuilder();
        qb.where(CommentDao.Properties.Comment_id.eq(comment_id),
                CommentDao.Properties.Uid.eq(UserStore.getUserId()));

        return unique(qb);
    }


    /**
     * A blank node id returns null rather than an empty list. Status 99 from markDeleted fails the
     * le(90) filter, while a comment at status 90 is still listed.
     */
    public List<Comment> listByNodeId(String node_id) {
        if (StringUtil.isBlank(node_id)) {
            return null;
        }

        QueryBuilder<Comment> qb = commentDao.queryBuilder();
        qb.where(CommentDao.Properties.Node_id.eq(node_id),
                CommentDao.Properties.Uid.eq(UserStore.getUserId()),
                 CommentDao.Properties.Status.le(90));
        return qb.list();
    }

    /**
     * Both ids are required, and the results come back oldest Post_date first.
     */
    public List<Comment> listByGroupAndNode(String groupId,String nodeId) {
        if (StringUtil.isBlank(groupId)||StringUtil.isBlank(nodeId)) {
            return null;
        }

        QueryBuilder<Comment> qb = commentDao.queryBuilder();
        qb.where(CommentDao.Properties.GroupId.eq(groupId),CommentDao.Properties.Node_id.eq(nodeId),
                CommentDao.Properties.Uid.eq(UserStore.getUserId()),
                 CommentDao.Properties.Status.le(90)).orderAsc(CommentDao.Properties.Post_date);
        return qb.list();
    }
}
