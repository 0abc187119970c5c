/*
 * Models one "同框" group message. It carries nodes paired with node-message link entries, an
 * optional comment, a sender, and an unread flag refreshed from local storage. nodes and
 * node_groupMsgs are parallel lists: addWMNode fills them together, and updateReadStatus matches
 * node_groupMsgs to database rows by index. The object is parcelled field by field, and the Parcel
 * constructor reads back in the same order.
 */
package com.norvilia.withme.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.dblib.android.Node_GroupMsg;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.db.GroupMsgDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 同框消息
 */
public class WMGroupMsg extends BaseBean {
    /**
     * Values for type. isEmpty treats TYPE_COMMENT specially and every other value the same way.
     */
    public static final int TYPE_NODE = 1;
    public static final int TYPE_COMMENT = 2;

    public Integer effectTime;

    /**
     * 同框id
     */
    public String groupId;

    /**
     * 同框信息
     */
    public String message;

    /**
     * 同框正文id
     */
    public String groupMsgId;

    public Long showTimestamp;

    public Integer source;

    /**
     * 同框消息状态
     */
    public Integer status;

    /**
     * 节点图片信息列表
     */
    public ArrayList<WMNode> nodes;

    public ArrayList<WMNodeGroupMsg> node_groupMsgs;

    public Integer type;

    public Comment comments;

    public WMUser sender;

    /**
     * Package-private and not part of JSON setters. It is changed through setUnRead or recomputed
     * by updateReadStatus.
     */
    boolean isUnRead;

    /**
     * Both lists start non-null so addWMNode can append at once.
     */
    public WMGroupMsg() {
        nodes = new ArrayList<>();
        node_groupMsgs = new ArrayList<>();
    }

    /**
     * Appends to both lists in one call, so index i in nodes always matches index i in
     * node_groupMsgs.
     */
    public void addWMNode(WMNodeGroupMsg node_groupMsg, WMNode node){
        nodes.add(node);
        node_groupMsgs.add(node_groupMsg);
    }

    /**
     * type is unboxed here, so it must be non-null before calling. A comment message is empty
     * without nodes or without a comment. For other types it is empty only when a sender exists
     * and there are no nodes, so a message with no sender never counts as empty.
     */
    public boolean isEmpty() {
        if (type == TYPE_COMMENT) {
            return nodes == null || nodes.size() == 0 || comments == null;
        }
        return sender != null && (nodes == null || nodes.size() == 0);
    }

    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean unRead) {
        isUnRead = unRead;
    }

    /**
     * Does nothing when the cache has no GroupMsg for groupMsgId. If the cached message is unread,
     * per-node flags are taken from the database rows by position, up to the shorter list: with 3
     * nodes and 2 rows, only the first two are updated. If it is read, every node is marked read.
     * In both cases the message's own flag then follows the cached one.
     */
    public void updateReadStatus(Context context){
        GroupMsg gm = GroupMsgCache.getInstance(context).findByGroupMsgId(groupMsgId);
        if (gm != null) {
            if (gm.isUnRead()) {
                List<Node_GroupMsg> node_GroupMsgs = GroupMsgDbHelper.getInstance(context).listByGroupMsgId(groupMsgId);
                if (node_GroupMsgs != null) {
                    int size = Math.min(node_groupMsgs.size(), node_GroupMsgs.size());
                    for (int i = 0; i < size; i++) {
                        // A row whose local_read_status is 1 marks its node unread. Any other
                        // value marks it read.
                        node_groupMsgs.get(i).setUnRead(node_GroupMsgs.get(i).getLocal_read_status().intValue() == 1);
                    }
                }
            } else {
                for (int i = 0; i < node_groupMsgs.size(); i++) {
                    node_groupMsgs.get(i).setUnRead(false);
                }
            }
            setUnRead(gm.isUnRead());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable Integer and Long fields go through writeValue so that null survives the round
        // trip. The sequence written here is the order the Parcel constructor reads.
        dest.writeValue(this.effectTime);
        dest.writeString(this.groupId);
        dest.writeString(this.message);
        dest.writeString(this.groupMsgId);
        dest.writeValue(this.showTimestamp);
        dest.writeValue(this.source);
        dest.writeValue(this.status);
        dest.writeValue(this.type);
        dest.writeTypedList(this.nodes);
        // node_groupMsgs uses writeList, not writeTypedList, so the constructor reads it with
        // readList and WMNodeGroupMsg's class loader.
        dest.writeList(this.node_groupMsgs);
        dest.writeParcelable(this.comments, flags);
        dest.writeParcelable(this.sender, flags);
        dest.writeByte(this.isUnRead ? (byte) 1 : (byte) 0);
    }

    protected WMGroupMsg(Parcel in) {
        this.effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.groupId = in.readString();
        this.message = in.readString();
        this.groupMsgId = in.readString();
        this.showTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.source = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nodes = in.createTypedArrayList(WMNode.CREATOR);
        // readList fills an existing list, so the list is created first.
        this.node_groupMsgs = new ArrayList<>();
        in.readList(this.node_groupMsgs, WMNodeGroupMsg.class.getClassLoader());
        // comments and sender are read back with their own class loaders and cast, and they may
        // come back null if they were written as null.
        this.comments = (Comment) in.readParcelable(Comment.class.getClassLoader());
        this.sender = (WMUser) in.readParcelable(WMUser.class.getClassLoader());
        this.isUnRead = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WMGroupMsg> CREATOR = new Parcelable.Creator<WMGroupMsg>() {
        @Override
        public WMGroupMsg createFromParcel(Parcel source) {
            return new WMGroupMsg(source);
        }

        @Override
        public WMGroupMsg[] newArray(int size) {
            return new WMGroupMsg[size];
        }
    };
}
