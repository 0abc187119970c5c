/*
 * Gson-mapped payload of a comment message, which WMMessage parses its content string into for
 * type 2 messages.
 */
package com.norvilia.withme.module.message.model;

import com.norvilia.withme.model.GsonBean;

public class CommentMessageContent extends GsonBean {
    public String nodeId;
    public String content;
    public String commentId;
    public String recvId;
}
