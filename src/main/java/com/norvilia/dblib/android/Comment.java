/*
 * Plain entity for the COMMENT table, built empty (with Init.initComment applied), from a key, or
 * from every column, and carried between components as a Parcel. Every field is a Long, Integer or
 * String and can be null, and all of these types are immutable, so the shallow clone from BaseBean
 * shares no state that could change under either copy.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/** Comment on a node, one row of COMMENT. */
public class Comment extends BaseBean {

    private Long id;
    private String uid;
    private String comment_id;
    private String sender_id;
    private String to_commented_id;
    private String recv_id;
    private String content;
    private Long post_date;
    private Integer status;
    private String node_id;
    private String groupId;

    /**
     * Only this constructor runs Init.initComment; the other two set fields directly.
     */
    public Comment() {
        Init.initComment(this);
    }

    public Comment(Long id) {
        this.id = id;
    }

    /**
     * Takes every field in declaration order, with the id first.
     */
    public Comment(Long id, String uid, String comment_id, String sender_id, String to_commented_id, String recv_id, String content, Long post_date, Integer status, String node_id, String groupId) {
        this.id = id;
        this.uid = uid;
        this.comment_id = comment_id;
        this.sender_id = sender_id;
        this.to_commented_id = to_commented_id;
        this.recv_id = recv_id;
        this.content = content;
        this.post_date = post_date;
        this.status = status;
        this.node_id = node_id;
        this.groupId = groupId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getTo_commented_id() {
        return to_commented_id;
    }

    public void setTo_commented_id(String to_commented_id) {
        this.to_commented_id = to_commented_id;
    }

    public String getRecv_id() {
        return recv_id;
    }

    public void setRecv_id(String recv_id) {
        this.recv_id = recv_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getPost_date() {
        return post_date;
    }

    public void setPost_date(Long post_date) {
        this.post_date = post_date;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Writes no file descriptors, so the contents flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel format, and the Parcel constructor must read in the same
     * order. writeValue keeps null for the Long and Integer fields, and writeString keeps null
     * strings.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.comment_id);
        dest.writeString(this.sender_id);
        dest.writeString(this.to_commented_id);
        dest.writeString(this.recv_id);
        dest.writeString(this.content);
        dest.writeValue(this.post_date);
        dest.writeValue(this.status);
        dest.writeString(this.node_id);
        dest.writeString(this.groupId);
    }

    /**
     * Reads the fields back in writeToParcel's order, one field for each write, so every later
     * field lines up.
     */
    protected Comment(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.comment_id = in.readString();
        this.sender_id = in.readString();
        this.to_commented_id = in.readString();
        this.recv_id = in.readString();
        this.content = in.readString();
        // readValue returns the Long that was written, or null, which is why it is cast.
        this.post_date = (Long) in.readValue(Long.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.node_id = in.readString();
        this.groupId = in.readString();
    }

    /**
     * Lets the framework rebuild Comment objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

}
