/*
 * Gson-shaped comment bean that toComment copies field by field into the database Comment entity.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.dblib.android.Comment;
import com.norvilia.withme.model.GsonBean;

public class UComment extends GsonBean {
    private String commentId;// 评论Id
    private Long postDate;// 评论时间戳
    private String content;// 评论内容
    private String nodeId;// Node节点Id
    private String preCommentId;// 回复评论Id
    /**
     * Primitive, so it is 0 unless set, and is copied as-is.
     */
    private int status;

    /**
     * preCommentId maps to to_commented_id, the comment being replied to; postDate is passed as
     * the boxed Long with no default applied.
     */
    public Comment toComment() {
        Comment comment = new Comment();
        comment.setComment_id(commentId);
        comment.setPost_date(postDate);
        comment.setContent(content);
        comment.setTo_commented_id(preCommentId);
        comment.setNode_id(nodeId);
        comment.setStatus(status);
        return comment;
    }

    public void setPostDate(Long postDate) {
        this.postDate = postDate;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getPreCommentId() {
        return preCommentId;
    }

    public void setPreCommentId(String preCommentId) {
        this.preCommentId = preCommentId;
    }

    public int getStatus() {
        return status;
    }


    public void setStatus(int status) {
        this.status = status;
    }
}
