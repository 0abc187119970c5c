/*
 * Holds one comment entry for the timeline and validates it before use. checkArgs requires type 11
 * and a non-blank message, native_node_id and msg_id. It logs the first rule that fails and
 * returns false; otherwise it defers to ItemData's day and user checks.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

import com.norvilia.withme.utils.StringUtil;

/**
 * 评论
 */

public class CommentData extends ItemData {
    private String message;
    private String native_node_id;
    private String msg_id;

    /**
     * Comments start marked unread, unlike entries built with the one-argument ItemData
     * constructor, which start read.
     */
    public CommentData(int type) {
        super(type, true);
    }

    @Override
    public boolean checkArgs() {
        if (type != 11) {
            log("type 不匹配");
            return false;
        }
        if (StringUtil.isBlank(message)) {
            log("评论内容为空");
            return false;
        }
        if (StringUtil.isBlank(native_node_id)) {
            log("native_node_id内容为空");
            return false;
        }
        if (StringUtil.isBlank(msg_id)) {
            log("msg_id内容为空");
            return false;
        }
        // Reached only once every comment field passes, so the parent's failure messages appear
        // only for otherwise valid comments.
        return super.checkArgs();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    @Override
    public String toString() {
        return super.toString() + "CommentData{" +
                "message='" + message + '\'' +
                ", native_node_id='" + native_node_id + '\'' +
                ", msg_id='" + msg_id + '\'' +
                '}';
    }
}
