/*
 * Turns one JSON message record into display fields. The constructor copies the plain values, then
 * uses the numeric type twice: once to pick the class that Gson parses the content string into,
 * and again to fill description, strContent and, for shares, effectTime from that parsed object.
 * Getters and setters expose the result.
 */
package com.norvilia.withme.module.message.model;

import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.google.gson.Gson;

/**
 * A message built from a JsonObjectWrapper. The type selects how the content field is parsed and which
 * description and text are set.
 */
public class WMMessage extends GsonBean {

    /**
     * Values read from the JSON type key; any other number leaves content, description and
     * strContent null.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_RECORD = 3;
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_IMPORT = 5;

    public int type;
    public int effectTime;
    public int status;
    public String description;
    private String format;
    public String msgId;
    public String readTime;
    public String sendTime;
    public String senderUid;
    public String senderName;
    public String senderPhoto;

    public String strContent;
    /**
     * Holds a String for system and import messages, a CommentMessageContent for comments, a
     * ShareMessageContent for records and shares, and null for other types.
     */
    public Object content;

    public WMMessage(JsonObjectWrapper reader) {
        setFormat(reader.getString("format"));
        setMsgId(reader.getString("msgId"));
        setReadTime(reader.getString("readTime"));
        setSendTime(reader.getString("sendTime"));
        setStatus(reader.getInt("status"));
        // type must be set before getMsgContent runs, because that method switches on the field
        // rather than on an argument; if the two calls were swapped, type would still be 0 and
        // every content would be null.
        setType(reader.getInt("type"));
        setSenderUid(reader.getString("sender"));
        setSenderName(reader.getString("senderName"));
        setSenderPhoto(reader.getString("senderPhoto"));
        // For type 2 the content string becomes a CommentMessageContent, so the cast in the
        // comment case below matches the object stored here.
        setContent(getMsgContent(reader.getString("content")));
        switch (type) {
            case TYPE_SYSTEM:
                setDescription("系统消息");
                setStrContent("V2.0发布，用户超过100万人，每人红包100个！");
                break;
            case TYPE_COMMENT:
                setDescription(" 评论:");
                setStrContent(((CommentMessageContent)getContent()).content);
                break;
            case TYPE_RECORD:
                // The count is the number of parsed nodes; for example, a record whose content
                // holds three nodes gets 3 in its description.
                setDescription(" 收录" + ((ShareMessageContent)getContent()).nodes.size() + "个记忆:");
                setStrContent("愿意记住一万年！");
                break;
            case TYPE_SHARE:
                setDescription(" 分享" + ((ShareMessageContent)getContent()).nodes.size() + "个记忆:");
                // Share messages take effectTime from the content's time string, so "86400"
                // becomes 86400; strContent is not set for shares and stays null.
                setEffectTime(Integer.valueOf(((ShareMessageContent)getContent()).time));
                break;
            case TYPE_IMPORT:
                setDescription(" 设你为最重要的人:");
                setStrContent("看看我们的故事！");
                break;
            default:
                break;
        }
    }


    public Object getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Parses the argument only for comment, record and share types. System and import ignore it
     * and return fixed text, and other types return null. Because it reads the type field, it must
     * be called after setType.
     */
    public Object getMsgContent(String content) {
        Object object = null;
        switch (type) {
            case TYPE_SYSTEM:
                object = "V2.0发布，用户超过100万人，每人红包100个！";
                break;
            case TYPE_COMMENT:
                // A new Gson instance is built on each call, and the content value arrives as a
                // JSON string that is parsed here in a second step.
                object = new Gson().fromJson(content, CommentMessageContent.class);
                break;
            case TYPE_RECORD:
                object = new Gson().fromJson(content, ShareMessageContent.class);
                break;
            case TYPE_SHARE:
                object = new Gson().fromJson(content, ShareMessageContent.class);
                break;
            case TYPE_IMPORT:
                object = "看看我们的故事！";
                break;
            default:
                break;
        }
        return object;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getReadTime() {
        return readTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public int getStatus() {
        return status;
    }

    public String getStrContent() {
        return strContent;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the object as given; description and strContent are not recomputed, since that only
     * happens in the constructor.
     */
    public void setContent(Object content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStrContent(String strContent){
        this.strContent = strContent;
    }
    /**
     * Changing the type after construction neither re-parses content nor updates description and
     * strContent.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "WMMessage{" +
                "type=" + type +
                ", effectTime=" + effectTime +
                ", status=" + status +
                ", description='" + description + '\'' +
                ", format='" + format + '\'' +
                ", msgId='" + msgId + '\'' +
                ", readTime='" + readTime + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", senderUid='" + senderUid + '\'' +
                ", senderName='" + senderName + '\'' +
                ", senderPhoto='" + senderPhoto + '\'' +
                ", strContent='" + strContent + '\'' +
                ", content=" + content +
                '}';
    }
}
